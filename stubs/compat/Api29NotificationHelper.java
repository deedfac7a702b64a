// Stands in for AndroidX NotificationCompat's API 29 builder steps.
package compat;

import android.app.Notification;

public final class Api29NotificationHelper {

    public static void setNotificationAlert(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void clearNotificationStyle(Notification.Builder builder) {
        // Fixed null; NotificationCompat passes converted bubble metadata.
        builder.setBubbleMetadata(null);
    }
}
