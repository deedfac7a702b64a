/*
 * Supplies WebChromeClient behaviour for the same two setups, chosen by the kind passed at
 * construction. Kind 0 serves the captcha host: console messages are consumed, progress is
 * ignored, and link popups the user taps open outside the app. Kind 1 serves the native web
 * screen, where a page file input opens the system picker and the pending callback is kept on the
 * activity. Other callbacks fall back to the default WebChromeClient behaviour.
 */
package app.webbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melvevo.app.NativeWebActivity;

import java.util.Objects;

import captcha.CaptchaHost;

public final class ChromeClient extends WebChromeClient {
    public final int kind;
    public final Object owner;

    private final void ignoreView(WebView view, int i) {
    }

    public ChromeClient(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.webkit.WebChromeClient
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.kind) {
            case 0:
                consoleMessage.message();
                return true;
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override // android.webkit.WebChromeClient
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        switch (this.kind) {
            case 0:
                // Only a user-gesture popup from a plain link (SRC_ANCHOR_TYPE) opens outside.
                // FLAG_ACTIVITY_NEW_TASK allows starting from a context that need not be an
                // Activity.
                if (isUserGesture) {
                    try {
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            Uri link = Uri.parse(hitTestResult.getExtra());
                            Intent intent = new Intent("android.intent.action.VIEW", link);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ((Context) ((CaptchaHost) this.owner).context).startActivity(intent);
                            Objects.toString(link);
                            return true;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                // Reached for popups that are not plain links, for popups opened without a user
                // gesture, or after a failed launch; the default creates no window.
                return super.onCreateWindow(webView, isDialog, isUserGesture, message);
            default:
                return super.onCreateWindow(webView, isDialog, isUserGesture, message);
        }
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int i) {
        switch (this.kind) {
            case 0:
                return;
            default:
                super.onProgressChanged(webView, i);
                return;
        }
    }

    @Override // android.webkit.WebChromeClient
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        switch (this.kind) {
            // Only kind 1 handles file choosers; kind 0 falls through to the default.
            case 1:
                NativeWebActivity nativeWebActivity = (NativeWebActivity) this.owner;
                ValueCallback<Uri[]> pendingCallback = nativeWebActivity.fileChooserCallback;
                // A callback still waiting from an earlier chooser is answered with null, which
                // cancels that request, before the new callback replaces it.
                if (pendingCallback != null) {
                    pendingCallback.onReceiveValue(null);
                }
                nativeWebActivity.fileChooserCallback = valueCallback;
                try {
                    // The picker result is delivered to the activity under request code 402.
                    nativeWebActivity.startActivityForResult(fileChooserParams.createIntent(), 402);
                    return true;
                } catch (Exception unused) {
                    // If no picker can be started, the field is cleared, and false tells the
                    // WebView that the chooser was not shown.
                    nativeWebActivity.fileChooserCallback = null;
                    return false;
                }
            default:
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
    }
}
