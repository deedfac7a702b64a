/*
 * Confirms removal of one numbered drawing by showing the activity's loading state and queuing an
 * IndexedTask with the drawing number on the activity's executor.
 */
package app.actions;

import android.content.DialogInterface;

import com.melvevo.app.DrawingManagerActivity;

import app.webbridge.IndexedTask;

/**
 * Dialog click listener that removes the given drawing in the background.
 */
public final class RemoveDrawingClickListener implements DialogInterface.OnClickListener {

    public final DrawingManagerActivity activity;

    public RemoveDrawingClickListener(DrawingManagerActivity activity, int drawingNumber) {
        this.activity = activity;
        this.drawingNumber = drawingNumber;
    }

    public final int drawingNumber;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DrawingManagerActivity self = this.activity;
        // Loading is shown before queuing, so the indicator is up before the background task can
        // finish.
        self.showLoading();
        self.executor.execute(new IndexedTask(self, this.drawingNumber, 1));
    }
}
