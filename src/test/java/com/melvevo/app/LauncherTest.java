/*
 * Robolectric tests for the login screen of NativeConsoleActivity. One test checks that an
 * unreachable site shows the connection error next to the login fields. The other checks that the
 * password eye button masks and unmasks the field and swaps its accessibility label.
 */
package com.melvevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {

    /**
     * setup() drives the activity through create, start and resume, so its views are laid out and
     * its startup work has begun.
     */
    private NativeConsoleActivity launch() {
        return Robolectric.buildActivity(NativeConsoleActivity.class).setup().get();
    }

    @Test
    public void startWithNoSiteShowsLoginWithTheConnectionMessage() throws Exception {
        // Port 0 picks a free port, and the socket closes before launch, so nothing listens there
        // and the connection attempt fails at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("melvevo.siteUrl", "http://127.0.0.1:" + socket.getLocalPort());
        }
        NativeConsoleActivity activity = launch();
        awaitText(activity, "Could not connect. Check your connection and try again.");
        assertNotNull(find(activity, "Login"));
        assertNotNull(find(activity, "Email"));
    }

    @Test
    public void passwordToggleShowsAndHidesTheText() throws Exception {
        NativeConsoleActivity activity = launch();
        awaitText(activity, "Login");
        EditText password = type(activity, "Password", "Secret1");
        ImageButton toggle = null;
        // The toggle is taken as the last ImageButton in the order views() returns them.
        for (View view : views(password.getRootView())) {
            if (view instanceof ImageButton) toggle = (ImageButton) view;
        }
        // The field starts masked, and each click flips both the masking and the label.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Hide password", toggle.getContentDescription());
        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Show password", toggle.getContentDescription());
    }
}
