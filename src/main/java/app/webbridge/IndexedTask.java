/*
 * Runs one of two actions keyed by an index, chosen by kind. Kind 0 reports a completion error
 * whose code is the index and whose message is null. Any other kind deletes the drawing stored at
 * that index of the activity's cache by its id, then reloads the list or reports the failure.
 */
package app.webbridge;

import com.melvevo.app.DrawingManagerActivity;

import org.json.JSONObject;

public final class IndexedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int index;

    public IndexedTask(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ValueDispatcher valueDispatcher = (ValueDispatcher) this.target;
                valueDispatcher.callback.onCompleted(new ApiError(this.index, null));
                return;
            default:
                DrawingManagerActivity drawingManagerActivity = (DrawingManagerActivity) this.target;
                // The index refers to drawingCache as it stands when the task runs. getString
                // throws when that entry has no id, and any failure runs DrawingTask kind 1 on the
                // UI thread. A successful DELETE reloads through DrawingTask kind 0 on the
                // executor.
                try {
                    drawingManagerActivity.request("DELETE", drawingManagerActivity.supabaseUrl + "/rest/v1/drawings?id=eq." + ((JSONObject) drawingManagerActivity.drawingCache.get(this.index)).getString("id"), null);
                    drawingManagerActivity.executor.execute(new app.actions.DrawingTask(drawingManagerActivity, 0));
                    return;
                } catch (Exception e) {
                    drawingManagerActivity.runOnUiThread(new app.actions.DrawingTask(drawingManagerActivity, 1));
                    return;
                }
        }
    }
}
