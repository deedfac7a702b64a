// Stands in for AndroidX's API 35 WindowInsetsControllerCompat; hiding works as on API 30.
package windowstyle;

import android.view.Window;

import compat.WindowInsetsHelper;

public final class WindowStyleApi35 extends WindowStyleApi30 {

    public WindowStyleApi35(Window window, WindowInsetsHelper helper, int mode) {
        super(window, helper, mode);
    }
}
