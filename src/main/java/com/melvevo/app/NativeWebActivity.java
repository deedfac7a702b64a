/*
 * Hosts a full-screen WebView page that talks to native code through a JavaScript bridge, with
 * screenshots blocked and the system bars hidden. onCreate locks down the window and the WebView
 * settings, registers NativeWebBridge under the name QRevealNative, attaches the insets-aware
 * AppWebViewClient and ChromeClient, and then loads the native page from
 * NativeConsoleActivity.siteUrl(). The public flags volumeKeysEnabled and bluetoothKeysEnabled
 * decide whether dispatchKeyEvent turns key presses into window events on the page.
 * onActivityResult answers the public fileChooserCallback once for REQ_FILE, and the static
 * savePdf writes bytes into the Downloads area.
 */
package com.melvevo.app;

import compat.HapticPatterns;
import compat.WindowInsetsHelper;

import insets.InsetsTarget;

import edge.EdgeToEdgeHelper;
import edge.SystemBarsController;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import app.webbridge.ChromeClient;
import app.webbridge.AppWebViewClient;

import app.actions.NativeWebBridge;

import holders.InsetsHolder;

import windowstyle.WindowStyleApi30;
import windowstyle.WindowStyleApi26;
import windowstyle.WindowStyleApi35;

public final class NativeWebActivity extends Activity {

    /**
     * Created in onCreate. dispatchKeyEvent and onBackPressed use it without a null check, so they
     * rely on onCreate having run; onDestroy does check it.
     */
    public WebView webView;
    /**
     * Request code that onActivityResult matches. A picker result reaches fileChooserCallback only
     * if the picker was started with this code.
     */
    private static final int REQ_FILE = 402;
    /**
     * Pending WebView file-chooser answer. onActivityResult delivers it at most once and then
     * clears it, so a later result with no pending callback is ignored.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    // Per-session random key.
    public String sessionId;

    // When set, volume keys and external device keys are forwarded to the page
    public boolean volumeKeysEnabled    = false;
    /**
     * Both flags start false, so keys reach the system normally until something sets them. They
     * are read on every key event rather than cached.
     */
    public boolean bluetoothKeysEnabled = false;

    // ── System bars ───────────────────────────────────────────────────────────

