// Stands in for AndroidX's API 30 WindowInsetsControllerCompat. Mode 1 uses the window's insets
// controller; mode 0 (older devices) keeps the visibility flags.
package windowstyle;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import compat.WindowInsetsHelper;

public class WindowStyleApi30 extends WindowStyleApi26 {
    private final WindowInsetsController controller;

    public WindowStyleApi30(Window window, WindowInsetsHelper helper, int mode) {
        super(window, helper, mode);
        controller = mode == 1 ? window.getInsetsController() : null;
    }

    @Override
    public void hideBars() {
        if (controller == null) super.hideBars();
        else controller.hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void applyBarBehavior() {
        if (controller == null) super.applyBarBehavior();
        else controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
