/*
 * Runs account-settings work chosen by action. Action 0 loads the profile away from the UI thread,
 * then posts action 4 (show content) on success or 5 (load error) on failure through
 * runOnUiThread. The other actions change what the screen shows: 2 and 3 report a password change,
 * and 1 reports a failed save.
 */
package app.actions;

import android.widget.Toast;

import com.melvevo.app.AccountSettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountSettingsTask implements Runnable {
    public final int action;
    public final AccountSettingsActivity activity;

    public AccountSettingsTask(AccountSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
	public void run() {
	switch (action) {
        case 0: {
            // Loads the profile row of the signed-in user; an empty result becomes an empty object.
            try {
                // Filters on the stored user id; %2C is an encoded comma, so exactly two columns
                // are selected.
                final JSONArray result = activity.request("GET",
                        activity.supabaseUrl + "/rest/v1/profiles?select=username%2Capp_settings&id=eq." + activity.userId, null).array;
                activity.userSettings = result.length() == 0
                        ? new JSONObject()
                        : result.getJSONObject(0);
                activity.runOnUiThread(new AccountSettingsTask(activity, 4));
            } catch (final Exception loadError) {
                activity.runOnUiThread(new AccountSettingsTask(activity, 5));
            }

            break;
        }
        case 1:
            activity.showError("Could not save changes.");

            break;

        case 2: {
            activity.showContent();
            Toast.makeText(activity, "Password changed.", Toast.LENGTH_SHORT).show();

            break;
        }
        case 3:
            activity.showError("Could not change password.");

            break;

        case 4: {
            activity.showContent();

            break;
        }
        default:
            // Reached by action 5 and by any other unlisted value.
            activity.showError("Could not load account settings.");

            break;
		}
	}
}
