/*
 * Calls one captcha callback when run: kind 0 calls onCaptchaSuccess and any other kind calls
 * onCaptchaClose, so either event can be posted as a task.
 */
package app.webbridge;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final CaptchaCallback callback;

    public CallbackTask(CaptchaCallback captchaCallback, int i) {
        this.kind = i;
        this.callback = captchaCallback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.onCaptchaSuccess();
                return;
            default:
                this.callback.onCaptchaClose();
                return;
        }
    }
}
