/*
 * Checks the two password fields and, when both checks pass, closes the dialog, shows loading and
 * queues PasswordTask action 1 to send the new password. A failed check marks the field at fault
 * and leaves the dialog open so the user can correct it.
 */
package app.actions;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.melvevo.app.AccountSettingsActivity;

public final class PasswordSaveClickListener implements View.OnClickListener {
    public final AccountSettingsActivity activity;
	public final EditText newPasswordField;
	public final EditText repeatPasswordField;
	public final AlertDialog dialog;

	public PasswordSaveClickListener(AlertDialog dialog, EditText newPasswordField, EditText repeatPasswordField, AccountSettingsActivity activity) {
	    this.activity = activity;
		this.newPasswordField = newPasswordField;
		this.repeatPasswordField = repeatPasswordField;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		// Not trimmed, so spaces count toward the six characters and must match the repeat field
		// exactly.
		final String password = newPasswordField.getText().toString();
		if (password.length() < 6) {
			newPasswordField.setError("At least 6 characters");

			return;
		}
		if (!password.equals(repeatPasswordField.getText().toString())) {
			repeatPasswordField.setError("Passwords do not match");

            return;
		} else {
            dialog.dismiss();
            activity.showLoading();
            activity.executor.execute(new PasswordTask(activity, password, 1));
	    }
	}
}
