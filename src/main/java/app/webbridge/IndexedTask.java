package app.webbridge;

import com.melvevo.app.DrawingManagerActivity;

import org.json.JSONObject;

/**
 * Like ActivityTask, but carries an int instead of a payload object. The constructor order is
 * (target, index, kind).
 */
public final class IndexedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int index;

    public IndexedTask(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.index = i;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        int i = this.index;
        switch (this.kind) {
            // kind 0: index is used as the error code, with no message.
            case 0:
                ValueDispatcher valueDispatcher = (ValueDispatcher) obj;
                valueDispatcher.getClass();
                ApiError apiError = new ApiError(i, null);
                valueDispatcher.callback.onCompleted(apiError);
                return;
            default:
                int i2 = DrawingManagerActivity.ACCENT_COLOR;
                // Other kinds: index is a position in drawingCache. An out-of-range index or a
                // missing "id" lands in the failure branch (DrawingTask 1). On success,
                // DrawingTask 0 runs on the executor.
                DrawingManagerActivity drawingManagerActivity = (DrawingManagerActivity) obj;
                drawingManagerActivity.getClass();
                try {
                    drawingManagerActivity.request("DELETE", drawingManagerActivity.supabaseUrl + "/rest/v1/drawings?id=eq." + ((JSONObject) drawingManagerActivity.drawingCache.get(i)).getString("id"), null);
                    app.actions.DrawingTask drawingTask = new app.actions.DrawingTask(drawingManagerActivity, 0);
                    drawingManagerActivity.executor.execute(drawingTask);
                    return;
                } catch (Exception e) {
                    drawingManagerActivity.runOnUiThread(new app.actions.DrawingTask(drawingManagerActivity, 1));
                    return;
                }
        }
    }
}
