/*
 * Applies one boolean to a target chosen by mode. Modes 0 to 2 take a NativeWebBridge and set the
 * keep-screen-on window flag, the volume-key switch or the Bluetooth-key switch. Any other mode
 * takes a ForceActivity and ends a press.
 */
package app.actions;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import compat.HapticPatterns;

import com.melvevo.app.ForceActivity;

/**
 * Applies a flag to the web activity's window or settings, or finishes a force press.
 */
public final class UiUpdate implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    public UiUpdate(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                android.app.Activity act = ((NativeWebBridge) target).activity;
                if (flag) {
                    act.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    act.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            }
            case 1:
                ((NativeWebBridge) target).activity.volumeKeysEnabled = flag;
                break;
            case 2:
                ((NativeWebBridge) target).activity.bluetoothKeysEnabled = flag;
                break;
            default:
                ForceActivity force = (ForceActivity) target;
                // executing is cleared whether or not the press counted, so a failed press still
                // frees the activity for the next one.
                force.executing = false;
                if (flag) {
                    force.pressCount++;
                    force.countView.setText(String.valueOf(force.pressCount));
                    Vibrator vibrator = (Vibrator) force.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // Effect-based vibration needs API 26, so older devices get a plain 70 ms
                        // buzz; devices without a vibrator get none.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(HapticPatterns.createTapEffect());
                        } else {
                            vibrator.vibrate(70L);
                        }
                    }
                }
                break;
        }
    }
}
