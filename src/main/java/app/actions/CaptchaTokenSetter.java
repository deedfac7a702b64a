/*
 * Passes a captcha token to where its form reads it: kind 0 writes slot 0 of a String[] for the
 * login form, and any other kind writes the activity's cachedResponse.data for the sign-up form.
 */
package app.actions;

import com.melvevo.app.NativeConsoleActivity;

public final class CaptchaTokenSetter {
    public final int kind;
    public final Object target;

    public CaptchaTokenSetter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void accept(String token) {
        Object target = this.target;
        switch (kind) {
            case 0:
                ((String[]) target)[0] = token;
                return;
            default:
                ((NativeConsoleActivity) target).cachedResponse.data = token;
                return;
        }
    }
}
