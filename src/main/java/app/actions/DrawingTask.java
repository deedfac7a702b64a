/*
 * Loads a user's numbered drawings and builds the drawing manager screen from them. Action 0 runs
 * off the UI thread: it fetches the rows, refills the activity's drawingCache keyed by number,
 * then posts action 3 to build the screen or action 4 to show a load error. Action 3 rebuilds the
 * whole content view from the cache, one row for each slot from 1 to 12, with buttons wired to
 * DrawingDialogClickListener. Actions 1 and 2 only show remove and save errors.
 */
package app.actions;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melvevo.app.DrawingManagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DrawingTask implements Runnable {
    public final int action;
    public final DrawingManagerActivity activity;

    public DrawingTask(DrawingManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                // Loads the saved drawings and indexes them by their number.
                try {
                    final JSONArray drawings = activity.request("GET", activity.supabaseUrl
                            + "/rest/v1/drawings?select=id%2Cnumber%2Cimage_url&user_id=eq."
                            + activity.userId, null).array;
                    // Clearing before refilling drops entries left from an earlier load; the cache
                    // is later read on the UI thread by action 3.
                    activity.drawingCache.clear();
                    for (int index = 0; index < drawings.length(); index++) {
                        final JSONObject drawing = drawings.getJSONObject(index);
                        // optInt gives 0 when number is missing or not numeric, so such rows land
                        // under key 0, which the 1 to 12 loop never reads; if two rows share a
                        // number, the later row wins.
                        activity.drawingCache.put(drawing.optInt("number"), drawing);
                    }
                    // Posted rather than run here because action 3 creates and attaches views,
                    // which Android allows only on the UI thread.
                    activity.runOnUiThread(new DrawingTask(activity, 3));
                } catch (final Exception loadError) {
                    activity.runOnUiThread(new DrawingTask(activity, 4));
                }

                break;
            }
            case 1: {
                activity.showError("Could not remove drawing.");

                break;
            }
            case 2: {
                activity.showError("Could not save drawing.");

                break;
            }
            case 3: {
                // A fresh root is built every time, so each load replaces the previous screen
                // instead of adding to it.
                final ViewGroup root = activity.createRootLayout();
                final LinearLayout header = new LinearLayout(activity);
                header.setGravity(Gravity.CENTER_VERTICAL);
                // Width 0 with weight 1 lets the title take all the space left beside the Done
                // button.
                header.addView(activity.createText("Number drawings", 28, Color.WHITE, true),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                final Button backButton = activity.createButton("Done");
                backButton.setOnClickListener(new DispatchClickListener(0, activity));
                header.addView(backButton);
                root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                root.addView(activity.createText("Tap a number to draw it with your finger. These images are shared with your routines.", 14, Color.LTGRAY, false),
                        activity.createSpacedParams(10, 16));
                final ScrollView scrollView = new ScrollView(activity);
                // Kept on the activity instead of a local variable; the scroll view wraps it so
                // all twelve rows can scroll.
                activity.contentLayout = new LinearLayout(activity);
                activity.contentLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(activity.contentLayout);
                // One row per drawing slot, numbered 1 to 12.
                for (int number = 1; number <= 12; number++) {
                    // Looks up the same int number used as the key in action 0; null means the
                    // slot is empty, which sets the row text, the Draw label and the missing Clear
                    // button.
                    final JSONObject drawingItem = (JSONObject) activity.drawingCache.get(number);
                    final LinearLayout row = new LinearLayout(activity);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(activity.dp(16), activity.dp(8), activity.dp(8), activity.dp(8));
                    final GradientDrawable rowBg = new GradientDrawable();
                    rowBg.setColor(Color.rgb(31, 31, 31));
                    rowBg.setCornerRadius(activity.dp(10));
                    row.setBackground(rowBg);
                    row.addView(activity.createText(String.valueOf(number), 22, DrawingManagerActivity.ACCENT_COLOR, true),
                            new LinearLayout.LayoutParams(activity.dp(44), LinearLayout.LayoutParams.WRAP_CONTENT));
                    row.addView(activity.createText(drawingItem == null ? "No drawing" : "Saved drawing", 15,
                            drawingItem == null ? Color.LTGRAY : Color.WHITE, false),
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    final Button editButton = activity.createButton(drawingItem == null ? "Draw" : "Edit");
                    editButton.setTextColor(DrawingManagerActivity.ACCENT_COLOR);
                    // The slot number goes to both buttons: action 0 for Draw or Edit, and action
                    // 1 for Clear below.
                    editButton.setOnClickListener(new DrawingDialogClickListener(activity, number, 0));
                    row.addView(editButton);
                    if (drawingItem != null) {
                        final Button clearButton = activity.createButton("Clear");
                        clearButton.setTextColor(Color.rgb(255, 140, 140));
                        clearButton.setOnClickListener(new DrawingDialogClickListener(activity, number, 1));
                        row.addView(clearButton);
                    }
                    activity.contentLayout.addView(row, activity.createSpacedParams(0, 10));
                }
                // Height 0 with weight 1 makes the list fill whatever space the header and hint
                // leave.
                root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                activity.setContentView(root);

                break;
            }
            default: {
                // Reached by action 4 and by any other unlisted value.
                activity.showError("Could not load drawings.");

                break;
            }
        }
    }
}
