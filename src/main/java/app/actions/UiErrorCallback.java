package app.actions;

import android.widget.Button;

import com.melvevo.app.NativeConsoleActivity;

import app.webbridge.ActivityTask;
import app.webbridge.ApiError;
import listeners.CompletionListener;

/**
 * The captcha controller's error listener: ActivityTask kind 2 clears the token and offers a
 * retry on the button.
 */
public final class UiErrorCallback implements CompletionListener {
    public final NativeConsoleActivity activity;
    public final CaptchaTokenSetter tokenSetter;
    public final Button button;

    public UiErrorCallback(NativeConsoleActivity activity, CaptchaTokenSetter tokenSetter, Button button) {
        this.activity = activity;
        this.tokenSetter = tokenSetter;
        this.button = button;
    }

    @Override
    public final void onCompleted(ApiError error) {
        activity.runOnUiThread(new ActivityTask(tokenSetter, 2, button));
    }
}
