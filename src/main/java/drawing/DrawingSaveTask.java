package drawing;

import com.melvevo.app.DrawingManagerActivity;

import org.json.JSONObject;

import app.actions.DrawingTask;

/**
 * Runs on the activity's executor: uploads the PNG under the user's folder, then inserts the
 * drawing row for this number or updates the cached one. Kind 1 is the only kind callers use.
 */
public final class DrawingSaveTask implements Runnable {
    public final DrawingManagerActivity activity;
    public final int number;
    public final byte[] png;

    public DrawingSaveTask(DrawingManagerActivity activity, int number, byte[] png, int kind) {
        this.activity = activity;
        this.number = number;
        this.png = png;
    }

    @Override
    public void run() {
        try {
            String path = activity.userId + "/" + number + ".png";
            activity.uploadImage(path, png);
            JSONObject row = new JSONObject().put("image_url", activity.supabaseUrl + "/storage/v1/object/public/uploads/" + path);
            JSONObject cached = (JSONObject) activity.drawingCache.get(number);
            if (cached == null) {
                activity.request("POST", activity.supabaseUrl + "/rest/v1/drawings", row.put("user_id", activity.userId).put("number", number));
            } else {
                activity.request("PATCH", activity.supabaseUrl + "/rest/v1/drawings?id=eq." + cached.getString("id"), row);
            }
            new DrawingTask(activity, 0).run();
        } catch (Exception saveError) {
            activity.runOnUiThread(new DrawingTask(activity, 2));
        }
    }
}
