/*
 * Writes a spectator routine to the REST table on the executor thread, then queues a reload of the
 * routine list. The five dialog values form the body. A null existingRoutine makes the request a
 * POST that creates a row; otherwise it is a PATCH on the row whose id matches. Any exception
 * thrown while building or sending posts SpectatorRoutineLoadTask action 1 to the UI thread
 * instead of reloading.
 */
package app.actions;

import com.melvevo.app.SpectatorRoutineManagerActivity;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveRoutineTask implements Runnable {
    public final SpectatorRoutineManagerActivity activity;
    public final String name, title, description, coverImage;
    public final JSONArray items;
    public final JSONObject existingRoutine;

    public SaveRoutineTask(SpectatorRoutineManagerActivity activity,
                           String name, String title, String description, String coverImage,
                           JSONArray items, JSONObject existingRoutine) {
        this.activity = activity;
        this.name = name;
        this.title = title;
        this.description = description;
        this.coverImage = coverImage;
        this.items = items;
        this.existingRoutine = existingRoutine;
    }

    @Override
    public void run() {
        try {
            JSONObject payload = new JSONObject()
                    .put("internal_name", name)
                    .put("title", title)
                    .put("description", description)
                    .put("cover_image", coverImage)
                    .put("items", items);

            // For the code, a UUID starting 3f2a9c1b-... gives "#3F2A9C"; hyphens are removed
            // before cutting, so the six characters are hex digits.
            if (existingRoutine == null) {
                // A new routine gets its owner, an active state and a random six-character code.
                payload.put("user_id", activity.userId)
                        .put("is_active", true)
                        .put("theme", "")
                        .put("routine_code", "#" + UUID.randomUUID().toString().replace("-", "")
                                .substring(0, 6).toUpperCase());

                activity.sendRequest("POST",
                        activity.supabaseUrl + "/rest/v1/spectator_routines", payload);
            } else {
                // getString throws JSONException if the routine has no id, which sends control to
                // the catch.
                activity.sendRequest("PATCH",
                        activity.supabaseUrl + "/rest/v1/spectator_routines?id=eq."
                                + existingRoutine.getString("id"), payload);
            }
            activity.executor.execute(new SpectatorRoutineLoadTask(activity, 0));
        } catch (Exception caught) {
            activity.runOnUiThread(new SpectatorRoutineLoadTask(activity, 1));
        }
    }
}
