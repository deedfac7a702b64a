/*
 * Handles a click on a routine row. Code 0 opens the edit dialog for that routine's JSON. Any
 * other code asks for confirmation first, and the Archive button hands off to
 * RoutineArchiveListener mode 0. The Cancel button has a null listener, so it only closes the
 * dialog.
 */
package app.actions;

import android.app.AlertDialog;

import com.melvevo.app.RoutineManagerActivity;

import org.json.JSONObject;

public final class RoutineActionListener implements android.view.View.OnClickListener{
    public final int action;
    public final RoutineManagerActivity activity;
    public final JSONObject routine;
    public RoutineActionListener(RoutineManagerActivity activity,JSONObject routine,int action){this.action=action;this.activity=activity;this.routine=routine;}
    @Override public void onClick(android.view.View view){
        JSONObject routineJson=routine;
        RoutineManagerActivity routineManagerActivity=activity;
        switch(action){
            case 0:{
                routineManagerActivity.showRoutineDialog(routineJson);
                return;
            }
            default:{
                new AlertDialog.Builder(routineManagerActivity).setTitle("Archive routine?").setMessage("The routine can be restored later from the database.")
                    .setNegativeButton("Cancel",null)
                    .setPositiveButton("Archive",new RoutineArchiveListener(routineManagerActivity,routineJson,0)).show();
            }
        }
    }
}
