/*
 * Captcha event listener that combines value and completion callbacks with ready, success, error
 * and close events and a method that starts verification.
 */
package app.webbridge;

import com.hcaptcha.sdk.HCaptchaVerifyParams;
import com.melvevo.app.NativeConsoleActivity;

import listeners.CompletionListener;
import listeners.ValueListener;

public interface CaptchaCallback extends ValueListener, CompletionListener {
    void onCaptchaClose();

    void onCaptchaError();

    void onCaptchaReady();

    void onCaptchaSuccess();

    void startVerification(NativeConsoleActivity nativeConsoleActivity, HCaptchaVerifyParams hCaptchaVerifyParams);
}
