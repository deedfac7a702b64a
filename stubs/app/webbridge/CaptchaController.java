// Stands in for the captcha SDK's client. No remote challenge: the verifier passes at once with a
// fresh random token, delivered as the challenge page would deliver it.
package app.webbridge;

import android.os.Handler;
import android.os.Looper;

import com.hcaptcha.sdk.HCaptchaConfig;
import com.hcaptcha.sdk.HCaptchaVerifyParams;
import com.melvevo.app.NativeConsoleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.tracking.LockedList;
import captchaweb.CaptchaWebView;
import listeners.CompletionListener;
import listeners.ValueListener;
import webbridge.CaptchaOptions;
import webbridge.CaptchaView;

public final class CaptchaController {
    public final NativeConsoleActivity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<ValueListener> resultListeners = new ArrayList<>();
    public final List<CompletionListener> errorListeners = new ArrayList<>();
    public final List<Object> openListeners = new ArrayList<>();
    public final List<Object> closeListeners = new ArrayList<>();
    public CaptchaCallback callback;
    public LockedList lockedList;
    public ApiError error;
    public CaptchaView view;
    public CaptchaWebView webView;
    private Object result;

    public CaptchaController(NativeConsoleActivity activity, CaptchaOptions options) {
        this.activity = activity;
    }

    public final void setup(HCaptchaConfig config) {
        configure(config);
    }

    public final void configure(HCaptchaConfig config) {
        callback = new Verifier();
    }

    /** Hands a held token to the result listeners. */
    public final void notifyListeners() {
        if (result != null) {
            for (ValueListener listener : new ArrayList<>(resultListeners)) {
                listener.onValue(result);
            }
            result = null;
        }
    }

    /** Hands the held error to the error listeners. */
    public final void reportError() {
        if (error != null) {
            for (CompletionListener listener : new ArrayList<>(errorListeners)) {
                listener.onCompleted(error);
            }
            error = null;
        }
    }

    final class Verifier implements CaptchaCallback {
        @Override
        public void startVerification(NativeConsoleActivity nativeConsoleActivity, HCaptchaVerifyParams params) {
            handler.post(new ActivityTask(new ValueDispatcher(this), 0, UUID.randomUUID().toString()));
        }

        @Override
        public void onValue(Object value) {
            result = value;
            notifyListeners();
        }

        @Override
        public void onCompleted(ApiError apiError) {
            error = apiError;
            reportError();
        }

        @Override
        public void onCaptchaClose() {
        }

        @Override
        public void onCaptchaError() {
        }

        @Override
        public void onCaptchaReady() {
        }

        @Override
        public void onCaptchaSuccess() {
        }
    }
}
