// Stands in for AndroidX NotificationCompat's API 24 builder step.
package support;

import android.app.Notification;

public final class BuilderExtenderCompat {

    public static void extend(Notification.Builder builder) {
        builder.setRemoteInputHistory((CharSequence[]) null);
    }
}
