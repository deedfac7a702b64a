/*
 * Handles the Archive button of a confirmation dialog. Code 0 needs a RoutineManagerActivity and
 * queues ActivityTask mode 6. Any other code needs a SpectatorRoutineManagerActivity and queues
 * mode 8. A mismatched activity fails the cast. Loading is shown before the task is queued, so the
 * spinner covers the whole request.
 */
package app.actions;

import android.app.Activity;

import com.melvevo.app.RoutineManagerActivity;
import com.melvevo.app.SpectatorRoutineManagerActivity;

import org.json.JSONObject;

import app.webbridge.ActivityTask;

public final class RoutineArchiveListener implements android.content.DialogInterface.OnClickListener{
    public final int action;
    public final Activity activity;
    public final JSONObject routine;
    public RoutineArchiveListener(Activity activity,JSONObject r,int action){this.action=action;this.activity=activity;routine=r;}
    @Override public void onClick(android.content.DialogInterface dialog,int which){
        JSONObject routineJson=routine;
        switch(action){
            case 0:{
                RoutineManagerActivity routineManagerActivity=(RoutineManagerActivity)activity;
                routineManagerActivity.showLoading();
                routineManagerActivity.executor.execute(
                        new ActivityTask(routineManagerActivity,6,routineJson));
                return;
            }
            default:{
                SpectatorRoutineManagerActivity spectatorRoutineManagerActivity=(SpectatorRoutineManagerActivity)activity;
                spectatorRoutineManagerActivity.showLoading();
                spectatorRoutineManagerActivity.executor.execute(
                        new ActivityTask(spectatorRoutineManagerActivity,8,routineJson));
            }
        }
    }
}
