/*
 * Handles clicks on the routine-area navigation buttons. Kinds 0–2 post a ScreenBuilderTask to
 * mainHandler to draw the routines list (3), settings (2) or instructions (0) page. Kinds 3–5,
 * used by those pages' back buttons, call activity.showRoutines. The same routines array goes to
 * every page.
 */
package app.actions;

import android.view.View;

import com.melvevo.app.NativeConsoleActivity;

import org.json.JSONArray;

public final class RoutineNavListener implements View.OnClickListener {
    public final int kind;
    public final NativeConsoleActivity activity;
    public final JSONArray routines;

    public RoutineNavListener(NativeConsoleActivity activity, JSONArray routines, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.routines = routines;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        JSONArray routines = this.routines;
        NativeConsoleActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.mainHandler.post(new ScreenBuilderTask(activity, routines, 3));
                return;
            case 1:
                activity.mainHandler.post(new ScreenBuilderTask(activity, routines, 2));
                return;
            case 2:
                activity.mainHandler.post(new ScreenBuilderTask(activity, routines, 0));
                return;
            case 3:
                activity.showRoutines(routines);
                return;
            case 4:
                activity.showRoutines(routines);
                return;
            default:
                activity.showRoutines(routines);
                return;
        }
    }
}
