package app.actions;

import android.widget.Button;

import com.melvevo.app.NativeConsoleActivity;

import listeners.ValueListener;

/**
 * The captcha controller's result listener: hands the token to the setter and marks the button
 * verified, on the UI thread.
 */
public final class UiResultCallback implements ValueListener {
    public final NativeConsoleActivity activity;
    public final CaptchaTokenSetter tokenSetter;
    public final Button button;

    public UiResultCallback(NativeConsoleActivity activity, CaptchaTokenSetter tokenSetter, Button button) {
        this.activity = activity;
        this.tokenSetter = tokenSetter;
        this.button = button;
    }

    @Override
    public final void onValue(Object value) {
        activity.runOnUiThread(() -> {
            tokenSetter.accept((String) value);
            button.setText("Verified");
            button.setTextColor(NativeConsoleActivity.ACCENT_COLOR);
        });
    }
}
