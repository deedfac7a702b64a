/*
 * Saves the canvas of the drawing dialog for one numbered slot. It closes the dialog, encodes the
 * canvas bitmap in memory, shows loading and hands the bytes to DrawingSaveTask action 1 on the
 * executor.
 */
package app.actions;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;

import com.melvevo.app.DrawingManagerActivity;

import drawing.DrawingSaveTask;

import java.io.ByteArrayOutputStream;

public final class SaveDrawingClickListener implements View.OnClickListener {
    public final DrawingManagerActivity activity;
    public final AlertDialog dialog;
    public final int drawingNumber;
    public final DrawingCanvasView drawingView;

    public SaveDrawingClickListener(DrawingManagerActivity activity, AlertDialog dialog, int drawingNumber, DrawingCanvasView drawingView) {
        this.activity = activity;
        this.dialog = dialog;
        this.drawingNumber = drawingNumber;
        this.drawingView = drawingView;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        // The drawing is sent as a lossless PNG.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so 100 does not change the bytes; the whole encoded
        // image is held in memory before the task starts.
        drawingView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        final byte[] pngData = output.toByteArray();

        activity.showLoading();
        activity.executor.execute(new DrawingSaveTask(activity, drawingNumber, pngData, 1));
    }
}
