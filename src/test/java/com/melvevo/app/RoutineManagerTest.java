package com.melvevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RoutineManagerTest extends AppTestBase {

    private RoutineManagerActivity open(Intent intent) {
        return Robolectric.buildActivity(RoutineManagerActivity.class, intent).setup().get();
    }

    /** The latest dialog, shown and idled, so its show listener has run. */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static <T extends View> T field(AlertDialog dialog, Class<T> type, String hint) {
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (type.isInstance(view) && (hint == null || hint.contentEquals(((EditText) view).getHint()))) return type.cast(view);
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + hint);
    }

    static void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How much lighter the dialog's background is than the text: above 0.5 reads. */
    static float contrast(AlertDialog dialog, TextView text) {
        TypedValue background = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        return Color.luminance(background.data) - Color.luminance(text.getCurrentTextColor());
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void listShowsOnlyTheUsersActiveRoutines() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        Intent intent = sessionIntent(RoutineManagerActivity.class, "ann@example.com");
        RoutineManagerActivity empty = open(intent);
        awaitText(empty, "No active routines");

        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Card trick").put("input_method", "phone_home").put("routine_code", "#A1B2C3"));
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Old one").put("is_active", false));
        RoutineManagerActivity activity = open(intent);
        awaitText(activity, "Card trick");
        assertNotNull(find(activity, "phone home  #A1B2C3"));
        assertNull(find(activity, "Old one"));
        assertNull(find(activity, "No active routines"));
    }

    @Test
    public void newRoutineChecksItsFieldsAndSavesWithACode() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        RoutineManagerActivity activity = open(sessionIntent(RoutineManagerActivity.class, "ann@example.com"));
        awaitText(activity, "+ New routine");
        click(activity, "+ New routine");
        AlertDialog dialog = dialog();
        EditText name = field(dialog, EditText.class, "Routine name");
        EditText data = field(dialog, EditText.class, "Routine data (JSON)");
        assertEquals("{\"links\":[],\"output_method\":\"qr\"}", data.getText().toString());
        assertTrue(contrast(dialog, (TextView) field(dialog, Spinner.class, null).getSelectedView()) > 0.5f);
        save(dialog);
        assertEquals("A name is required", name.getError());
        name.setText("  Mind read ");
        for (String bad : new String[] {"[1]", "not json"}) {
            data.setText(bad);
            save(dialog);
            assertEquals("Enter valid JSON", data.getError());
        }
        assertTrue(dialog.isShowing());
        data.setText("{\"links\":[\"a\"]}");
        field(dialog, Spinner.class, null).setSelection(3);
        save(dialog);

        awaitText(activity, "Mind read");
        JSONObject row = server.rows("routines").getJSONObject(0);
        assertEquals("Mind read", row.getString("name"));
        assertEquals("phone_home", row.getString("input_method"));
        assertEquals("a", row.getJSONObject("data").getJSONArray("links").getString(0));
        assertTrue(row.getString("routine_code").matches("#[0-9A-F]{6}"));
        assertTrue(row.getBoolean("is_active"));
        assertNotNull(find(activity, "phone home  " + row.getString("routine_code")));
    }

    @Test
    public void editOpensFilledAndSavesTheChange() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Card trick").put("input_method", "force")
            .put("routine_code", "#A1B2C3").put("data", new JSONObject().put("links", new JSONArray())));
        RoutineManagerActivity activity = open(sessionIntent(RoutineManagerActivity.class, "ann@example.com"));
        awaitText(activity, "Card trick");
        click(activity, "Edit");
        AlertDialog dialog = dialog();
        EditText name = field(dialog, EditText.class, "Routine name");
        assertEquals("Card trick", name.getText().toString());
        assertEquals("{\"links\":[]}", field(dialog, EditText.class, "Routine data (JSON)").getText().toString());
        Spinner method = field(dialog, Spinner.class, null);
        assertEquals("force", method.getSelectedItem());
        name.setText("Coin trick");
        method.setSelection(1);
        save(dialog);

        awaitText(activity, "Coin trick");
        assertNotNull(find(activity, "hidden  #A1B2C3"));
        JSONArray rows = server.rows("routines");
        assertEquals(1, rows.length());
        assertEquals("Coin trick", rows.getJSONObject(0).getString("name"));
        assertEquals("hidden", rows.getJSONObject(0).getString("input_method"));
        assertEquals("#A1B2C3", rows.getJSONObject(0).getString("routine_code"));
    }

    @Test
    public void archiveAfterConfirmingMarksTheRoutineInactive() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Card trick"));
        RoutineManagerActivity activity = open(sessionIntent(RoutineManagerActivity.class, "ann@example.com"));
        awaitText(activity, "Card trick");
        click(activity, "Archive");
        AlertDialog confirm = dialog();
        assertEquals("The routine can be restored later from the database.", message(confirm));
        save(confirm);
        awaitText(activity, "No active routines");
        assertFalse(server.rows("routines").getJSONObject(0).getBoolean("is_active"));
    }

    @Test
    public void spectatorsOpensTheVolunteerManagerAndDoneCloses() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        Intent intent = sessionIntent(RoutineManagerActivity.class, "ann@example.com");
        RoutineManagerActivity activity = open(intent);
        awaitText(activity, "Spectators");
        click(activity, "Spectators");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpectatorRoutineManagerActivity.class.getName(), next.getComponent().getClassName());
        for (String key : new String[] {"supabaseUrl", "anonKey", "accessToken", "userId"}) {
            assertEquals(intent.getStringExtra(key), next.getStringExtra(key));
        }
        click(activity, "Done");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failuresShowTheirMessageAndOkReloads() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Card trick"));
        Intent intent = sessionIntent(RoutineManagerActivity.class, "ann@example.com");
        String token = intent.getStringExtra("accessToken");
        RoutineManagerActivity activity = open(intent.putExtra("accessToken", "bad"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Could not load routines.", message(dialog()));
        activity.accessToken = token;
        save(dialog());
        awaitText(activity, "Card trick");

        activity.accessToken = "bad";
        click(activity, "Edit");
        save(dialog());
        await(() -> message(dialog()).equals("Could not save the routine."));
        activity.accessToken = token;
        save(dialog());
        awaitText(activity, "Card trick");

        activity.accessToken = "bad";
        click(activity, "Archive");
        save(dialog());
        await(() -> message(dialog()).equals("Could not archive the routine."));
        assertTrue(server.rows("routines").getJSONObject(0).getBoolean("is_active"));
    }
}
