/*
 * Validates the routine dialog and queues the save. The name must be non-blank after trimming, and
 * the items field must parse as a JSON array; either failure marks that field and returns with the
 * dialog still open. On success the dialog closes, the title, description and cover image are read
 * trimmed and may be empty, and SaveRoutineTask receives all values plus the routine, which is
 * null for a new routine.
 */
package app.actions;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.melvevo.app.SpectatorRoutineManagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveRoutineClickListener implements View.OnClickListener {
    public final SpectatorRoutineManagerActivity activity;
	public final EditText nameField;
	public final EditText itemsField;
	public final AlertDialog dialog;
	public final JSONObject routine;
	public final EditText titleField;
	public final EditText descriptionField;
	public final EditText coverImageField;

	public SaveRoutineClickListener(AlertDialog dialog, EditText nameField, EditText itemsField,
                                    EditText titleField, EditText descriptionField, EditText coverImageField,
                                    SpectatorRoutineManagerActivity activity, JSONObject routine) {
	    this.activity = activity;
		this.nameField = nameField;
		this.itemsField = itemsField;
		this.dialog = dialog;
		this.routine = routine;
		this.titleField = titleField;
		this.descriptionField = descriptionField;
		this.coverImageField = coverImageField;
	}

	@Override
	public void onClick(final View view) {
		final String name = nameField.getText().toString().trim();
		if (name.isEmpty()) {
            nameField.setError("A name is required");

            return;
		} else {
			final JSONArray items;
			try {
			    // new JSONArray rejects blank text and objects, so an empty items field fails here
			    // and the user must enter at least [] to save.
			    items = new JSONArray(itemsField.getText().toString().trim());
            } catch (Exception saveError) {
                itemsField.setError("Enter a valid JSON array");

                return;
            }

            dialog.dismiss();

            final String title = titleField.getText().toString().trim();
            final String description = descriptionField.getText().toString().trim();
            final String coverImage = coverImageField.getText().toString().trim();

            activity.showLoading();
            activity.executor.execute(new SaveRoutineTask(activity,
                    name, title, description, coverImage, items, routine));
		}
	}
}
