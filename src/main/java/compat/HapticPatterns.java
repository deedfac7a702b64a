package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;
import android.webkit.WebSettings;

/** API 26 calls; callers check the SDK level first. */
public final class HapticPatterns {

	public static void configureWebSettings(WebSettings settings) {
		settings.setSafeBrowsingEnabled(true);
	}

	/** The channel NotificationMenuCompat.createChoiceNotificationBuilder posts to. */
	public static NotificationChannel createChannel() {
		return new NotificationChannel("qreveal_choices", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
	}

	/** Plays the timings once (no repeat). */
	public static VibrationEffect createWaveform(long[] timings) {
		return VibrationEffect.createWaveform(timings, -1);
	}

	/** A 70 ms tap, as the pre-26 branch of UiUpdate vibrates. */
	public static VibrationEffect createTapEffect() {
		return VibrationEffect.createOneShot(70L, VibrationEffect.DEFAULT_AMPLITUDE);
	}
}
