package com.melvevo.app;

import static com.melvevo.app.RoutineManagerTest.dialog;
import static com.melvevo.app.RoutineManagerTest.field;
import static com.melvevo.app.RoutineManagerTest.message;
import static com.melvevo.app.RoutineManagerTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SpectatorRoutineManagerTest extends AppTestBase {

    private SpectatorRoutineManagerActivity open(Intent intent) {
        return Robolectric.buildActivity(SpectatorRoutineManagerActivity.class, intent).setup().get();
    }

    private String seed() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        server.insert("spectator_routines", new JSONObject().put("user_id", userId).put("internal_name", "Show one")
            .put("routine_code", "#A1B2C3").put("title", "Pick a card").put("items", new JSONArray().put("ace")));
        return userId;
    }

    @Test
    public void listShowsActiveVolunteerRoutinesOrTheEmptyText() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        Intent intent = sessionIntent(SpectatorRoutineManagerActivity.class, "ann@example.com");
        awaitText(open(intent), "No active volunteer routines");
        server.insert("spectator_routines", new JSONObject().put("user_id", userId).put("internal_name", "Show one").put("routine_code", "#A1B2C3"));
        server.insert("spectator_routines", new JSONObject().put("user_id", userId).put("internal_name", "Old show").put("is_active", false));
        SpectatorRoutineManagerActivity activity = open(intent);
        awaitText(activity, "Show one");
        assertNotNull(find(activity, "#A1B2C3"));
        assertNull(find(activity, "Old show"));
        click(activity, "Done");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newVolunteerRoutineChecksItsFieldsAndSaves() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        SpectatorRoutineManagerActivity activity = open(sessionIntent(SpectatorRoutineManagerActivity.class, "ann@example.com"));
        awaitText(activity, "+ New volunteer routine");
        click(activity, "+ New volunteer routine");
        AlertDialog dialog = dialog();
        EditText name = field(dialog, EditText.class, "Internal name");
        EditText items = field(dialog, EditText.class, "Items (JSON array)");
        assertEquals("[]", items.getText().toString());
        name.setText("   ");
        save(dialog);
        assertEquals("A name is required", name.getError());
        name.setText(" Show two ");
        for (String bad : new String[] {"{}", ""}) {
            items.setText(bad);
            save(dialog);
            assertEquals("Enter a valid JSON array", items.getError());
        }
        assertTrue(dialog.isShowing());
        items.setText("[\"ace\",\"king\"]");
        field(dialog, EditText.class, "Title").setText(" Pick a card ");
        save(dialog);

        awaitText(activity, "Show two");
        JSONObject row = server.rows("spectator_routines").getJSONObject(0);
        assertEquals("Show two", row.getString("internal_name"));
        assertEquals("Pick a card", row.getString("title"));
        assertEquals("", row.getString("description"));
        assertEquals("", row.getString("cover_image"));
        assertEquals("king", row.getJSONArray("items").getString(1));
        assertTrue(row.getString("routine_code").matches("#[0-9A-F]{6}"));
        assertNotNull(find(activity, row.getString("routine_code")));
    }

    @Test
    public void editOpensFilledAndSavesTheChange() throws Exception {
        seed();
        SpectatorRoutineManagerActivity activity = open(sessionIntent(SpectatorRoutineManagerActivity.class, "ann@example.com"));
        awaitText(activity, "Show one");
        click(activity, "Edit");
        AlertDialog dialog = dialog();
        EditText name = field(dialog, EditText.class, "Internal name");
        assertEquals("Show one", name.getText().toString());
        assertEquals("Pick a card", field(dialog, EditText.class, "Title").getText().toString());
        EditText items = field(dialog, EditText.class, "Items (JSON array)");
        assertEquals("[\"ace\"]", items.getText().toString());
        name.setText("Show two");
        items.setText("[\"queen\"]");
        field(dialog, EditText.class, "Description").setText("Ask for a card");
        save(dialog);

        awaitText(activity, "Show two");
        JSONObject row = server.rows("spectator_routines").getJSONObject(0);
        assertEquals("Ask for a card", row.getString("description"));
        assertEquals("queen", row.getJSONArray("items").getString(0));
        assertEquals("#A1B2C3", row.getString("routine_code"));
        assertEquals(1, server.rows("spectator_routines").length());
    }

    @Test
    public void archiveAfterConfirmingMarksTheRoutineInactive() throws Exception {
        seed();
        SpectatorRoutineManagerActivity activity = open(sessionIntent(SpectatorRoutineManagerActivity.class, "ann@example.com"));
        awaitText(activity, "Show one");
        click(activity, "Archive");
        save(dialog());
        awaitText(activity, "No active volunteer routines");
        assertFalse(server.rows("spectator_routines").getJSONObject(0).getBoolean("is_active"));
    }

    @Test
    public void failuresShowTheirMessageAndOkReloads() throws Exception {
        seed();
        Intent intent = sessionIntent(SpectatorRoutineManagerActivity.class, "ann@example.com");
        String token = intent.getStringExtra("accessToken");
        SpectatorRoutineManagerActivity activity = open(intent.putExtra("accessToken", "bad"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Could not load volunteer routines.", message(dialog()));
        activity.accessToken = token;
        save(dialog());
        awaitText(activity, "Show one");

        activity.accessToken = "bad";
        click(activity, "Edit");
        save(dialog());
        await(() -> message(dialog()).equals("Could not save the volunteer routine."));
        activity.accessToken = token;
        save(dialog());
        awaitText(activity, "Show one");

        activity.accessToken = "bad";
        click(activity, "Archive");
        save(dialog());
        await(() -> message(dialog()).equals("Could not archive the volunteer routine."));
        assertTrue(server.rows("spectator_routines").getJSONObject(0).getBoolean("is_active"));
    }
}
