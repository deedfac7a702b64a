/*
 * Runs the volunteer routine list work chosen by the action code, alongside RoutineLoadTask. Code
 * 0 makes a blocking GET for the user's active spectator routines, newest first, so it needs a
 * background thread. On success it posts ActivityTask mode 9 with the array to the UI thread. On
 * any failure, whether network or parsing, it posts this class with code 3, which falls to the
 * default load message. Codes 1 and 2 show save and archive failures through showMessage.
 */
package app.actions;

import com.melvevo.app.SpectatorRoutineManagerActivity;

import org.json.JSONArray;

import app.webbridge.ActivityTask;

public final class SpectatorRoutineLoadTask implements Runnable{
    public final int action;
    public final SpectatorRoutineManagerActivity activity;
    public SpectatorRoutineLoadTask(SpectatorRoutineManagerActivity activity,int action){
        this.action=action;
        this.activity=activity;
    }
    @Override public void run(){
        SpectatorRoutineManagerActivity spectatorRoutineManagerActivity=activity;
        switch(action){
            case 0:{
                try{
                    // Requests eight columns, with the %2C as encoded commas, and keeps only the
                    // array from the response.
                    JSONArray routines=spectatorRoutineManagerActivity.sendRequest(
                            "GET",
                            spectatorRoutineManagerActivity.supabaseUrl+
                                    "/rest/v1/spectator_routines?select=id%2Cinternal_name%2Ctitle%2Cdescription%2Ccover_image%2Citems%2Croutine_code%2Centitlement_locked&user_id=eq."+
                                    spectatorRoutineManagerActivity.userId+
                                    "&is_active=eq.true&order=created_at.desc",
                            null
                    ).array;
                    spectatorRoutineManagerActivity.runOnUiThread(new ActivityTask(spectatorRoutineManagerActivity,9,routines));
                } catch(Exception ex){
                    spectatorRoutineManagerActivity.runOnUiThread(new SpectatorRoutineLoadTask(spectatorRoutineManagerActivity,3));
                }
                return;
            }
            case 1:{
                spectatorRoutineManagerActivity.showMessage("Could not save the volunteer routine.");
                return;
            }
            case 2:{
                spectatorRoutineManagerActivity.showMessage("Could not archive the volunteer routine.");
                return;
            }
            default:
                spectatorRoutineManagerActivity.showMessage("Could not load volunteer routines.");
        }
    }
}
