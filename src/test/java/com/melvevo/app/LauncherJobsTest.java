package com.melvevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.actions.AuthStepTask;
import app.actions.StringTriple;
import app.webbridge.ApiError;
import compat.Binding;
import crypto.CipherHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LauncherJobsTest extends AppTestBase {

    private NativeConsoleActivity launch() {
        NativeConsoleActivity activity = Robolectric.buildActivity(NativeConsoleActivity.class).setup().get();
        await(() -> find(activity, "Login") != null || find(activity, "Start Routine") != null);
        return activity;
    }

    private static void signIn(NativeConsoleActivity activity, String email, String password) {
        type(activity, "Email", email);
        type(activity, "Password", password);
        click(activity, "Login");
    }

    private String lastCode(String email) {
        List<String> mails = server.outbox(email);
        String mail = mails.get(mails.size() - 1);
        return mail.substring(mail.length() - 6);
    }

    /** Acts as another phone: its own device id and no stored session. */
    private static void setDevice(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("qreveal_device", 0).edit().putString("id", id).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("qreveal_native_session", 0).edit().clear().commit();
    }

    private NativeConsoleActivity home(String email) throws Exception {
        JSONObject reply = signInOnServer(email, "Passw0rd");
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
        assertEquals(server.baseUrl(), activity.supabaseConfig.first);
        assertEquals(server.anonKey(), activity.supabaseConfig.second);
        signIn(activity, "ann@example.com", "Passw0rd");
        awaitText(activity, "Start Routine");
        assertEquals(activity.getInstallId(), server.userDevice(userId));
        assertEquals(userId, CipherHelper.loadSession(activity).third);
    }

    @Test
    public void signInShowsItsMessages() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        NativeConsoleActivity activity = launch();
        click(activity, "Login");
        assertNotNull(find(activity, "Enter your email and password."));
        signIn(activity, "ann@example.com", "Wrong1234");
        awaitText(activity, "Sign in failed. Check your email, password and connection.");
    }

    @Test
    public void captchaGivesTheFormItsTokenOrShowsTheFailure() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        server.setSiteKey("site-key");
        NativeConsoleActivity activity = launch();
        signIn(activity, "ann@example.com", "Passw0rd");
        assertNotNull(find(activity, "Complete the CAPTCHA first."));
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
        assertEquals("first-device", server.userDevice(userId));

        setDevice("second-device");
        NativeConsoleActivity activity = launch();
        signIn(activity, "ann@example.com", "Passw0rd");
        awaitText(activity, "Check Your Email");
        String code = lastCode("ann@example.com");
        type(activity, "000000", code.equals("111111") ? "222222" : "111111");
        click(activity, "Verify & Switch Device");
        awaitText(activity, "Invalid or expired code");
        click(activity, "Resend Code");
        await(() -> server.outbox("ann@example.com").size() == 2);
        awaitText(activity, "Verify & Switch Device");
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
}
