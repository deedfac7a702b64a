/*
 * Runs routine-list work chosen by the action code. Code 0 does a blocking GET, so it needs a
 * background thread. On success it posts ActivityTask mode 7 with the array to the UI thread; on
 * any failure it posts this class with code 3, which reaches the load error. Codes 1 and 2 show
 * the save and archive errors.
 */
package app.actions;

import com.melvevo.app.RoutineManagerActivity;

import org.json.JSONArray;

import app.webbridge.ActivityTask;

public final class RoutineLoadTask implements Runnable{
    public final int action;
    public final RoutineManagerActivity activity;
    public RoutineLoadTask(RoutineManagerActivity activity,int action){
        this.action=action;
        this.activity=activity;
    }
    @Override public void run(){
        RoutineManagerActivity routineManagerActivity=activity;
        switch(action){
            case 0:{
                try{
                    // Selects six columns (the %2C are encoded commas) from this user's active
                    // routines, newest first.
                    JSONArray routines=routineManagerActivity.sendRequest("GET",
                            routineManagerActivity.supabaseUrl+"/rest/v1/routines?select=id%2Cname%2Cinput_method%2Cdata%2Croutine_code%2Centitlement_locked&user_id=eq."+routineManagerActivity.userId+"&is_active=eq.true&order=created_at.desc",null).array;
                    routineManagerActivity.runOnUiThread(new ActivityTask(routineManagerActivity,7,routines));
                }catch(Exception e){
                    routineManagerActivity.runOnUiThread(new RoutineLoadTask(routineManagerActivity,3));
                }
                return;
            }
            case 1:
                routineManagerActivity.showError("Could not save the routine.");
                return;
            case 2:
                routineManagerActivity.showError("Could not archive the routine.");
                return;
            default:
                routineManagerActivity.showError("Could not load routines.");
        }
    }
}
