/*
 * Freehand drawing surface that paints onto a fixed 900 by 600 off-screen bitmap and stretches
 * that bitmap over the view on each draw. Touches are scaled into bitmap coordinates. A press
 * records the start point, and each move draws a round-capped line from the last point.
 */
package app.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Inner drawing canvas for capturing freehand input.
 */
public final class DrawingCanvasView extends View {

    public final Paint paint;
    public final Bitmap bitmap;
    public final Canvas canvas;
    public float lastX;
    public float lastY;

    public DrawingCanvasView(Context context) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap size does not follow the view, so the 14-pixel stroke is in bitmap pixels and
        // looks thinner or thicker as the view scales.
        this.bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        this.paint.setColor(Color.WHITE);
        this.canvas.drawPaint(this.paint);
        this.paint.setColor(Color.rgb(17, 17, 17));
        this.paint.setStrokeWidth(14.0f);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // map view coordinates onto the fixed-size bitmap
        float x = (motionEvent.getX() * this.bitmap.getWidth()) / Math.max(1, getWidth());
        // Math.max(1, ...) guards a zero size before layout; y=150 in a 300-high view maps to
        // 150*600/300 = 300.
        float y = (motionEvent.getY() * this.bitmap.getHeight()) / Math.max(1, getHeight());
        // 0 is ACTION_DOWN and 2 is ACTION_MOVE; every other action is consumed without drawing.
        if (motionEvent.getAction() == 0) {
            this.lastX = x;
            this.lastY = y;
            return true;
        } else if (motionEvent.getAction() == 2) {
            this.canvas.drawLine(this.lastX, this.lastY, x, y, this.paint);
            this.lastX = x;
            this.lastY = y;
            invalidate();
            return true;
        } else {
            return true;
        }
    }
}
