/*
 * Builds and drives the password-reset and sign-in steps of the console screen, picking the step
 * from mode. Mode 0 builds the new-password form, mode 1 sends the reset request, and any other
 * mode signs in. The email, code and payload fields mean different things in each mode. A failed
 * reset posts a mode 0 task through the activity's main handler, so the form comes back with the
 * server's error. Sign-in fills the activity's shared supabaseConfig and session fields.
 */
package app.actions;

import android.graphics.Color;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevo.app.NativeConsoleActivity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Runs the password reset and sign-in steps of the console screen.
 */
public final class AuthTask implements Runnable {
    public final int mode;
    public final NativeConsoleActivity activity;
    public final String email;
    public final String code;
    public final Serializable payload;

    public AuthTask(NativeConsoleActivity activity, String email, String code, Serializable payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.email = email;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Mode 0 carries an optional error message here, the other modes the email.
        String text = this.email;
        Serializable payload = this.payload;
        switch (this.mode) {
            case 0: {
                NativeConsoleActivity activity = this.activity;
                LinearLayout linearLayout = activity.showCardScreen("Set New Password", "Choose a strong password for your account.", false);
                EditText passwordInput = activity.addInputField(linearLayout, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                TextView passwordRequirementText = new TextView(activity);
                passwordRequirementText.setText("At least 8 characters, one uppercase letter and one number");
                passwordRequirementText.setTextColor(Color.LTGRAY);
                passwordRequirementText.setTextSize(13.0f);
                LinearLayout.LayoutParams matchWidthLayoutParams = NativeConsoleActivity.createMatchWidthParams();
                matchWidthLayoutParams.bottomMargin = activity.dp(14);
                linearLayout.addView(passwordRequirementText, matchWidthLayoutParams);
                EditText confirmPasswordInput = activity.addInputField(linearLayout, "Confirm Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                if (text != null) {
                    activity.addErrorBanner(linearLayout, text);
                }
                Button setNewPasswordButton = activity.addPrimaryButton(linearLayout, "Set New Password");
                // In mode 0, payload holds the reset code and code holds the account email; both
                // go to the submit listener, and the email also goes to the back link.
                String resetCode = (String) payload;
                String accountEmail = this.code;
                setNewPasswordButton.setOnClickListener(new FormSubmitListener(activity, passwordInput, confirmPasswordInput, setNewPasswordButton, accountEmail, resetCode));
                activity.addLinkButton(linearLayout, "Back to Code", new AuthStepTask(activity, accountEmail, 6));
                return;
            }
            case 1: {
                // In mode 1, email is the account, code is the reset code and payload is the new
                // password, all sent as one JSON body.
                String resetCode = this.code;
                String newPassword = (String) payload;
                NativeConsoleActivity activity = this.activity;
                try {
                    activity.sendRequest("POST", NativeConsoleActivity.siteUrl() + "/.netlify/functions/reset-password", new JSONObject().put("email", text).put("code", resetCode).put("newPassword", newPassword), false);

                    activity.showErrorMessage("Password changed. Please sign in.");
                } catch (Exception e) {
                    // Puts the fields back in mode 0 order: the error text in email, the account
                    // email in code and the reset code in payload, so a retry keeps the same email
                    // and code.
                    activity.mainHandler.post(new AuthTask(activity, NativeConsoleActivity.extractErrorMessage(e), text, resetCode, 0));
                    return;
                }
                return;
            }

            default: {
                // Here code is the password, and payload is a string array whose first element
                // becomes signIn's third argument; an empty array throws inside the try and ends
                // in the generic failure message.
                String password = this.code;
                String[] extra = (String[]) payload;
                int i = NativeConsoleActivity.ACCENT_COLOR;
                NativeConsoleActivity activity = this.activity;
                activity.getClass();
                try {
                    // The mobile config is fetched once and cached on the activity, so later
                    // sign-ins reuse it.
                    if (activity.supabaseConfig == null) {
                        activity.supabaseConfig = activity.fetchMobileConfig();
                    }
                    activity.session = activity.signIn(text, password, extra[0]);

                    // Runs only after signIn has returned and session is set, and the device check
                    // comes last; an exception at any step skips the steps after it.
                    activity.activatePendingLicense(text);

                    activity.checkDevice();
                } catch (Exception e) {
                    // Every failure, including a failed config fetch, gets this same text with no
                    // detail from the exception.
                    activity.showErrorMessage("Sign in failed. Check your email, password and connection.");
                    return;
                }
            }
        }
    }
}
