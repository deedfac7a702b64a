/*
 * Validates the routine dialog and starts the save. The name must be non-empty after trimming, and
 * the JSON field must parse. On either failure an error is set on the field and the dialog stays
 * open; only valid input dismisses it. The chosen method is the entry of methods at the spinner's
 * index, so the array must match the spinner's order.
 */
package app.actions;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvevo.app.RoutineManagerActivity;

import org.json.JSONObject;

public final class RoutineSaveClickListener implements android.view.View.OnClickListener{
    public final RoutineManagerActivity activity;
    public final EditText nameInput;
    public final EditText jsonInput;
    public final AlertDialog dialog;
    public final JSONObject routine;
    public final String[] methods;
    public final Spinner methodSpinner;
    public RoutineSaveClickListener(AlertDialog d,EditText n,EditText j,Spinner m,RoutineManagerActivity activity,JSONObject r,String[] meth){this.activity=activity;nameInput=n;jsonInput=j;dialog=d;routine=r;methods=meth;methodSpinner=m;}
    @Override public void onClick(android.view.View view){
        RoutineManagerActivity manager=activity;
        EditText editText=RoutineSaveClickListener.this.nameInput; String name=editText.getText().toString().trim();
        if(name.isEmpty()){editText.setError("A name is required");return;}
        JSONObject data;
        // The JSON must be an object. "[1]" is valid JSON but fails here and shows "Enter valid
        // JSON".
        try{data=new JSONObject(RoutineSaveClickListener.this.jsonInput.getText().toString().trim());}
        catch(Exception ignored){RoutineSaveClickListener.this.jsonInput.setError("Enter valid JSON");return;}
        RoutineSaveClickListener.this.dialog.dismiss();
        String selectedMethod=RoutineSaveClickListener.this.methods[RoutineSaveClickListener.this.methodSpinner.getSelectedItemPosition()];
        manager.showLoading();
        // The save runs on the executor as BackgroundRequest mode 1.
        manager.executor.execute(
                new BackgroundRequest(manager,name,selectedMethod,data,RoutineSaveClickListener.this.routine,1));}
}
