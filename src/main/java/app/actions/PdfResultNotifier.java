/*
 * Runs on the UI thread to tell both the web page and the user how a PDF download ended.
 */
package app.actions;

import android.widget.Toast;

import com.melvevo.app.NativeWebActivity;

import org.json.JSONObject;

/**
 * Reports the result of a PDF download to the web page and as a toast.
 */
public final class PdfResultNotifier implements Runnable {
    public final NativeWebActivity activity;
    public final boolean success;
    public final String message;

    public PdfResultNotifier(NativeWebActivity activity, boolean success, String message) {
        this.activity = activity;
        this.success = success;
        this.message = message;
    }

    @Override
    public final void run() {
        boolean ok = this.success;
        String msg = this.message;
        NativeWebActivity activity = this.activity;
        // JSONObject.quote turns the message into a valid JavaScript string literal, so quotes or
        // newlines in an error text cannot break the script.
        activity.webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('qreveal:pdf-download-result',{detail:{ok:" + ok + ",message:" + JSONObject.quote(msg) + "}}));", null);
        // A failure toast stays on screen longer than a success toast.
        Toast.makeText(activity, msg, ok ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
