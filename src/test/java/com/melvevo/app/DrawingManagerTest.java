/*
 * Robolectric tests for DrawingManagerActivity's twelve numbered slots, run with native graphics
 * so bitmaps hold real pixels. Strokes are drawn on the dialog's canvas by synthetic touches and
 * saved. The test then reads back the server's row in "drawings" and decodes the uploaded PNG from
 * its object store to check pixel colours. Failures are forced with a bad access token and
 * followed by retries after the real token is restored.
 */
package com.melvevo.app;

import static com.melvevo.app.RoutineManagerTest.contrast;
import static com.melvevo.app.RoutineManagerTest.dialog;
import static com.melvevo.app.RoutineManagerTest.field;
import static com.melvevo.app.RoutineManagerTest.message;
import static com.melvevo.app.RoutineManagerTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.actions.DrawingCanvasView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingManagerTest extends AppTestBase {

    private DrawingManagerActivity open(Intent intent) {
        DrawingManagerActivity activity = Robolectric.buildActivity(DrawingManagerActivity.class, intent).setup().get();
        awaitText(activity, "Number drawings");
        return activity;
    }

    /** Text view c of slot n: 1 status, 2 Draw/Edit, 3 Clear. */
    private static TextView slot(DrawingManagerActivity activity, int n, int c) {
        // Slot n is child n-1 of contentLayout. Child 0 is its number label, as the "12" check
        // shows. getChildAt returns null past the last child, as with an empty slot's missing
        // Clear.
        return (TextView) ((ViewGroup) activity.contentLayout.getChildAt(n - 1)).getChildAt(c);
    }

    /** A horizontal stroke across the canvas at height y (view coordinates, canvas laid out 900x600). */
    private static void stroke(DrawingCanvasView canvas, float y) {
        // Every event uses time t. Laying out at 900x600 here keeps the coordinates inside the
        // view.
        long t = SystemClock.uptimeMillis();
        canvas.layout(0, 0, 900, 600);
        // The down at x 100, move to x 800 and up draw one straight line at height y, so pixel
        // (450, y) lies on it.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 800, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 800, y, 0));
    }

    /**
     * Returns the first row with that number, or null.
     */
    private JSONObject drawing(int number) throws Exception {
        for (int i = 0; i < server.rows("drawings").length(); i++) {
            if (server.rows("drawings").getJSONObject(i).getInt("number") == number) return server.rows("drawings").getJSONObject(i);
        }
        return null;
    }

    private Bitmap image(JSONObject row) {
        String url = row.optString("image_url");
        // The object key is what follows "/uploads/", 9 characters; for
        // ".../public/uploads/U/7.png" it is "U/7.png".
        byte[] png = server.object(url.substring(url.indexOf("/uploads/") + 9));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void drawClearAndSaveUploadsThePngAndSavesTheRow() throws Exception {
        server.addUser("ann@example.com", "Passw0rd", "ann");
        DrawingManagerActivity activity = open(sessionIntent(DrawingManagerActivity.class, "ann@example.com"));
        assertEquals(12, activity.contentLayout.getChildCount());
        assertEquals("12", slot(activity, 12, 0).getText().toString());
        assertEquals("No drawing", slot(activity, 7, 1).getText().toString());
        slot(activity, 7, 2).performClick();
        AlertDialog dialog = dialog();
        DrawingCanvasView canvas = field(dialog, DrawingCanvasView.class, null);
        // The label at the top of the canvas's parent must stand out from the dialog by more than
        // 0.5 as measured by contrast.
        assertTrue(contrast(dialog, (TextView) ((ViewGroup) canvas.getParent()).getChildAt(0)) > 0.5f);
        stroke(canvas, 100);
        // Strokes are painted in rgb(17, 17, 17) on a white background.
        assertEquals(Color.rgb(17, 17, 17), canvas.bitmap.getPixel(450, 100));
        // Clear lives in the dialog's window, not the activity's, so the dialog's tree is
        // searched.
        for (android.view.View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof TextView && "Clear".contentEquals(((TextView) view).getText())) view.performClick();
        }
        assertEquals(Color.WHITE, canvas.bitmap.getPixel(450, 100));
        stroke(canvas, 400);
        // Only the second stroke, at y 400, survives Clear, so the PNG must be white at 100 and
        // dark at 400.
        save(dialog);

        // Upload and row write are asynchronous, so the status text is polled.
        await(() -> "Saved drawing".contentEquals(slot(activity, 7, 1).getText()));
        assertEquals("Edit", slot(activity, 7, 2).getText().toString());
        assertEquals("Clear", slot(activity, 7, 3).getText().toString());
        JSONObject row = drawing(7);
        assertEquals(activity.userId, row.getString("user_id"));
        assertEquals(server.baseUrl() + "/storage/v1/object/public/uploads/" + activity.userId + "/7.png", row.getString("image_url"));
        Bitmap png = image(row);
        // The uploaded image keeps the 900-pixel width the canvas was laid out with.
        assertEquals(900, png.getWidth());
        assertEquals(Color.WHITE, png.getPixel(450, 100));
        assertEquals(Color.rgb(17, 17, 17), png.getPixel(450, 400));
    }

    @Test
    public void editReplacesTheImageAndClearRemovesTheRow() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        // A preexisting row makes slot 3 start as "Saved drawing"; its "old" URL shows whether it
        // gets replaced.
        server.insert("drawings", new JSONObject().put("user_id", userId).put("number", 3).put("image_url", "old"));
        DrawingManagerActivity activity = open(sessionIntent(DrawingManagerActivity.class, "ann@example.com"));
        assertEquals("Saved drawing", slot(activity, 3, 1).getText().toString());
        // The second save overwrites the object that the first one uploaded.
        for (int y : new int[] {300, 100}) {
            slot(activity, 3, 2).performClick();
            AlertDialog dialog = dialog();
            stroke(field(dialog, DrawingCanvasView.class, null), y);
            ViewGroup before = activity.contentLayout;
            save(dialog);
            // A save rebuilds contentLayout, so a new instance signals that the reload after it
            // has run.
            await(() -> activity.contentLayout != before);
            JSONObject row = drawing(3);
            // The count stays at one, so a repeat save updates the row rather than adding one, and
            // the URL stays the fixed user and number path.
            assertEquals(1, server.rows("drawings").length());
            assertEquals(server.baseUrl() + "/storage/v1/object/public/uploads/" + userId + "/3.png", row.getString("image_url"));
            assertEquals(Color.rgb(17, 17, 17), image(row).getPixel(450, y));
        }

        slot(activity, 3, 3).performClick();
        AlertDialog confirm = dialog();
        save(confirm);
        await(() -> "No drawing".contentEquals(slot(activity, 3, 1).getText()));
        assertEquals(0, server.rows("drawings").length());
        // An empty slot has no Clear child, so getChildAt returns null.
        assertNull(slot(activity, 3, 3));
        click(activity, "Done");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failuresShowTheirMessageAndOkReloads() throws Exception {
        String userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        server.insert("drawings", new JSONObject().put("user_id", userId).put("number", 3).put("image_url", "old"));
        Intent intent = sessionIntent(DrawingManagerActivity.class, "ann@example.com");
        String token = intent.getStringExtra("accessToken");
        // The bad token makes the first load fail; the real token is then restored before save
        // retries it.
        DrawingManagerActivity activity = Robolectric.buildActivity(DrawingManagerActivity.class, intent.putExtra("accessToken", "bad")).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Could not load drawings.", message(dialog()));
        activity.accessToken = token;
        save(dialog());
        awaitText(activity, "Saved drawing");

        activity.accessToken = "bad";
        // Draw on empty slot 5 opens the canvas dialog; saving it blank with a bad token fails.
        slot(activity, 5, 2).performClick();
        save(dialog());
        await(() -> message(dialog()).equals("Could not save drawing."));
        activity.accessToken = token;
        // save on this error dialog reloads the list rather than repeating the upload, as the
        // unchanged row count below shows.
        save(dialog());
        awaitText(activity, "Saved drawing");
        activity.accessToken = "bad";
        slot(activity, 3, 3).performClick();
        save(dialog());
        await(() -> message(dialog()).equals("Could not remove drawing."));
        // Neither the failed save of slot 5 nor the failed removal of slot 3 changed the stored
        // row.
        assertEquals(1, server.rows("drawings").length());
        assertEquals("old", server.rows("drawings").getJSONObject(0).getString("image_url"));
    }
}
