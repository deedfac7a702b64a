/*
 * Attaches the password save handler to the dialog's positive button once the dialog is shown,
 * since getButton has no button before then. Setting a View.OnClickListener directly on the button
 * replaces the dialog's default dismiss-on-click, so PasswordSaveClickListener decides when the
 * dialog closes.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.melvevo.app.AccountSettingsActivity;

public final class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    public final AccountSettingsActivity activity;
	public final AlertDialog dialog;
	public final EditText newPasswordField;
	public final EditText repeatPasswordField;

	public PasswordDialogShowListener(AlertDialog dialog, EditText newPasswordField, EditText repeatPasswordField, AccountSettingsActivity activity) {
	    this.activity = activity;
		this.dialog = dialog;
		this.newPasswordField = newPasswordField;
		this.repeatPasswordField = repeatPasswordField;
	}

	@Override
	public void onShow(final DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new PasswordSaveClickListener(dialog, newPasswordField,
                        repeatPasswordField, activity));
	}
}
