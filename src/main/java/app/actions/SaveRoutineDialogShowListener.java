/*
 * Wires the routine dialog's positive button once the dialog is shown, passing the five input
 * fields, the activity and the routine on to SaveRoutineClickListener. The routine may be null,
 * which the save path treats as creating a new routine. getButton returns the button only after
 * show, so this must run from the show listener rather than right after create.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.melvevo.app.SpectatorRoutineManagerActivity;

import org.json.JSONObject;

public final class SaveRoutineDialogShowListener implements DialogInterface.OnShowListener {
    public final SpectatorRoutineManagerActivity activity;
    public final AlertDialog dialog;
	public final EditText nameField;
	public final EditText itemsField;
	public final JSONObject routine;
	public final EditText titleField;
	public final EditText descriptionField;
	public final EditText coverImageField;

	public SaveRoutineDialogShowListener(AlertDialog dialog, EditText nameField, EditText itemsField, EditText titleField, EditText descriptionField, EditText coverImageField, SpectatorRoutineManagerActivity activity, JSONObject routine) {
	    this.activity = activity;
		this.dialog = dialog;
		this.nameField = nameField;
		this.itemsField = itemsField;
		this.routine = routine;
		this.titleField = titleField;
		this.descriptionField = descriptionField;
		this.coverImageField = coverImageField;
	}

	@Override
	public void onShow(final DialogInterface dialogInterface) {
        // Replace the default handler so the dialog stays open while the input is invalid.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new SaveRoutineClickListener(dialog, nameField, itemsField,
                        titleField, descriptionField, coverImageField, activity, routine));
	}
}
