package app.webbridge;

import android.view.MotionEvent;
import android.view.View;

/**
 * Kind 1 (the only kind callers use): ForceActivity's black screen, which consumes every touch.
 */
public final class TouchListener implements View.OnTouchListener {
    public TouchListener(int kind, Object target) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
