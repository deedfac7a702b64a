package com.melvevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import org.robolectric.RuntimeEnvironment;

import app.actions.StringTriple;
import crypto.CipherHelper;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {

    private NativeConsoleActivity launch() {
        return Robolectric.buildActivity(NativeConsoleActivity.class).setup().get();
    }

    @Test
    public void startWithNoSiteShowsLoginWithTheConnectionMessage() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("melvevo.siteUrl", "http://127.0.0.1:" + socket.getLocalPort());
        }
        NativeConsoleActivity activity = launch();
        awaitText(activity, "Could not connect. Check your connection and try again.");
        assertNotNull(find(activity, "Login"));
        assertNotNull(find(activity, "Email"));
    }

    @Test
    public void startReadsBackTheStoredSession() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        CipherHelper.saveSession(RuntimeEnvironment.getApplication(), new StringTriple("access-1", "refresh-1", userId));
        String stored = RuntimeEnvironment.getApplication()
            .getSharedPreferences("qreveal_native_session", 0).getString("ciphertext", "");
        assertFalse(stored.contains("access-1"));

        NativeConsoleActivity activity = launch();
        await(() -> activity.session != null);
        assertEquals("access-1", activity.session.first);
        assertEquals("refresh-1", activity.session.second);
        assertEquals(userId, activity.session.third);
    }

    @Test
    public void passwordToggleShowsAndHidesTheText() throws Exception {
        NativeConsoleActivity activity = launch();
        awaitText(activity, "Login");
        EditText password = type(activity, "Password", "Secret1");
        ImageButton toggle = null;
        for (View view : views(password.getRootView())) {
            if (view instanceof ImageButton) toggle = (ImageButton) view;
        }
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Hide password", toggle.getContentDescription());
        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Show password", toggle.getContentDescription());
    }
}
