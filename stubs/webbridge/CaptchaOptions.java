// Stands in for the captcha SDK's client options.
package webbridge;

import state.CaptchaState;

public final class CaptchaOptions {
    public CaptchaState state;
}
