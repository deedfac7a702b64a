/*
 * Validates one settings input field and, when it passes, shows the loading state and queues an
 * account update on the activity's executor. Action 0 treats the field as a username, and any
 * other action treats it as a JSON object stored under app_settings. In both cases the update body
 * is a one-key JSON object handed to AccountTask with a success message. Invalid input sets an
 * error on the field and returns without a request.
 */
package app.actions;

import android.view.View;
import android.widget.EditText;

import com.melvevo.app.AccountSettingsActivity;

import org.json.JSONObject;

public final class AccountSettingsSaveClickListener implements View.OnClickListener {
    public final int action;
    public final AccountSettingsActivity activity;
	public final EditText inputField;

	public AccountSettingsSaveClickListener(AccountSettingsActivity activity, EditText inputField, int action) {
        this.action = action;
		this.activity = activity;
		this.inputField = inputField;
	}

	@Override
	public void onClick(final View view) {
	switch (action) {

        case 0:
            // Usernames keep only lowercase letters, digits, '_' and '-'.
            final String username = inputField.getText().toString().trim().toLowerCase()
                    .replaceAll("[^a-z0-9_-]", "");
            // The length check runs after filtering, so " A!b " becomes "ab" and is rejected.
            if (username.length() < 3) {
                inputField.setError("Use at least 3 letters, numbers, - or _");

                return;
            }

            try {
                // JSONObject.put throws a checked JSONException, hence the try; loading is shown
                // only once the body has been built.
                final JSONObject usernameUpdate = new JSONObject().put("username", username);
                activity.showLoading();
                activity.executor.execute(new AccountTask(activity,
                        usernameUpdate, "Username saved.", 1));
            } catch (final Exception usernameError) {
                activity.showError("Could not prepare the username update.");
            }

            break;
        default:
            final JSONObject settings;
            try {
                // Only a JSON object is accepted; an array such as [1] or plain text fails parsing
                // and marks the field.
                settings = new JSONObject(inputField.getText().toString().trim());
            } catch (final Exception settingsError) {
                inputField.setError("Enter valid JSON");

                return;
            }

            try {
                final JSONObject settingsUpdate = new JSONObject().put("app_settings", settings);
                activity.showLoading();
                activity.executor.execute(new AccountTask(activity,
                        settingsUpdate,
                        "Application settings saved.", 1));
            } catch (final Exception settingsSaveError) {
                activity.showError("Could not prepare the settings update.");
            }

            break;
		}
	}
}
