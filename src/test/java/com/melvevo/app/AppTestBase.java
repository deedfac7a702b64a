/*
 * Shared Robolectric base: each test gets a fresh BackendServer whose address is published through
 * the melvevo.siteUrl system property. Helpers sign in over HTTP and build the intent extras a
 * session screen expects. await polls the main looper until a condition holds. find, click and
 * type locate views by visible text or hint, using a breadth-first walk of the window's decor
 * view.
 */
package com.melvevo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import keystore.JvmHost;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server for each test, points the site setting at it, and reads screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        JvmHost.install();
        server = new BackendServer();
        server.start();
        // Set after start, since baseUrl is known only once the server runs.
        System.setProperty("melvevo.siteUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps a later test from reading the stopped server's address.
        System.clearProperty("melvevo.siteUrl");
    }

    /** Signs in on the server as the app does and returns the reply (access_token, user.id, ...). */
    protected JSONObject signInOnServer(String email, String password) throws Exception {
        // Password grant request with the anon key as apikey header. getInputStream throws on an
        // error status, so a wrong password fails the caller instead of returning a reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/auth/v1/token?grant_type=password").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("apikey", server.anonKey());
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("email", email).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The extras the launcher hands a manager screen, for a user signed in on the server. */
    protected Intent sessionIntent(Class<?> screen, String email) throws Exception {
        // The password is fixed, so the user must have been added with "Passw0rd".
        JSONObject reply = signInOnServer(email, "Passw0rd");
        return new Intent(RuntimeEnvironment.getApplication(), screen)
            .putExtra("supabaseUrl", server.baseUrl())
            .putExtra("anonKey", server.anonKey())
            .putExtra("accessToken", reply.getString("access_token"))
            .putExtra("userId", reply.getJSONObject("user").getString("id"));
    }

    /** Idles the main looper until the condition holds, letting executors finish between rounds. */
    protected static void await(BooleanSupplier condition) {
        // Deadline of 15 s in wall time. Each round idles the main looper, checks, then sleeps 15
        // ms so background threads can post results.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws AssertionError, which awaitText catches to add the shown texts.
        fail("condition not met in time");
    }

    protected static void awaitText(Activity activity, String text) {
        try {
            await(() -> find(activity, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(activity));
        }
    }

    /**
     * The list grows while it is read, so the index loop also visits children added on the way,
     * giving breadth-first order with the root first.
     */
    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) all.add(group.getChildAt(c));
            }
        }
        return all;
    }

    /** The shown view whose text, or hint for an empty field, equals the given text. */
    protected static TextView find(Activity activity, String text) {
        // Returns the first match in breadth-first order, among shown views only.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown()) {
                TextView textView = (TextView) view;
                if (text.contentEquals(textView.getText())
                        || (view instanceof EditText && textView.getHint() != null && text.contentEquals(textView.getHint()))) {
                    return textView;
                }
            }
        }
        return null;
    }

    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView())) {
            // Empty texts are skipped to keep failure messages short.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Clicks the view with the given text, a clickable one (a button, a link) before a label. */
    protected static void click(Activity activity, String text) {
        // Starts from find's match; the loop then replaces it with the last clickable view whose
        // text, not hint, matches. With no clickable match, find's result, possibly a hint match,
        // is clicked.
        TextView view = find(activity, text);
        for (View candidate : views(activity.getWindow().getDecorView())) {
            if (candidate instanceof TextView && candidate.isShown() && candidate.hasOnClickListeners()
                    && text.contentEquals(((TextView) candidate).getText())) {
                view = (TextView) candidate;
            }
        }
        assertNotNull("no view shows " + text + " in " + texts(activity), view);
        view.performClick();
        // Only main-looper work posted by the click runs here; background requests still need
        // await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static EditText type(Activity activity, String hint, String text) {
        // The cast throws if the first match for the hint is not an EditText.
        EditText field = (EditText) find(activity, hint);
        assertNotNull("no field " + hint, field);
        field.setText(text);
        return field;
    }
}
