/*
 * Carries a password or message string into account work chosen by action. Any action other than 0
 * sends the password in a PUT to the auth user endpoint, then posts AccountSettingsTask action 2
 * or 3 to report success or failure on the UI thread.
 */
package app.actions;

import android.widget.Toast;

import com.melvevo.app.AccountSettingsActivity;

import org.json.JSONObject;

public final class PasswordTask implements Runnable {
    public final int action;
    public final AccountSettingsActivity activity;
	public final String password;

	public PasswordTask(AccountSettingsActivity activity, String password, int action) {
	    this.action = action;
		this.activity = activity;
		this.password = password;
	}

	@Override
	public void run() {
	switch (action) {
        case 0: {
            // Shows the given text as a message, then reloads the settings.
            Toast.makeText(activity, password, Toast.LENGTH_SHORT).show();
            // Queued on the executor because action 0 of AccountSettingsTask makes a network
            // request.
            activity.executor.execute(new AccountSettingsTask(activity, 0));

            break;
        }
        default: {
            try {
                activity.request("PUT", activity.supabaseUrl + "/auth/v1/user",
                        new JSONObject().put("password", password));
                activity.runOnUiThread(new AccountSettingsTask(activity, 2));
            } catch (final Exception saveError) {
                activity.runOnUiThread(new AccountSettingsTask(activity, 3));
            }

            break;
        }
		}
	}
}
