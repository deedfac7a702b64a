/*
 * Robolectric tests for NativeWebActivity, the WebView screen that loads the site's native page
 * and talks to it through the "QRevealNative" bridge. Each test first calls open(), which signs
 * ann in on the local test server and starts the activity with that session in its intent extras.
 * The tests drive the WebViewClient, the WebChromeClient and the bridge directly, the way the page
 * would. They check what each one leaves behind: injected scripts, window flags, stored
 * ciphertext, Downloads rows, started intents and history. Every bridge call takes the activity's
 * sessionId as its first argument, and a call with any other value is ignored.
 */
package com.melvevo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import app.actions.NativeWebBridge;
import app.actions.StringTriple;
import com.sun.net.httpserver.HttpServer;
import crypto.CipherHelper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NativeWebTest extends AppTestBase {

    /**
     * The server's sign-in response; the tests read access_token, refresh_token and user.id from
     * it.
     */
    private JSONObject signIn;
    private NativeWebActivity activity;
    private NativeWebBridge bridge;

    /** Opens the web screen with the extras NativeConsoleRunnable case 2 sends for ann's session. */
    private void open() throws Exception {
        // The tokens come from a real sign-in on the test server, so later calls to the ticket
        // function are authorized.
        server.addUser("ann@example.com", "Passw0rd", "ann");
        signIn = signInOnServer("ann@example.com", "Passw0rd");
        // The extras carry the site URL, the anon key, an empty hCaptcha key and ann's tokens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeWebActivity.class)
            .putExtra("supabaseUrl", server.baseUrl()).putExtra("anonKey", server.anonKey()).putExtra("hcaptchaSiteKey", "")
            .putExtra("accessToken", signIn.getString("access_token")).putExtra("refreshToken", signIn.getString("refresh_token"));
        activity = Robolectric.buildActivity(NativeWebActivity.class, intent).setup().get();
        // The bridge is looked up under the name it was registered with, so its methods can be
        // called as page JavaScript would call them.
        bridge = (NativeWebBridge) shadowOf(activity.webView).getJavascriptInterface("QRevealNative");
    }

    /**
     * The shadow keeps only the most recent evaluated script, so each check sees the last event
     * the activity dispatched.
     */
    private String lastScript() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /**
     * Only the URL and the main-frame flag vary between calls; every request is a GET with a user
     * gesture and no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** The device's WebView provider, for FileChooserParams.parseResult: a picked item's URI when OK. */
    private static Object webViewProvider() {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class}, (proxy, method, args) ->
            (int) args[0] == Activity.RESULT_OK && args[1] != null ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Every method on the provider returns the Statics proxy, which is what a getStatics()
        // lookup needs.
        return Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics);
    }

    @Test
    public void pageLoadGetsConfigSessionAndTokenThenBootstrap() throws Exception {
        open();
        // The activity loads native.html under the site base URL.
        String page = server.baseUrl() + "/native/native.html";
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A page finishing on another origin must get no injection, so no script has run yet.
        client.onPageFinished(activity.webView, "https://elsewhere.example/native/native.html");
        assertNull(lastScript());
        client.onPageFinished(activity.webView, page);
        String script = lastScript();
        // One script sets the config, the session and the native token, and only then fires
        // qreveal:bootstrap. A page listener therefore finds all three globals already set.
        assertTrue(script.contains("window.__QREVEAL_CONFIG__={\"supabaseUrl\":" + JSONObject.quote(server.baseUrl())
            + ",\"supabaseAnonKey\":" + JSONObject.quote(server.anonKey())));
        assertTrue(script.contains("window.__QREVEAL_SESSION__={\"accessToken\":" + JSONObject.quote(signIn.getString("access_token"))
            + ",\"refreshToken\":" + JSONObject.quote(signIn.getString("refresh_token")) + "}"));
        // The activity's sessionId doubles as the bridge token the page must pass back.
        assertTrue(script.endsWith("window.__QREVEAL_NATIVE_TOKEN__=" + JSONObject.quote(activity.sessionId)
            + ";window.dispatchEvent(new Event('qreveal:bootstrap'));"));
    }

    @Test
    public void bridgeAnswersOnlyItsTokenAndKeepsTheSessionEncrypted() throws Exception {
        open();
        // The permission is granted up front, so a missing notification can only come from the
        // wrong token.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String token = activity.sessionId;
        String bad = "not-the-token";
        // The device id is non-empty and stays the same from one call to the next.
        assertEquals(11, bridge.getVersion());
        String deviceId = bridge.getDeviceId(token);
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, bridge.getDeviceId(token));

        // With the wrong token, getDeviceId returns an empty string and each setter below changes
        // nothing; the assertions that follow check every effect.
        assertEquals("", bridge.getDeviceId(bad));
        bridge.saveSession(bad, "access-1", "refresh-1", "user-1");
        assertNull(CipherHelper.loadSession(activity));
        bridge.setKeepScreenOn(bad, true);
        bridge.setVolumeCaptureEnabled(bad, true);
        bridge.setBluetoothCaptureEnabled(bad, true);
        bridge.vibrate(bad, "100");
        bridge.showNotification(bad, "T", "B");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(activity.volumeKeysEnabled || activity.bluetoothKeysEnabled);
        // A null pattern means vibrate never reached the vibrator.
        assertNull(shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // The PDF calls with the wrong token report failure by returning false.
        assertFalse(bridge.savePdf(bad, Base64.encodeToString("%PDF-1".getBytes(), Base64.NO_WRAP), "a"));
        assertFalse(bridge.downloadPdf(bad, server.baseUrl() + "/.netlify/functions/routine-ticket", "a", "x", "r"));

        // A valid save followed by a sign-out with the wrong token must leave the session stored.
        bridge.saveSession(token, "access-1", "refresh-1", "user-1");
        bridge.signOut(bad);
        // The session sits in the qreveal_native_session preferences under "ciphertext", without
        // the plaintext token. CipherHelper.loadSession decrypts it back into access, refresh and
        // user.
        String stored = activity.getSharedPreferences("qreveal_native_session", 0).getString("ciphertext", "");
        assertFalse(stored.contains("access-1"));
        StringTriple session = CipherHelper.loadSession(activity);
        assertEquals("access-1 refresh-1 user-1", session.first + " " + session.second + " " + session.third);

        // Leaving the page first proves that the URL checked below was loaded again by signOut and
        // not left over from open().
        activity.webView.loadUrl("about:blank");
        // A valid sign-out clears the stored session, removes the token extras from the intent and
        // reloads native.html.
        bridge.signOut(token);
        assertNull(CipherHelper.loadSession(activity));
        assertFalse(activity.getIntent().hasExtra("accessToken") || activity.getIntent().hasExtra("refreshToken"));
        assertEquals(server.baseUrl() + "/native/native.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeDrivesTheScreenKeysVibrationAndNotifications() throws Exception {
        open();
        String token = activity.sessionId;
        // Each call sets or clears FLAG_KEEP_SCREEN_ON on the window.
        bridge.setKeepScreenOn(token, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        bridge.setKeepScreenOn(token, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Once capture is on, a volume key press is consumed and sent to the page; volume-down
        // arrives as value 2.
        bridge.setVolumeCaptureEnabled(token, true);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals("window.dispatchEvent(new CustomEvent('qreveal:volume-key',{detail:{value:2}}));", lastScript());
        bridge.setBluetoothCaptureEnabled(token, true);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        ((ShadowInputEvent) Shadow.extract(key)).setDevice(InputDeviceBuilder.newBuilder().setExternal(true).build());
        assertTrue(activity.dispatchKeyEvent(key));
        assertEquals("window.dispatchEvent(new CustomEvent('qreveal:bluetooth-key',{detail:{value:1}}));", lastScript());

        // Each pattern entry is clamped to the range 0 to 2000 ms: -5 becomes 0 and 3000 becomes
        // 2000, giving {0, 0, 2000}.
        bridge.vibrate(token, "0,-5,3000");
        assertArrayEquals(new long[] {0, 0, 2000}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());

        // With the permission granted, the title and body are posted as a single notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        bridge.showNotification(token, "Show starts", "Doors open at 8");
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Show starts", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Doors open at 8", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pdfsAreSavedToDownloadsAndOnlySiteTicketsAreFetched() throws Exception {
        open();
        String token = activity.sessionId;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The shadow resolver gives each insert the next row id, so the first save writes to
        // Downloads/1 and the later download to Downloads/2.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), file);
        assertTrue(bridge.savePdf(token, Base64.encodeToString("%PDF-1 note".getBytes(), Base64.NO_WRAP), "my scan #1"));
        assertEquals("%PDF-1 note", file.toString());
        // The title is turned into a file name: "my scan #1" has its space and '#' replaced by
        // underscores and ".pdf" added, giving my_scan__1.pdf.
        assertEquals("my_scan__1.pdf", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_display_name"));
        assertEquals("PDF saved to Downloads", ShadowToast.getTextOfLatestToast());

        String userId = signIn.getJSONObject("user").getString("id");
        // A routine owned by ann gives the ticket function something to render; its name and code
        // show up in the PDF text.
        String routineId = server.insert("routines", new JSONObject().put("user_id", userId).put("name", "Blue").put("routine_code", "#ABC123")).getString("id");
        String access = signIn.getString("access_token");
        file.reset();
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "2"), file);
        // downloadPdf returns true as soon as the request is accepted. The result arrives later as
        // a qreveal:pdf-download-result event, so the test polls for it.
        assertTrue(bridge.downloadPdf(token, server.baseUrl() + "/.netlify/functions/routine-ticket", "ticket", access, routineId));
        await(() -> String.valueOf(lastScript()).contains("pdf-download-result"));
        assertEquals("window.dispatchEvent(new CustomEvent('qreveal:pdf-download-result',{detail:{ok:true,message:\"PDF saved to Downloads\"}}));", lastScript());
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text.
        assertTrue(file.toString(StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        assertTrue(file.toString(StandardCharsets.ISO_8859_1).contains("Ticket: Blue #ABC123"));

        // The same server named as localhost is refused at once, so the check compares host text
        // rather than where the host resolves.
        assertFalse(bridge.downloadPdf(token, server.baseUrl().replace("127.0.0.1", "localhost") + "/.netlify/functions/routine-ticket", "t", access, routineId));
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            // The content length of 5 matches the five-byte body.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        other.start();
        try {
            assertTrue(bridge.downloadPdf(token, "http://127.0.0.1:" + other.getAddress().getPort() + "/ticket", "t", access, routineId));
            // The failure arrives as the same event, with ok:false and the invalid-PDF message.
            await(() -> String.valueOf(lastScript()).contains("ok:false"));
            assertTrue(lastScript().contains("The ticket service returned an invalid PDF."));
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void webClientServesNativeAssetsAndSendsOtherLinksOut() throws Exception {
        System.setProperty("melvevo.siteUrl", "https://app.example");
        open();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A request under the site's /native/ path is always answered locally: a missing asset
        // gets a response with no data rather than a network fetch.
        WebResourceResponse missing = client.shouldInterceptRequest(activity.webView, request("https://app.example/native/app.js", false));
        assertNotNull(missing);
        assertNull(missing.getData());
        // Another host, plain http, or a path outside /native/ yields null, which leaves the
        // WebView to load the request itself.
        for (String url : new String[] {"https://other.example/native/app.js", "http://app.example/native/app.js", "https://app.example/app.js"}) {
            assertNull(url, client.shouldInterceptRequest(activity.webView, request(url, false)));
        }

        // Main-frame links inside the site and sub-frame loads stay in the WebView. A main-frame
        // link to another host is handed to an ACTION_VIEW intent and reports that it was handled.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://app.example/native/next.html", true)));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://ads.example/frame", false)));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://shop.example/item", true)));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/item", opened.getDataString());
    }

    @Test
    public void fileChooserAnswersOnceAndBackWalksThePageHistory() throws Exception {
        open();
        // The fake provider lets FileChooserParams.parseResult run under Robolectric; it is
        // cleared again once the results are delivered.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", webViewProvider());
        List<Uri[]> delivered = new ArrayList<>();
        ValueCallback<Uri[]> callback = delivered::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, params));
        // The chooser's request code is read from the started intent so the results can be sent
        // back under it.
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        Intent picked = new Intent().setData(Uri.parse("content://media/picked/1"));
        // The second identical result is ignored, because the callback is answered only once.
        activity.onActivityResult(request, Activity.RESULT_OK, picked);
        activity.onActivityResult(request, Activity.RESULT_OK, picked);
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        assertEquals(1, delivered.size());
        assertArrayEquals(new Uri[] {Uri.parse("content://media/picked/1")}, delivered.get(0));

        // With two history entries, the first back press steps back to native.html. The second
        // press, with no history left, finishes the activity.
        shadowOf(activity.webView).pushEntryToHistory(server.baseUrl() + "/native/native.html");
        shadowOf(activity.webView).pushEntryToHistory(server.baseUrl() + "/native/routines.html");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(server.baseUrl() + "/native/native.html", activity.webView.getUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
