/*
 * Robolectric tests that drive AccountSettingsActivity against the local server from AppTestBase.
 * Each test seeds users, opens the screen with a signed-in session intent, and acts through
 * on-screen texts and the dialog helpers borrowed from RoutineManagerTest. It then checks field
 * errors, toasts, dialogs and the profile rows the server holds. Failures are forced by setting
 * the activity's accessToken to "bad", and recovery by restoring the real token before calling
 * save on the error dialog.
 */
package com.melvevo.app;

import static com.melvevo.app.RoutineManagerTest.dialog;
import static com.melvevo.app.RoutineManagerTest.field;
import static com.melvevo.app.RoutineManagerTest.message;
import static com.melvevo.app.RoutineManagerTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountSettingsTest extends AppTestBase {

    /**
     * setup runs create, start and resume, but the profile loads asynchronously, so the method
     * returns only once the title is on screen.
     */
    private AccountSettingsActivity open() throws Exception {
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class,
            sessionIntent(AccountSettingsActivity.class, "ann@example.com")).setup().get();
        awaitText(activity, "Account & settings");
        return activity;
    }

    /**
     * Linear scan by exact username. optString gives "" for a row without one, so no exception is
     * thrown, and null means no such profile.
     */
    private JSONObject profile(String username) throws Exception {
        for (int i = 0; i < server.rows("profiles").length(); i++) {
            JSONObject row = server.rows("profiles").getJSONObject(i);
            if (row.optString("username").equals(username)) return row;
        }
        return null;
    }

    @Test
    public void saveUsernameFiltersItAndRefusesATakenOne() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        server.addUser("bob@example.com", "Passw0rd", "bob");
        AccountSettingsActivity activity = open();
        // The field is found by the username it loaded, not by a hint.
        EditText username = (EditText) find(activity, "ann");
        username.setText("A B!");
        click(activity, "Save username");
        // Asserted straight after the click with no await, so the rejection happens before any
        // request.
        assertEquals("Use at least 3 letters, numbers, - or _", username.getError());

        // This becomes "my-name", as awaited below: spaces trimmed, lowercased, "!" dropped.
        username.setText(" My-Name! ");
        click(activity, "Save username");
        awaitText(activity, "my-name");
        assertEquals("Username saved.", ShadowToast.getTextOfLatestToast());
        assertNotNull(profile("my-name"));

        // "Bob" filters to the existing user's "bob", so the server refuses it and the earlier
        // name's row must survive.
        type(activity, "Username", "Bob");
        click(activity, "Save username");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Could not save changes.", message(dialog()));
        assertNotNull(profile("my-name"));
        // After save on the error dialog, the screen shows the saved name again.
        save(dialog());
        awaitText(activity, "my-name");
    }

    @Test
    public void changePasswordChecksBothFieldsAndChangesIt() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        AccountSettingsActivity activity = open();
        click(activity, "Change password");
        AlertDialog dialog = dialog();
        EditText password = field(dialog, EditText.class, "New password (at least 6 characters)");
        EditText repeat = field(dialog, EditText.class, "Repeat new password");
        // "short" has 5 characters, one under the minimum the hint gives, so the error lands on
        // the new password field.
        password.setText("short");
        repeat.setText("short");
        save(dialog);
        assertEquals("At least 6 characters", password.getError());
        password.setText("Secret1");
        repeat.setText("Secret2");
        save(dialog);
        assertEquals("Passwords do not match", repeat.getError());
        // A failed check keeps the dialog open so the user can correct it.
        assertTrue(dialog.isShowing());
        repeat.setText("Secret1");
        save(dialog);
        // The change is a network call, so the test polls for the toast rather than asserting at
        // once.
        await(() -> "Password changed.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(find(activity, "Account & settings"));
        assertTrue(server.passwordMatches("ann@example.com", "Secret1"));

        // With a bad token the server rejects the change, and the password must stay the one set
        // above.
        activity.accessToken = "bad";
        click(activity, "Change password");
        dialog = dialog();
        field(dialog, EditText.class, "New password (at least 6 characters)").setText("Secret3");
        field(dialog, EditText.class, "Repeat new password").setText("Secret3");
        save(dialog);
        await(() -> message(dialog()).equals("Could not change password."));
        assertTrue(server.passwordMatches("ann@example.com", "Secret1"));
    }

    @Test
    public void saveApplicationSettingsTakesAJsonObject() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        AccountSettingsActivity activity = open();
        // The settings field starts holding "{}", the empty object.
        EditText settings = (EditText) find(activity, "{}");
        // Both a JSON array and plain text are rejected, so only a JSON object passes.
        for (String bad : new String[] {"[1]", "theme=dark"}) {
            settings.setText(bad);
            click(activity, "Save application settings");
            assertEquals("Enter valid JSON", settings.getError());
        }
        settings.setText("{\"theme\":\"dark\"}");
        click(activity, "Save application settings");
        awaitText(activity, "{\"theme\":\"dark\"}");
        assertEquals("Application settings saved.", ShadowToast.getTextOfLatestToast());
        // The server stores app_settings as a nested object, not a string.
        assertEquals("dark", profile("ann").getJSONObject("app_settings").getString("theme"));
    }

    @Test
    public void opensNumberDrawingsAndDoneCloses() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        AccountSettingsActivity activity = open();
        click(activity, "Open number drawings");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawingManagerActivity.class.getName(), next.getComponent().getClassName());
        // All four session extras are handed on unchanged to the drawing screen.
        assertEquals(activity.accessToken, next.getStringExtra("accessToken"));
        assertEquals(activity.userId, next.getStringExtra("userId"));
        assertEquals(activity.supabaseUrl, next.getStringExtra("supabaseUrl"));
        assertEquals(activity.anonKey, next.getStringExtra("anonKey"));
        assertFalse(activity.isFinishing());
        click(activity, "Done");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadShowsItsMessageAndOkReloads() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        Intent intent = sessionIntent(AccountSettingsActivity.class, "ann@example.com");
        String token = intent.getStringExtra("accessToken");
        // Starting with a bad token makes the first load fail; the real token is restored before
        // the retry so the reload succeeds.
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class, intent.putExtra("accessToken", "bad")).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Could not load account settings.", message(dialog()));
        activity.accessToken = token;
        save(dialog());
        awaitText(activity, "ann");
    }
}
