// Stands in for AndroidX's EdgeToEdge/WindowCompat: lets the content draw under the system bars.
package edge;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class EdgeToEdgeHelper {

    public static void enableEdgeToEdge(Window window) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        // Always transparent; AndroidX EdgeToEdge can apply a navigation scrim and icon
        // appearance.
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
