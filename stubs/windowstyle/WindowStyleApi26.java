// Stands in for AndroidX's pre-API-30 WindowInsetsControllerCompat: system UI visibility flags.
package windowstyle;

import android.view.View;
import android.view.Window;

import compat.WindowInsetsHelper;
import edge.SystemBarsController;

public class WindowStyleApi26 implements SystemBarsController {
    private final View view;

    public WindowStyleApi26(Window window, WindowInsetsHelper helper, int mode) {
        view = (View) helper.target;
    }

    @Override
    public void hideBars() {
        addFlags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /** Bars swiped in show only for a moment. */
    @Override
    public void applyBarBehavior() {
        addFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void addFlags(int flags) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }
}
