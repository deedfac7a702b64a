// Stands in for the captcha SDK's page-to-app bridge: ActivityTask kind 0 and IndexedTask kind 0
// hand what the page sends to its callback.
package app.webbridge;

public final class ValueDispatcher {
    public final CaptchaCallback callback;

    public ValueDispatcher(CaptchaCallback callback) {
        this.callback = callback;
    }
}
