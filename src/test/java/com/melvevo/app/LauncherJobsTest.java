/*
 * Robolectric tests of NativeConsoleActivity's flows against the local server: sign-in and device
 * binding, captcha, moving to a second device, password reset, sign-up, and navigation from the
 * home screen. launch builds a fresh activity and waits until either the login screen or home
 * shows. home first stores an encrypted session so launch lands on home. Tests read mailed codes
 * from the server outbox, switch phones by rewriting shared preferences, and check server rows and
 * the stored session after each flow.
 */
package com.melvevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.actions.AuthStepTask;
import app.actions.StringTriple;
import app.webbridge.ApiError;
import crypto.CipherHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LauncherJobsTest extends AppTestBase {

    /**
     * Kept so tests can pause and resume the same activity later.
     */
    private ActivityController<NativeConsoleActivity> controller;

    private NativeConsoleActivity launch() {
        controller = Robolectric.buildActivity(NativeConsoleActivity.class).setup();
        NativeConsoleActivity activity = controller.get();
        // Either text means the first load has finished: Login with no stored session, Start
        // Routine with one.
        await(() -> find(activity, "Login") != null || find(activity, "Start Routine") != null);
        return activity;
    }

    /**
     * Reads the first profile row, which is enough for tests with one user. The JSONException is
     * wrapped so the method can run inside a BooleanSupplier.
     */
    private String liveRoutineId() {
        try {
            return server.rows("profiles").getJSONObject(0).optString("live_routine_id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static void signIn(NativeConsoleActivity activity, String email, String password) {
        type(activity, "Email", email);
        type(activity, "Password", password);
        click(activity, "Login");
    }

    /**
     * The code is taken as the last 6 characters of the newest mail; an empty outbox throws.
     */
    private String lastCode(String email) {
        List<String> mails = server.outbox(email);
        String mail = mails.get(mails.size() - 1);
        return mail.substring(mail.length() - 6);
    }

    /** Acts as another phone: its own device id and no stored session. */
    private static void setDevice(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("qreveal_device", 0).edit().putString("id", id).commit();
        // commit writes at once, so the next launch sees the new device id and, with the session
        // gone, starts at login.
        RuntimeEnvironment.getApplication().getSharedPreferences("qreveal_native_session", 0).edit().clear().commit();
    }

    private NativeConsoleActivity home(String email) throws Exception {
        JSONObject reply = signInOnServer(email, "Passw0rd");
        // The triple holds access token, refresh token and user id in that order; later checks
        // read first and third.
        CipherHelper.saveSession(RuntimeEnvironment.getApplication(), new StringTriple(
            reply.getString("access_token"), reply.getString("refresh_token"), reply.getJSONObject("user").getString("id")));
        NativeConsoleActivity activity = launch();
        awaitText(activity, "Start Routine");
        return activity;
    }

    @Test
    public void signInFetchesTheConfigBindsTheDeviceAndOpensHome() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        NativeConsoleActivity activity = launch();
        // The config comes from the server the system property points at: first is its base URL,
        // second its anon key.
        assertEquals(server.baseUrl(), activity.supabaseConfig.first);
        assertEquals(server.anonKey(), activity.supabaseConfig.second);
        signIn(activity, "ann@example.com", "Passw0rd");
        awaitText(activity, "Start Routine");
        // After sign-in the server has the account bound to this install's id.
        assertEquals(activity.getInstallId(), server.userDevice(userId));
        assertEquals(userId, CipherHelper.loadSession(activity).third);
    }

    @Test
    public void signInShowsItsMessages() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        NativeConsoleActivity activity = launch();
        click(activity, "Login");
        // Asserted without waiting, so empty fields are caught before any request.
        assertNotNull(find(activity, "Enter your email and password."));
        signIn(activity, "ann@example.com", "Wrong1234");
        awaitText(activity, "Sign in failed. Check your email, password and connection.");
    }

    @Test
    public void captchaGivesTheFormItsTokenOrShowsTheFailure() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        // With a site key set, sign-in is held until a captcha token exists.
        server.setSiteKey("site-key");
        NativeConsoleActivity activity = launch();
        signIn(activity, "ann@example.com", "Passw0rd");
        assertNotNull(find(activity, "Complete the CAPTCHA first."));
        // Feeds the captcha controller's callback an ApiError directly.
        activity.captchaController.callback.onCompleted(new ApiError(15, "Challenge failed"));
        awaitText(activity, "Verification failed. Tap to retry");
        click(activity, "Verification failed. Tap to retry");
        awaitText(activity, "Verified");
        click(activity, "Login");
        awaitText(activity, "Start Routine");
    }

    @Test
    public void aSecondDeviceMovesTheAccountWithTheMailedCode() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        setDevice("first-device");
        NativeConsoleActivity first = launch();
        signIn(first, "ann@example.com", "Passw0rd");
        awaitText(first, "Start Routine");
        // The first device to sign in becomes the bound one.
        assertEquals("first-device", server.userDevice(userId));

        setDevice("second-device");
        NativeConsoleActivity activity = launch();
        signIn(activity, "ann@example.com", "Passw0rd");
        awaitText(activity, "Check Your Email");
        String code = lastCode("ann@example.com");
        // Any six digits other than the mailed code are wrong: if the code is 111111, 222222 is
        // used instead.
        type(activity, "000000", code.equals("111111") ? "222222" : "111111");
        click(activity, "Verify & Switch Device");
        awaitText(activity, "Invalid or expired code");
        click(activity, "Resend Code");
        // The resend adds a second mail, so the outbox holds two.
        await(() -> server.outbox("ann@example.com").size() == 2);
        awaitText(activity, "Verify & Switch Device");
        // Only the newest code is used for the switch.
        type(activity, "000000", lastCode("ann@example.com"));
        click(activity, "Verify & Switch Device");
        awaitText(activity, "Start Routine");
        assertEquals("second-device", server.userDevice(userId));
    }

    @Test
    public void aFailedCodeMailOffersToSendItAgain() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        setDevice("first-device");
        NativeConsoleActivity first = launch();
        signIn(first, "ann@example.com", "Passw0rd");
        awaitText(first, "Start Routine");
        setDevice("second-device");
        // With mail down, the first code mail fails and the screen stays on the offer with an
        // error until Send Code is pressed again.
        server.setMailDown(true);
        NativeConsoleActivity activity = launch();
        signIn(activity, "ann@example.com", "Passw0rd");
        awaitText(activity, "New Device Detected");
        assertNotNull(find(activity, "Could not send the email. Try again later."));
        server.setMailDown(false);
        click(activity, "Send Code to My Email");
        awaitText(activity, "Check Your Email");
        click(activity, "Back to Login");
        awaitText(activity, "Login");
    }

    @Test
    public void passwordResetSetsTheNewPasswordWithTheMailedCode() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        NativeConsoleActivity activity = launch();
        click(activity, "Forgot password?");
        type(activity, "Email", "ann@example.com");
        click(activity, "Send Code");
        awaitText(activity, "Verify Code");
        String code = lastCode("ann@example.com");
        // The same wrong-code trick as in the device test.
        type(activity, "000000", code.equals("111111") ? "222222" : "111111");
        click(activity, "Verify Code");
        EditText password = type(activity, "Password", "short");
        click(activity, "Set New Password");
        // "short" fails the rule, and the confirm field is checked next, here differing by a
        // trailing "!".
        assertEquals("Use 8 characters, one capital and one number.", password.getError());
        password.setText("Newpassw0rd");
        EditText confirm = type(activity, "Confirm Password", "Newpassw0rd!");
        click(activity, "Set New Password");
        assertEquals("Passwords do not match.", confirm.getError());
        confirm.setText("Newpassw0rd");
        click(activity, "Set New Password");
        // The wrong code got past Verify Code; it is rejected only when the new password is
        // submitted.
        awaitText(activity, "Invalid or expired code");
        click(activity, "Back to Code");
        type(activity, "000000", code);
        click(activity, "Verify Code");
        type(activity, "Password", "Newpassw0rd");
        type(activity, "Confirm Password", "Newpassw0rd");
        click(activity, "Set New Password");
        awaitText(activity, "Password changed. Please sign in.");
        // The old password is replaced, and the new one signs in.
        signIn(activity, "ann@example.com", "Newpassw0rd");
        awaitText(activity, "Start Routine");
    }

    @Test
    public void signUpRefusesTheKeyAndBehindItCreatesTheAccount() throws Exception {
        server.setSiteKey("site-key");
        NativeConsoleActivity activity = launch();
        click(activity, "Create Account");
        type(activity, "License Key", "KEY-1");
        click(activity, "Continue");
        // No key of that name exists on the server.
        awaitText(activity, "License key not found.");

        // Steps 2 and 3, as step 1 leaves them after a key that passes.
        activity.cachedResponse.value = "KEY-1";
        activity.cachedResponse.end = "ann@example.com";
        new AuthStepTask(activity, null, 8).run();
        EditText email = type(activity, "Email", "bob@example.com");
        EditText password = type(activity, "Password", "short");
        EditText confirm = type(activity, "Confirm Password", "Passw0rd");
        click(activity, "Continue");
        assertEquals("This license belongs to another email.", email.getError());
        // Mixed case passes against the email tied to the license, so that comparison ignores
        // case.
        email.setText("Ann@Example.com");
        click(activity, "Continue");
        assertEquals("Use 8 characters, one capital and one number.", password.getError());
        password.setText("Passw0rd");
        confirm.setText("Passw0rd!");
        click(activity, "Continue");
        assertEquals("Passwords do not match.", confirm.getError());
        confirm.setText("Passw0rd");
        click(activity, "Continue");
        assertNotNull(find(activity, "Accept the Privacy Policy to continue."));
        ((CheckBox) find(activity, "I have read and agree to the Privacy Policy")).setChecked(true);
        click(activity, "Continue");
        assertNotNull(find(activity, "Complete the CAPTCHA first."));
        click(activity, "Read Privacy Policy");
        // Read Privacy Policy opens the policy page through an ACTION_VIEW intent.
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://vendor.example/privacy-policy.html", policy.getDataString());
        click(activity, "Verify you are human");
        awaitText(activity, "Verified");
        click(activity, "Continue");

        EditText username = type(activity, "Username", "A B");
        click(activity, "Create Account");
        // "A B" fails because of the space, while "Ann_1" is stored lowercased as "ann_1".
        assertEquals("Use at least 3 letters, numbers, - or _", username.getError());
        username.setText("Ann_1");
        click(activity, "Create Account");
        awaitText(activity, "Account created. Sign in to finish setup.");
        assertTrue(server.passwordMatches("ann@example.com", "Passw0rd"));
        assertEquals("ann_1", server.rows("profiles").getJSONObject(0).getString("username"));
        // The license waits encrypted under pending_license; decrypting it gives JSON with the key
        // and the chosen username.
        String pending = activity.getSharedPreferences("qreveal_native_session", 0).getString("pending_license", "");
        JSONObject license = new JSONObject(CipherHelper.decrypt(pending));
        assertEquals("KEY-1", license.getString("key"));
        assertEquals("ann_1", license.getString("username"));
    }

    @Test
    public void signUpWithEmailConfirmationAsksToCheckTheEmail() throws Exception {
        // With confirmation on, sign-up ends on a check-your-email message rather than the sign-in
        // prompt.
        server.setEmailConfirmation(true);
        NativeConsoleActivity activity = launch();
        click(activity, "Create Account");
        activity.cachedResponse.value = "KEY-1";
        new AuthStepTask(activity, null, 8).run();
        type(activity, "Email", "ann@example.com");
        type(activity, "Password", "Passw0rd");
        type(activity, "Confirm Password", "Passw0rd");
        ((CheckBox) find(activity, "I have read and agree to the Privacy Policy")).setChecked(true);
        // No site key is set in this test, and Continue reaches the username step without a
        // captcha.
        click(activity, "Continue");
        type(activity, "Username", "ann");
        click(activity, "Create Account");
        awaitText(activity, "Check your email to confirm your account, then sign in.");
        click(activity, "Go to Login");
        awaitText(activity, "Forgot password?");
    }

    @Test
    public void homeNavigatesBetweenItsScreens() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Card Trick").put("input_method", "card_reveal"));
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Locked One").put("input_method", "force").put("entitlement_locked", true));
        NativeConsoleActivity activity = home("ann@example.com");
        click(activity, "Start Routine");
        awaitText(activity, "Select Routine");
        // The input method "card_reveal" is shown with a space as "card reveal".
        assertNotNull(find(activity, "card reveal"));
        View locked = (View) find(activity, "Locked One").getParent();
        assertFalse(locked.isEnabled());
        // A routine marked entitlement_locked shows disabled and dimmed to alpha 0.45, while an
        // unlocked one stays enabled.
        assertEquals(0.45f, locked.getAlpha(), 0.001f);
        assertTrue(((View) find(activity, "Card Trick").getParent()).isEnabled());
        click(activity, "<");
        awaitText(activity, "Start Routine");
        click(activity, "Settings");
        // No await between these clicks: click idles the main looper, so the Settings screen is
        // already shown.
        click(activity, "<   Settings");
        awaitText(activity, "Start Routine");
        click(activity, "Settings");
        awaitText(activity, "<   Settings");
        // The system back action also returns home from Settings and, below, from the routine
        // list.
        activity.onBackPressed();
        awaitText(activity, "Start Routine");
        click(activity, "Instructions");
        awaitText(activity, "Coming soon");
        click(activity, "<   Instructions");
        awaitText(activity, "Start Routine");
        click(activity, "Start Routine");
        awaitText(activity, "Select Routine");
        activity.onBackPressed();
        awaitText(activity, "Start Routine");
    }

    @Test
    public void anEmptyListOffersTheFirstRoutine() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        NativeConsoleActivity activity = home("ann@example.com");
        click(activity, "Start Routine");
        // With no routines the list shows an empty state whose button starts
        // RoutineManagerActivity.
        awaitText(activity, "No routines yet");
        click(activity, "Create Your First Routine");
        assertEquals(RoutineManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingARoutineStartsItByItsInputMethod() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        JSONObject notes = server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Notes")
            .put("input_method", "notes_only").put("data", new JSONObject().put("notes_only", new JSONObject().put("resolve_to", "youtube"))));
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Force").put("input_method", "force"));
        JSONObject card = server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Card").put("input_method", "card_reveal"));
        NativeConsoleActivity activity = home("ann@example.com");
        click(activity, "Start Routine");
        awaitText(activity, "Select Routine");

        ((View) find(activity, "Notes").getParent()).performClick();
        // notes_only starts NotesInputActivity with the routine id, the session extras and the
        // routine's data as a JSON string.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesInputActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(notes.getString("id"), started.getStringExtra("routineId"));
        assertEquals(server.baseUrl(), started.getStringExtra("supabaseUrl"));
        assertEquals(server.anonKey(), started.getStringExtra("anonKey"));
        assertEquals(activity.session.first, started.getStringExtra("accessToken"));
        assertEquals("youtube", new JSONObject(started.getStringExtra("routineData")).getJSONObject("notes_only").getString("resolve_to"));

        ((View) find(activity, "Force").getParent()).performClick();
        assertEquals(ForceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((View) find(activity, "Card").getParent()).performClick();
        // card_reveal starts no activity; the profile's live_routine_id becomes the card's id
        // instead, written asynchronously.
        await(() -> card.optString("id").equals(liveRoutineId()));
        // getNextStartedActivity consumes each intent, so null means no new start since the last
        // read.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsManageRoutinesAccountAndSignOut() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        NativeConsoleActivity activity = home("ann@example.com");
        click(activity, "Settings");
        click(activity, "Manage Routines");
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutineManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals(userId, manager.getStringExtra("userId"));
        server.insert("routines", new JSONObject().put("user_id", userId).put("name", "New One").put("input_method", "force"));
        // The resume reloads routines, picking up the row inserted while the manager screen was
        // open.
        controller.pause().resume();
        await(() -> activity.routines.length() == 1);

        click(activity, "Settings");
        click(activity, "Account Settings");
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountSettingsActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(server.baseUrl(), account.getStringExtra("supabaseUrl"));
        assertEquals(server.anonKey(), account.getStringExtra("anonKey"));
        assertEquals(activity.session.first, account.getStringExtra("accessToken"));
        assertEquals(userId, account.getStringExtra("userId"));

        // Sign Out clears both the in-memory and the stored session and returns to the login
        // screen.
        click(activity, "Sign Out");
        awaitText(activity, "Forgot password?");
        assertNull(activity.session);
        assertNull(CipherHelper.loadSession(activity));
    }
}
