package app.actions;

import android.text.InputFilter;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvevo.app.AccountSettingsActivity;
import com.melvevo.app.NativeConsoleActivity;

import org.json.JSONObject;

/**
 * A task of the app. Kind 1 (executor): saves a profile update of AccountSettingsActivity. Kind 3
 * (UI thread): the password-reset code screen of NativeConsoleActivity for an email and an
 * optional error.
 */
public final class AccountTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public AccountTask(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                AccountSettingsActivity activity = (AccountSettingsActivity) target;
                try {
                    activity.request("PATCH", activity.supabaseUrl + "/rest/v1/profiles?id=eq." + activity.userId, (JSONObject) payload);
                    activity.runOnUiThread(new PasswordTask(activity, (String) extra, 0));
                } catch (Exception saveError) {
                    activity.runOnUiThread(new AccountSettingsTask(activity, 1));
                }
                return;
            }
            default: {
                NativeConsoleActivity activity = (NativeConsoleActivity) target;
                String email = (String) payload;
                LinearLayout codeCard = activity.showCardScreen("Check Your Email", "Enter the six-digit code sent to " + email + ".", false);
                EditText codeInput = activity.addInputField(codeCard, "000000", 2);
                codeInput.setGravity(Gravity.CENTER);
                codeInput.setTextSize(24.0f);
                codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                if (extra != null) {
                    activity.addErrorBanner(codeCard, (String) extra);
                }
                activity.addPrimaryButton(codeCard, "Verify Code").setOnClickListener(view -> {
                    String code = codeInput.getText().toString().trim();
                    if (!code.matches("\\d{6}")) {
                        codeInput.setError("Enter the six-digit code");
                        return;
                    }
                    new AuthTask(activity, null, email, code, 0).run();
                });
                activity.addLinkButton(codeCard, "Resend Code", new AuthStepTask(activity, email, 10));
                activity.addLinkButton(codeCard, "Back to Login", new NativeConsoleRunnable(activity, 14));
                return;
            }
        }
    }
}
