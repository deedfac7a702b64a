/*
 * Handles the per-routine buttons of the spectator routine manager: action 0 opens the routine
 * dialog for the given routine, and any other value asks for confirmation before archiving. Only
 * the Archive button acts, passing the routine to RoutineArchiveListener with action 1; Cancel has
 * no listener and just closes the dialog.
 */
package app.actions;

import android.app.AlertDialog;
import android.view.View;

import com.melvevo.app.SpectatorRoutineManagerActivity;

import org.json.JSONObject;

public final class RoutineItemClickListener implements View.OnClickListener {
    public final SpectatorRoutineManagerActivity activity;
	public final JSONObject routine;
    public final int action;

	public RoutineItemClickListener(SpectatorRoutineManagerActivity activity, JSONObject routine, int action) {
        this.action = action;
        this.activity = activity;
		this.routine = routine;
	}

    @Override
	public void onClick(final View view) {
	switch (action) {
        case 0:

            activity.showRoutineDialog(routine);

            break;

        default: {
            new AlertDialog.Builder(activity)
                    .setTitle("Archive volunteer routine?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Archive", new RoutineArchiveListener(activity, routine, 1))
                    .show();

            break;
        }
		}
	}
}
