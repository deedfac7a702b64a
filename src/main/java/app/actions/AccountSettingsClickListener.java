/*
 * Handles the buttons of the account settings screen, and the int given at construction chooses
 * the behaviour: 0 closes the activity, 1 opens a change-password dialog, and any other value
 * opens the drawing manager with the session values carried over. The password dialog is built
 * here, but its Save button is wired only once the dialog is shown, by PasswordDialogShowListener,
 * which hands validation to PasswordSaveClickListener.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvevo.app.AccountSettingsActivity;
import com.melvevo.app.DrawingManagerActivity;

public final class AccountSettingsClickListener implements View.OnClickListener {
	/**
	 * Selects the branch in onClick; every value other than 0 and 1 falls to the default branch.
	 */
	public final int action;
    public final AccountSettingsActivity activity;

	public AccountSettingsClickListener(AccountSettingsActivity activity, int action) {
	    this.action = action;
		this.activity = activity;
	}

	@Override
    public void onClick(final View view) {
        final Intent intent;
        switch (action) {
            case 0:
                activity.finish();

                break;

            case 1: {
                final LinearLayout form = new LinearLayout(activity);
                form.setOrientation(LinearLayout.VERTICAL);
                // Adds 18 dp of padding on the left and right only, so the fields do not touch the
                // dialog edges.
                form.setPadding(activity.dp(18), 0, activity.dp(18), 0);
                final EditText newPasswordField = activity.createInput("New password (at least 6 characters)");
                newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                final EditText repeatPasswordField = activity.createInput("Repeat new password");
                repeatPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                form.addView(newPasswordField, activity.createSpacedParams(10));
                form.addView(repeatPasswordField);
                // Save gets a null listener here so the builder still creates the button; the real
                // handler is attached after show, so a failed check can keep the dialog open.
                final AlertDialog passwordDialog = new AlertDialog.Builder(activity)
                        .setTitle("Change password")
                        .setView(form)
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Save", null).create();
                // Must be set before show() because getButton has no button to return until the
                // dialog is shown.
                passwordDialog.setOnShowListener(new PasswordDialogShowListener(passwordDialog, newPasswordField, repeatPasswordField, activity));
                passwordDialog.show();

                break;
            }

            default:
                // Copies the four session values from this activity under the same extra names.
                intent = new Intent(activity, DrawingManagerActivity.class);
                intent.putExtra("supabaseUrl", activity.supabaseUrl);
                intent.putExtra("anonKey", activity.anonKey);
                intent.putExtra("accessToken", activity.accessToken);
                intent.putExtra("userId", activity.userId);
                activity.startActivity(intent);

                break;
        }
    }
}
