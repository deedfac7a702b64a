/*
 * Dispatches console screen clicks by action code against a NativeConsoleActivity. Code 0 returns
 * to the error screen. Code 4 does the same after deleting the stored session. Code 1 starts an
 * hCaptcha verification and sets up the controller first if it has no callback. Code 3 opens
 * account settings with the current config and session, while code 2 and any other code open the
 * routine manager.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.hcaptcha.sdk.HCaptchaConfig;
import com.hcaptcha.sdk.HCaptchaVerifyParams;
import com.melvevo.app.AccountSettingsActivity;
import com.melvevo.app.NativeConsoleActivity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.tracking.LockedList;
import app.webbridge.ApiError;
import app.webbridge.CaptchaController;
import app.webbridge.CaptchaParamsBuilder;
import webbridge.CaptchaConfigBuilder;
import platform.AppInfoFlags;

/**
 * Single-type view click listener for {@link #onClick(View)}. Branches on the action code
 * for multiple operations.
 */
public final class NativeConsoleClickListener implements View.OnClickListener {

    public final int action;
    public final NativeConsoleActivity activity;

    public NativeConsoleClickListener(NativeConsoleActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NativeConsoleActivity self = this.activity;
        switch (this.action) {
            case 0:
                self.showErrorMessage(null);

                return;
            case 1:
                CaptchaController captchaController = self.captchaController;
                // Setup runs only while no callback exists. The site key comes from the app's
                // manifest meta-data, using the flags-object overload of getApplicationInfo on API
                // 33 and later and the int-flag overload before.
                if (captchaController.callback == null) {
                    String siteKey;
                    try {
                        siteKey = (Build.VERSION.SDK_INT >= 33 ? captchaController.activity
                                .getPackageManager().getApplicationInfo(
                                captchaController.activity.getPackageName(),
                                AppInfoFlags.metaDataFlags()) :
                                captchaController.activity.getPackageManager().getApplicationInfo(
                                        captchaController.activity.getPackageName(),
                                        PackageManager.GET_META_DATA)).metaData.getString(
                                "com.hcaptcha.sdk.site-key");
                    } catch (PackageManager.NameNotFoundException e) {
                        // A lookup failure is not recovered here; it leaves the click as an
                        // unchecked exception.
                        throw new IllegalStateException(e);
                    }
                    if (siteKey == null) {
                        throw new IllegalStateException("The site-key is missing. You can pass " +
                                "it by adding com.hcaptcha.sdk.site-key as meta-data to " +
                                "AndroidManifest.xml or as an argument for setup/" +
                                "verifyWithHCaptcha methods.");
                    }
                    CaptchaConfigBuilder hCaptchaConfigBuilder = HCaptchaConfig.builder();
                    hCaptchaConfigBuilder.siteKey = siteKey;
                    // The null check is repeated after configure. If callback is still null, the
                    // click reports an error instead of verifying.
                    captchaController.configure(hCaptchaConfigBuilder.build());
                }

                // Handler callbacks and messages queued by an earlier attempt are cleared before
                // each new one, so none of them runs after this attempt starts.
                captchaController.handler.removeCallbacksAndMessages(null);
                if (captchaController.callback == null) {
                    captchaController.error = new ApiError(12, null);
                    captchaController.reportError();
                } else {
                    HCaptchaVerifyParams hCaptchaVerifyParams = null;
                    LockedList lockedList = captchaController.lockedList;
                    if (lockedList != null) {
                        ReentrantReadWriteLock lock = lockedList.lock;
                        // The items are copied under the write lock for a consistent snapshot.
                        // Verification then uses the copy without holding the lock.
                        lock.writeLock().lock();
                        ArrayList arrayList;
                        try {
                            arrayList = new ArrayList<>(lockedList.items);
                        } finally {
                            lock.writeLock().unlock();
                        }
                        // With no recorded items the params stay null, and verification starts
                        // without a user journey.
                        if (!arrayList.isEmpty()) {
                            CaptchaParamsBuilder userJourneyConfig = HCaptchaVerifyParams.builder();
                            userJourneyConfig.userJourney = arrayList;
                            // Only the journey list is set on the builder. Phone prefix, phone
                            // number and rqdata pass through with whatever values the builder
                            // holds.
                            hCaptchaVerifyParams = new HCaptchaVerifyParams(userJourneyConfig.phonePrefix, userJourneyConfig.phoneNumber, userJourneyConfig.rqdata, arrayList);
                        }
                    }
                    captchaController.callback.startVerification(captchaController.activity, hCaptchaVerifyParams);
                }

                return;
            case 2:
                self.openRoutineManager();

                return;
            case 3:
                Intent intent = new Intent(self, AccountSettingsActivity.class);
                // These extras read supabaseConfig and session without null checks, so both must
                // be loaded before this action runs.
                intent.putExtra("supabaseUrl", self.supabaseConfig.first);
                intent.putExtra("anonKey", self.supabaseConfig.second);
                intent.putExtra("accessToken", self.session.first);
                intent.putExtra("userId", self.session.third);
                self.startActivity(intent);

                return;
            case 4:
                // The stored ciphertext entry is removed from preferences and the in-memory
                // session is dropped before the screen resets.
                self.getSharedPreferences("qreveal_native_session", Context.MODE_PRIVATE).edit().remove("ciphertext").apply();
                self.session = null;
                self.showErrorMessage(null);

                return;
            default:
                self.openRoutineManager();

        }
    }
}
