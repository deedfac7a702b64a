/*
 * Runs one UI action by mode: mode 0 reloads the native page without the session extras, and any
 * other mode shows a saved-PDF toast.
 */
package app.actions;

import android.widget.Toast;

import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.NativeWebActivity;

/**
 * Reloads the native page without session extras, or confirms a saved PDF.
 */
public final class WebActionTask implements Runnable {
    public final int mode;
    public final NativeWebBridge holder;

    public WebActionTask(NativeWebBridge holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                NativeWebActivity activity = this.holder.activity;
                // The token extras are removed before the reload, so anything that reads the
                // intent later no longer sees the old session.
                activity.getIntent().removeExtra("accessToken");
                activity.getIntent().removeExtra("refreshToken");
                activity.webView.loadUrl(NativeConsoleActivity.siteUrl() + "/native/native.html");
                break;
            }
            default:
                Toast.makeText(this.holder.activity, "PDF saved to Downloads", Toast.LENGTH_SHORT).show();
        }
    }
}
