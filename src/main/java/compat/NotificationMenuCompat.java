/*
 * Groups one-line static wrappers that apply a fixed setting to a Notification.Builder or pass a
 * value through to a MenuItem setter.
 */
package compat;

import android.app.Notification;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

/** Static wrappers for Notification.Builder and MenuItem setters. */
public abstract class NotificationMenuCompat {

	public static void setGroupAlertAll(Notification.Builder builder) {
		// GROUP_ALERT_ALL lets both the summary and the child notifications of a group play sound
		// and vibrate.
		builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
	}

	public static void clearShortcutId(Notification.Builder builder) {
		builder.setShortcutId(null);
	}

	public static void clearTimeout(Notification.Builder builder) {
		builder.setTimeoutAfter(0L);
	}

	public static void clearBadgeIcon(Notification.Builder builder) {
		builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
	}

	public static void clearSettingsText(Notification.Builder builder) {
		builder.setSettingsText(null);
	}

	/**
	 * This two-argument constructor exists from API 26 on; every notification built with it
	 * belongs to the channel qreveal_choices, which must be created before a notification is
	 * posted.
	 */
	public static Notification.Builder createChoiceNotificationBuilder(Context context) {
		return new Notification.Builder(context, "qreveal_choices");
	}

	public static void setContentDescription(MenuItem item, CharSequence description) {
		item.setContentDescription(description);
	}

	public static void setIconTintList(MenuItem item, ColorStateList tint) {
		item.setIconTintList(tint);
	}

	public static void setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
		item.setIconTintMode(tintMode);
	}

	/**
	 * The modifiers argument takes KeyEvent meta-state flags, and this overload needs API 26.
	 */
	public static void setAlphabeticShortcut(MenuItem item, char shortcut, int modifiers) {
		item.setAlphabeticShortcut(shortcut, modifiers);
	}

	public static void setNumericShortcut(MenuItem item, char shortcut, int modifiers) {
		item.setNumericShortcut(shortcut, modifiers);
	}

	public static void setTooltipText(MenuItem item, CharSequence tooltipText) {
		item.setTooltipText(tooltipText);
	}
}