    public final void configureSystemBars() {
        // Draw edge to edge and apply the window style matching this API level.
        EdgeToEdgeHelper.enableEdgeToEdge(getWindow());

        // A new style object is built on each call, and the SDK level picks the branch: 35 and up,
        // 30–34, 26–29, and below 26. For example, SDK 33 gets WindowStyleApi30 with 1 as its
        // third argument.
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsHelper insetsHelper = new WindowInsetsHelper(decorView);
        int sdk = Build.VERSION.SDK_INT;
        SystemBarsController helper;
        if (sdk >= 35) {
            helper = new WindowStyleApi35(window, insetsHelper, 1);
        } else if (sdk >= 30) {
            helper = new WindowStyleApi30(window, insetsHelper, 1);
        } else if (sdk >= 26) {
            helper = new WindowStyleApi26(window, insetsHelper, 0);
        } else {
            helper = new WindowStyleApi30(window, insetsHelper, 0);
        }
        helper.hideBars();
        helper.applyBarBehavior();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays. It is set before any content is attached.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        // Hides the bars from the start. onWindowFocusChanged calls this again whenever focus
        // returns.
        configureSystemBars();

        // Per-session ID, generated before the page loads
        sessionId = UUID.randomUUID().toString();

        // Android 13+ — request notification permission
        if (Build.VERSION.SDK_INT >= 33) {
            // The permission is asked for only when it is not yet granted. The answer arrives
            // asynchronously, and the page loads either way.
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 47);
            }
        }

        // Remote debugging of this WebView's contents stays off.
        WebView.setWebContentsDebuggingEnabled(false);

        webView = new WebView(this);
        webView.setBackgroundColor(0xFF000000);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the page while file and content URLs stay
        // blocked. Mixed content is refused, so an HTTPS page cannot pull in plain HTTP resources.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HapticPatterns.configureWebSettings(settings);
        }

        // The interface is added before loadUrl because WebView exposes a newly added JavaScript
        // interface only to pages loaded after the call.
        webView.addJavascriptInterface(new NativeWebBridge(this), "QRevealNative");

        // A one-element holder list is mapped to InsetsTarget objects and wrapped in a combined
        // WindowInsetsHelper. AppWebViewClient receives that helper together with this activity.
        ArrayList<InsetsHolder> holderList = new ArrayList<>();
        holderList.add(new InsetsHolder(new WindowInsetsHelper(this)));

        ArrayList<InsetsTarget> targets = new ArrayList<>();
        for (InsetsHolder entry : holderList) {
            targets.add(new InsetsTarget(entry.helper));
        }

        WindowInsetsHelper safeAreaTarget = new WindowInsetsHelper(4, targets);

        webView.setWebViewClient(new AppWebViewClient(this, safeAreaTarget));

        webView.setWebChromeClient(new ChromeClient(1, this));

        // The WebView is the whole content view. Its black background shows until the page paints.
        setContentView(webView);
        // Loaded last, so the settings, the bridge and both clients are in place before the first
        // request goes out.
        webView.loadUrl(NativeConsoleActivity.siteUrl() + "/native/native.html");
    }

    @Override
    public final void onDestroy() {
        // The null check covers a destroy that comes before the WebView exists. The bridge name is
        // removed before destroy() so the page can no longer reach it.
        if (webView != null) {
            webView.removeJavascriptInterface("QRevealNative");
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus reapplies the hidden-bar style. Losing focus does nothing.
        if (hasFocus) configureSystemBars();
    }

    @Override
    public final void onBackPressed() {
        // Back steps through the page history first. Only on the first page does it fall through
        // and close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events can be consumed below, but only the first down (repeat count 0)
        // fires a page event. So one press gives exactly one event, and holding the key adds none.
        // Other actions always go to the system.
        int code   = event.getKeyCode();
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean isUp   = event.getAction() == KeyEvent.ACTION_UP;

        // ── External device keys ─────────────────────────────────────────────
        // Only keys from an external input device count; system keys and
        // modifier keys are left to the system.
        if (bluetoothKeysEnabled) {
            InputDevice dev = event.getDevice();
            // An event with no device, such as an injected key, counts as not external.
            boolean isExternalBtDevice = dev != null && dev.isExternal();
            if (isExternalBtDevice) {
                int kc = event.getKeyCode();
                boolean isSystemKey = kc == KeyEvent.KEYCODE_BACK
                        || kc == KeyEvent.KEYCODE_HOME
                        || kc == KeyEvent.KEYCODE_MENU
                        || kc == KeyEvent.KEYCODE_POWER
                        || KeyEvent.isModifierKey(kc);
                if (!isSystemKey && (isDown || isUp)) {
                    if (isDown && event.getRepeatCount() == 0) {
                        // Signal any keypress — JS doesn't need to know which key
                        webView.evaluateJavascript(
                                "window.dispatchEvent(new CustomEvent('qreveal:bluetooth-key',{detail:{value:1}}));",
                                null);
                    }
                    return true; // consumed
                }
            }
        }

        // ── Volume key routines ──────────────────────────────────────────────
        // Consume the event so Android does not handle the volume change itself.
        if (volumeKeysEnabled && (isDown || isUp)
                && (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (isDown && event.getRepeatCount() == 0) {
                // Volume up maps to 1 and volume down to 2. For example, pressing volume down
                // dispatches detail {value:2}.
                int value = (code == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : 2;
                webView.evaluateJavascript(
                        "window.dispatchEvent(new CustomEvent('qreveal:volume-key',{detail:{value:" + value + "}}));",
                        null);
            }
            return true; // consumed — no volume bar, no system sound
        }

        // Everything not consumed above ends up here, including volume keys while
        // volumeKeysEnabled is false.
        return super.dispatchKeyEvent(event);
    }

    // ── File chooser ──────────────────────────────────────────────────────────

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or with no pending callback, only go to super.
        if (requestCode == REQ_FILE && fileChooserCallback != null) {
            // parseResult may give null, for example for a cancelled pick, and that null is still
            // passed on so the page's chooser completes. Clearing the field afterwards prevents a
            // second answer.
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        }
    }

    // ── Downloads ─────────────────────────────────────────────────────────────

    // Saves a PDF to Downloads (app-specific folder before Android 10, MediaStore
    // from Android 10 on). Returns false on any failure.
    public static boolean savePdf(NativeWebActivity activity, byte[] bytes, String fileName) {
        // A null name becomes qreveal.pdf. Otherwise every character other than a letter, digit,
        // dot, underscore or hyphen becomes '_', and the case-sensitive suffix check appends .pdf.
        // For example, "My Set?.PDF" becomes "My_Set_.PDF" and then "My_Set_.PDF.pdf".
        String name = fileName == null
                ? "qreveal.pdf"
                : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!name.endsWith(".pdf")) {
            name = name.concat(".pdf");
        }
        try {
            // Below API 29 the file goes into the app-specific external Downloads folder. dir is
            // null when external storage is unavailable, and FileOutputStream replaces an existing
            // file of the same name.
            if (Build.VERSION.SDK_INT < 29) {
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    return false;
                }
                try (OutputStream output = new FileOutputStream(new File(dir, name))) {
                    output.write(bytes);
                }
                return true;
            }
            // From API 29 on, a MediaStore Downloads row is inserted with display name, MIME type
            // and relative path columns, and the bytes are then streamed into that row.
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("mime_type", "application/pdf");
            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
            Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try {
                try (OutputStream output = activity.getContentResolver().openOutputStream(uri)) {
                    // A null stream means nothing can be written, so the new empty row is deleted
                    // before returning false. try-with-resources skips close() for a null
                    // resource.
                    if (output == null) {
                        activity.getContentResolver().delete(uri, null, null);
                        return false;
                    }
                    output.write(bytes);
                }
                return true;
            } catch (Exception e) {
                // Remove the half-written entry before giving up
                activity.getContentResolver().delete(uri, null, null);
                // Rethrown so the outer catch turns it into false. Any exception, including one
                // thrown by delete, ends as false.
                throw e;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
