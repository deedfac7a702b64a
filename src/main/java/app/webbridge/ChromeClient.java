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

/**
 * kind 0 serves a CaptchaHost owner and kind 1 a NativeWebActivity owner. A callback with no
 * branch for the kind falls back to default WebChromeClient behaviour.
 */
public final class ChromeClient extends WebChromeClient {
    public final int kind;
    public final Object owner;

    private final void ignoreView(WebView view, int i) {
    }

    public ChromeClient(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.webkit.WebChromeClient
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.kind) {
            // Returning true marks the message as handled, which keeps the captcha page's console
            // output out of default logging.
            case 0:
                consoleMessage.message();
                return true;
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override // android.webkit.WebChromeClient
    public boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        switch (this.kind) {
            case 0:
                // Only a user-gesture popup from a plain link (hit type 7, SRC_ANCHOR_TYPE) opens
                // outside. Flag 268435456 (FLAG_ACTIVITY_NEW_TASK) allows starting from a context
                // that need not be an Activity.
                if (z2) {
                    try {
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if (hitTestResult.getType() == 7) {
                            Uri parse = Uri.parse(hitTestResult.getExtra());
                            Intent intent = new Intent("android.intent.action.VIEW", parse);
                            intent.addFlags(268435456);
                            ((Context) ((CaptchaHost) this.owner).context).startActivity(intent);
                            Objects.toString(parse);
                            return true;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                return super.onCreateWindow(webView, z, z2, message);
            default:
                return super.onCreateWindow(webView, z, z2, message);
        }
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int i) {
        switch (this.kind) {
            case 0:
                // kind 0 ignores page progress.
                return;
            default:
                super.onProgressChanged(webView, i);
                return;
        }
    }

    @Override // android.webkit.WebChromeClient
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        switch (this.kind) {
            case 1:
                NativeWebActivity nativeWebActivity = (NativeWebActivity) this.owner;
                ValueCallback<Uri[]> valueCallback2 = nativeWebActivity.fileChooserCallback;
                // Only one chooser can be pending. The older callback is completed with null so
                // its page call ends before the new one takes its place.
                if (valueCallback2 != null) {
                    valueCallback2.onReceiveValue(null);
                }
                nativeWebActivity.fileChooserCallback = valueCallback;
                try {
                    nativeWebActivity.startActivityForResult(fileChooserParams.createIntent(), 402);
                    return true;
                } catch (Exception unused) {
                    // When no app can take the intent, the callback is dropped and false is
                    // returned, so this code never invokes it.
                    nativeWebActivity.fileChooserCallback = null;
                    return false;
                }
            default:
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
    }
}
