/*
 * Once the routine dialog is showing, replaces its positive button's click handler with
 * RoutineSaveClickListener. getButton only returns the button after show, which is why this runs
 * in onShow. A handler set directly on the button stops AlertDialog from closing itself on tap, so
 * a dialog with validation errors stays open.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvevo.app.RoutineManagerActivity;

import org.json.JSONObject;

public final class RoutineDialogShowListener implements DialogInterface.OnShowListener{
    public final RoutineManagerActivity activity;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText jsonInput;
    public final JSONObject routine;
    public final String[] methods;
    public final Spinner methodSpinner;
    public RoutineDialogShowListener(AlertDialog dialog,EditText nameInput,EditText jsonInput,Spinner methodSpinner,RoutineManagerActivity activity,JSONObject routine,String[] methods){
        this.activity=activity;
        this.dialog=dialog;
        this.nameInput=nameInput;
        this.jsonInput=jsonInput;
        this.routine=routine;
        this.methods=methods;
        this.methodSpinner=methodSpinner;
    }
    @Override public void onShow(DialogInterface dialogInterface){
        RoutineManagerActivity routineManagerActivity=activity;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RoutineSaveClickListener(
                dialog,nameInput,jsonInput,methodSpinner,routineManagerActivity,routine,methods));
    }
}
