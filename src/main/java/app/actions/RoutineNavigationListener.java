/*
 * Handles the routine manager's navigation buttons. Code 0 opens the spectator manager, passing
 * the four connection values as extras so it can make its own requests. Code 1 closes the screen.
 * Any other code opens the routine dialog with null, which is the empty form for a new routine.
 */
package app.actions;

import android.content.Intent;
import android.view.View;

import com.melvevo.app.RoutineManagerActivity;
import com.melvevo.app.SpectatorRoutineManagerActivity;

public final class RoutineNavigationListener implements View.OnClickListener{
    public final int action;
    public final RoutineManagerActivity activity;
    public RoutineNavigationListener(RoutineManagerActivity activity,int action){
        this.action=action;
        this.activity=activity;
    }
    @Override public void onClick(View view){
        RoutineManagerActivity routineManagerActivity=activity;
        switch(action){
            case 0:{
                Intent intent=new Intent(routineManagerActivity,SpectatorRoutineManagerActivity.class);
                intent.putExtra("supabaseUrl",routineManagerActivity.supabaseUrl);
                intent.putExtra("anonKey",routineManagerActivity.anonKey);
                intent.putExtra("accessToken",routineManagerActivity.accessToken);
                intent.putExtra("userId",routineManagerActivity.userId);
                routineManagerActivity.startActivity(intent);
                return;
            }
            case 1:
                routineManagerActivity.finish();
                return;
            default:
                routineManagerActivity.showRoutineDialog(null);
        }
    }
}
