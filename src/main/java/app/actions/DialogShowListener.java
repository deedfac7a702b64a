package app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melvevo.app.DrawingManagerActivity;

/**
 * Dialog show listener. Registers the appropriate positive button click handler once the
 * dialog becomes visible.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final DrawingManagerActivity activity;
    public final AlertDialog dialog;
    public final int drawingNumber;
    public final DrawingCanvasView canvas;

    public DialogShowListener(DrawingManagerActivity activity, AlertDialog dialog, int drawingNumber,
                              DrawingCanvasView canvas) {
        this.activity = activity;
        this.dialog = dialog;
        this.drawingNumber = drawingNumber;
        this.canvas = canvas;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DrawingManagerActivity self = this.activity;
        // The positive button exists only once the dialog is showing. A plain View listener
        // replaces the dialog's auto-dismiss, so closing is left to SaveDrawingClickListener.
        View button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new SaveDrawingClickListener(self, this.dialog, this.drawingNumber, this.canvas));
    }
}
