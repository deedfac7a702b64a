/*
 * Handles a click for one numbered drawing. Action 0 builds a drawing dialog around a new
 * DrawingCanvasView with a Clear button. Any other action asks for confirmation before removing
 * that drawing. Saving and removal pass to DialogShowListener and RemoveDrawingClickListener,
 * which get the same activity and drawing number.
 */
package app.actions;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevo.app.DrawingManagerActivity;

/**
 * Single-type view click listener for {@link #onClick(View)}. Branches on the action code
 * for multiple operations.
 */
public final class DrawingDialogClickListener implements View.OnClickListener {

    public final int action;
    public final DrawingManagerActivity activity;

    public DrawingDialogClickListener(DrawingManagerActivity activity, int drawingNumber, int action) {
        this.action = action;
        this.activity = activity;
        this.drawingNumber = drawingNumber;
    }

    public final int drawingNumber;

    @Override
    public final void onClick(View view) {
        int number = this.drawingNumber;
        DrawingManagerActivity self = this.activity;
        switch (this.action) {
            case 0:
                // A new canvas is built on each click, so every dialog opens on a blank white
                // bitmap.
                DrawingCanvasView drawingCanvasView = new DrawingCanvasView(self);
                LinearLayout linearLayout = new LinearLayout(self);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(self.dp(16), 0, self.dp(16), 0);
                TextView textView = self.createText("Draw " + number + " below. Use Clear to start again.", 14, Color.DKGRAY, false);
                linearLayout.addView(textView, self.createSpacedParams(0, 8));
                // The canvas fills the width at a fixed 300 dp height, so its 900 by 600 bitmap is
                // stretched to whatever shape the dialog gives.
                linearLayout.addView(drawingCanvasView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, self.dp(300)));
                Button button = new Button(self);
                button.setText("Clear");
                button.setAllCaps(false);
                button.setOnClickListener(new DispatchClickListener(1, drawingCanvasView));
                linearLayout.addView(button);
                // Save starts with a null listener, and DialogShowListener attaches the real
                // handler once shown, so the show listener must be set before show() below.
                AlertDialog alertDialogCreate = new AlertDialog.Builder(self).setTitle("Draw number " + number).setView(linearLayout).setNegativeButton("Cancel", null).setPositiveButton("Save", null).create();
                alertDialogCreate.setOnShowListener(new DialogShowListener(self, alertDialogCreate, number, drawingCanvasView));
                alertDialogCreate.show();

                return;
            default:
                // Only the Remove button queues the removal; Cancel just dismisses the dialog.
                new AlertDialog.Builder(self).setTitle("Remove drawing " + number + "?").setNegativeButton("Cancel", null).setPositiveButton("Remove", new RemoveDrawingClickListener(self, number)).show();

        }
    }
}
