/*
 * Runs one of several steps of the notes screen, chosen by the action code. Code 0 makes a
 * blocking POST that activates the routine, so it must run off the UI thread, and it posts code 2
 * or 3 back as the outcome. Code 1 reads the editor on the UI thread and hands the save to the
 * executor as ActivityTask mode 5. Codes 2 to 4 and the default only update the editor and status
 * view, so they belong on the UI thread.
 */
package app.actions;

import android.graphics.Color;

import com.melvevo.app.NotesInputActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.webbridge.ActivityTask;

public final class NotesSaveTask implements Runnable{
    public final int action;
    public final NotesInputActivity activity;
    public NotesSaveTask(NotesInputActivity activity,int action){
        this.action=action;
        this.activity=activity;
    }
    @Override public void run(){
        NotesInputActivity notesInputActivity=activity;
        switch(action){
            case 0:{
                HttpURLConnection activationConnection=null;
                try{
                    // The request body is {"p_routine_id": routineId}. The anon key and the user's
                    // bearer token go in headers.
                    JSONObject body=new JSONObject().put("p_routine_id",notesInputActivity.routineId);
                    activationConnection=(HttpURLConnection)new URL(notesInputActivity.supabaseUrl+"/rest/v1/rpc/activate_routine_secure").openConnection();
                    activationConnection.setRequestMethod("POST");
                    activationConnection.setConnectTimeout(15000);
                    activationConnection.setReadTimeout(20000);
                    activationConnection.setDoOutput(true);
                    activationConnection.setRequestProperty("Content-Type","application/json");
                    activationConnection.setRequestProperty("apikey",notesInputActivity.anonKey);
                    activationConnection.setRequestProperty("Authorization","Bearer "+notesInputActivity.accessToken);
                    try(OutputStream stream=activationConnection.getOutputStream()){stream.write(body.toString().getBytes(StandardCharsets.UTF_8));}
                    // getResponseCode sends the request and blocks until the status line arrives,
                    // within the 15 s connect and 20 s read timeouts.
                    int responseCode=activationConnection.getResponseCode();
                    // The body is not read; closing it releases the response.
                    InputStream response=responseCode>=200&&responseCode<300?activationConnection.getInputStream():activationConnection.getErrorStream();
                    if(response!=null)response.close();
                    // A non-2xx status and any I/O or JSON error all end in code 3.
                    if(responseCode<200||responseCode>=300)throw new IllegalStateException("Routine is unavailable");
                    notesInputActivity.ready=true;
                    notesInputActivity.runOnUiThread(new NotesSaveTask(notesInputActivity,2));
                } catch(Exception ex){
                    notesInputActivity.runOnUiThread(new NotesSaveTask(notesInputActivity,3));
                } finally{
                    // Releases the connection on every outcome, failures included.
                    if(activationConnection!=null)activationConnection.disconnect();
                }
                return;
            }
            case 1:{
                // Empty text, and text equal to the activity's query, are skipped, so neither
                // sends a request.
                String text=notesInputActivity.notesEditor.getText().toString().trim();
                if(text.isEmpty()||text.equals(notesInputActivity.query))return;
                notesInputActivity.statusView.setText("Saving...");
                notesInputActivity.executor.execute(new ActivityTask(notesInputActivity,5,text));
                return;
            }
            case 2:{
                notesInputActivity.notesEditor.setEnabled(true);
                notesInputActivity.notesEditor.requestFocus();
                notesInputActivity.statusView.setText("Saved automatically after you stop typing.");
                return;
            }
            case 3:{
                notesInputActivity.statusView.setText("Routine is unavailable.");
                notesInputActivity.statusView.setTextColor(Color.rgb(255,130,130));
                return;
            }
            case 4:{
                notesInputActivity.statusView.setText("Saved");
                notesInputActivity.statusView.setTextColor(Color.rgb(250,204,21));
                return;
            }
            // Covers every code other than 0 to 4, so the save failure path can use any such
            // value.
            default:{
                notesInputActivity.statusView.setText("Could not save. Check your connection.");
                notesInputActivity.statusView.setTextColor(Color.rgb(255,130,130));
            }
        }
    }
}
