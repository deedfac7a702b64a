/*
 * Runs one of three actions chosen by a numeric code on an untyped target. Code 0 finishes the
 * target activity, code 1 wipes a drawing canvas to white, and any other code runs the target as a
 * Runnable. The target must match the type its code expects, or the click throws
 * ClassCastException.
 */
package app.actions;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.melvevo.app.DrawingManagerActivity;

/**
 * View click listener that, depending on the code, finishes the drawing manager, clears a
 * drawing canvas or runs a wrapped {@link Runnable}.
 */
public final class DispatchClickListener implements View.OnClickListener {

    public final int code;
    public final Object target;

    public DispatchClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        final Object self = this.target;
        switch (this.code) {
            case 0:
                ((DrawingManagerActivity) self).finish();

                return;
            case 1:
                DrawingCanvasView canvasView = (DrawingCanvasView) self;
                Paint paint = canvasView.paint;
                // The shared paint is switched to white fill to cover the whole bitmap, then
                // restored to near-black STROKE so later touch strokes draw as before.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvasView.canvas.drawPaint(paint);
                paint.setColor(Color.rgb(17, 17, 17));
                paint.setStyle(Paint.Style.STROKE);
                canvasView.invalidate();

                return;
            default:
                ((Runnable) self).run();
        }
    }
}
