/*
 * Handles two buttons of the spectator routine manager: action 0 closes the activity, and any
 * other value opens the routine dialog with no routine, whereas RoutineItemClickListener opens it
 * with an existing one.
 */
package app.actions;

import android.view.View;

import com.melvevo.app.SpectatorRoutineManagerActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final SpectatorRoutineManagerActivity activity;
    public final int action;

    public ActivityClickListener(SpectatorRoutineManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
	public void onClick(final View view) {
		switch (action) {
            case 0: {
                activity.finish();

                break;
            }
            default: {
                activity.showRoutineDialog(null);

                break;
            }
		}
	}
}
