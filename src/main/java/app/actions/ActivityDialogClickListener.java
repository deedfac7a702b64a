/*
 * Dialog button handler shared by four screens. The action decides which activity type the stored
 * Activity is cast to and which load task is queued on that activity's executor. The caller must
 * pair the action with the matching activity, because a mismatch throws ClassCastException when
 * the button is pressed. The which argument is not read, so the same reload runs whichever button
 * the listener is attached to.
 */
package app.actions;

import android.app.Activity;
import android.content.DialogInterface;

import com.melvevo.app.AccountSettingsActivity;
import com.melvevo.app.DrawingManagerActivity;
import com.melvevo.app.RoutineManagerActivity;
import com.melvevo.app.SpectatorRoutineManagerActivity;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;

    public ActivityDialogClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }


	@Override
	public void onClick(final DialogInterface dialogInterface, int which) {
	// Each action reloads the data of the activity it belongs to.
	switch (action) {
        case 0: {
            final AccountSettingsActivity settingsActivity = (AccountSettingsActivity) activity;
            // Action 0 of AccountSettingsTask is the profile load, so this reruns the initial
            // fetch of the settings screen.
            settingsActivity.executor.execute(new AccountSettingsTask(settingsActivity, 0));

            break;
        }
        case 1: {
            final DrawingManagerActivity drawingActivity = (DrawingManagerActivity) activity;
            drawingActivity.executor.execute(new DrawingTask(drawingActivity, 0));

            break;
        }
            case 2: {
                final RoutineManagerActivity routineManager = (RoutineManagerActivity) activity;
                routineManager.executor.execute(new RoutineLoadTask(routineManager, 0));

                break;
            }
            default: {
                final SpectatorRoutineManagerActivity spectatorRoutineManagerActivity = (SpectatorRoutineManagerActivity) activity;
                spectatorRoutineManagerActivity.executor.execute(new SpectatorRoutineLoadTask(spectatorRoutineManagerActivity, 0));

                break;
            }
		}
	}
}
