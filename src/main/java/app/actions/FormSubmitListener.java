/*
 * Handles the submit click of three auth forms, chosen by the constructor: kind 0 login, kind 1
 * new password, kind 2 sign-up. The container, extra and actionView fields hold different types
 * per kind, and onClick casts them back to match. Each branch checks its inputs in order and stops
 * at the first failure with a field error or a banner. When every check passes, kinds 0 and 1
 * disable the button and run AuthTask on backgroundExecutor, while kind 2 stores the values in
 * cachedResponse and posts NativeConsoleRunnable kind 15 to mainHandler.
 */
package app.actions;

import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvevo.app.NativeConsoleActivity;

import java.util.Locale;

public final class FormSubmitListener implements View.OnClickListener {
    /**
     * The submit Button for kinds 0 and 1 and the privacy CheckBox for kind 2; CheckBox extends
     * Button, so one field holds both.
     */
    public final Button actionView;
    public final NativeConsoleActivity activity;
    public final Object container;
    public final EditText emailField;
    public final Object extra;
    public final int kind;
    public final EditText passwordField;

    /**
     * Kind 1 constructor: container and extra are strings handed to AuthTask ahead of the new
     * password.
     */
    public FormSubmitListener(NativeConsoleActivity activity, EditText emailField, EditText passwordField, Button actionView, String container, String extra) {
        this.kind = 1;
        this.activity = activity;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.actionView = actionView;
        this.container = container;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object container = this.container;
        Button button = this.actionView;
        Object extra = this.extra;
        EditText secondField = this.passwordField;
        EditText firstField = this.emailField;
        switch (kind) {
            case 0:
                NativeConsoleActivity loginActivity = this.activity;
                // The email is trimmed but the password is not, so leading or trailing spaces
                // count as password characters.
                String email = firstField.getText().toString().trim();
                String password = secondField.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    loginActivity.addErrorBanner((LinearLayout) container, "Enter your email and password.");
                    return;
                }
                StringTriple config = loginActivity.supabaseConfig;
                // The captcha is required only once a config is loaded and its third value is
                // non-empty; with supabaseConfig still null, login goes ahead without a token.
                if (config != null && !config.third.isEmpty() && ((String[]) extra)[0].isEmpty()) {
                    loginActivity.addErrorBanner((LinearLayout) container, "Complete the CAPTCHA first.");
                    return;
                } else {
                    // Disabling the button keeps a second tap from starting another AuthTask while
                    // the first runs.
                    button.setEnabled(false);
                    AuthTask authTask = new AuthTask(loginActivity, email, password, (String[]) extra, 2);
                    loginActivity.backgroundExecutor.execute(authTask);
                    return;
                }
            case 1:
                NativeConsoleActivity resetActivity = this.activity;
                String newPassword = firstField.getText().toString();
                // Rule: at least 8 characters, at least one A–Z letter and one digit anywhere.
                // "Password1" passes; "password1" fails for want of a capital.
                if (newPassword.length() < 8 || !newPassword.matches(".*[A-Z].*") || !newPassword.matches(".*[0-9].*")) {
                    firstField.setError("Use 8 characters, one capital and one number.");
                    return;
                } else if (!newPassword.equals(secondField.getText().toString())) {
                    secondField.setError("Passwords do not match.");
                    return;
                } else {
                    button.setEnabled(false);
                    resetActivity.backgroundExecutor.execute(new AuthTask(resetActivity, (String) container, (String) extra, newPassword, 1));
                    return;
                }
            default:
                int i3 = NativeConsoleActivity.ACCENT_COLOR;
                NativeConsoleActivity signupActivity = this.activity;
                signupActivity.getClass();
                // Locale.ROOT keeps lower-casing independent of the device language and matches
                // how kind 7 of AuthStepTask normalized the assigned email.
                String normalizedEmail = firstField.getText().toString().trim().toLowerCase(Locale.ROOT);
                String signupPassword = secondField.getText().toString();
                if (!Patterns.EMAIL_ADDRESS.matcher(normalizedEmail).matches()) {
                    firstField.setError("Enter a valid email address.");
                    return;
                }
                if (!((String) signupActivity.cachedResponse.end).isEmpty() && !((String) signupActivity.cachedResponse.end).equals(normalizedEmail)) {
                    firstField.setError("This license belongs to another email.");
                    return;
                }
                // Same password rule as kind 1, but the error goes on the password field, because
                // here the first field is the email.
                if (signupPassword.length() < 8 || !signupPassword.matches(".*[A-Z].*") || !signupPassword.matches(".*[0-9].*")) {
                    secondField.setError("Use 8 characters, one capital and one number.");
                    return;
                }
                EditText confirmField = (EditText) extra;
                if (!signupPassword.equals(confirmField.getText().toString())) {
                    confirmField.setError("Passwords do not match.");
                    return;
                }
                if (!((CheckBox) button).isChecked()) {
                    signupActivity.addErrorBanner((LinearLayout) container, "Accept the Privacy Policy to continue.");
                    return;
                }
                StringTriple signupConfig = signupActivity.supabaseConfig;
                // cachedResponse.data is reset to "" each time the sign-up screen is built and
                // filled by CaptchaTokenSetter kind 1.
                if (signupConfig != null && !signupConfig.third.isEmpty() && ((String) signupActivity.cachedResponse.data).isEmpty()) {
                    signupActivity.addErrorBanner((LinearLayout) container, "Complete the CAPTCHA first.");
                    return;
                }
                // Stored so the sign-up request can send them and a redrawn form can refill
                // itself; checked is set to true so the box stays ticked on redraw.
                signupActivity.cachedResponse.summary = normalizedEmail;
                signupActivity.cachedResponse.tag = signupPassword;
                signupActivity.cachedResponse.checked = true;
                signupActivity.mainHandler.post(new NativeConsoleRunnable(signupActivity, 15));
                return;
        }
    }

    /**
     * Kind 0 (login) constructor: container is the card layout for banners and extra is the shared
     * captcha slot.
     */
    public FormSubmitListener(NativeConsoleActivity nativeConsoleActivity, EditText editText, EditText editText2, LinearLayout linearLayout, String[] captchaToken, Button button) {
        this.kind = 0;
        this.activity = nativeConsoleActivity;
        this.emailField = editText;
        this.passwordField = editText2;
        this.container = linearLayout;
        this.extra = captchaToken;
        this.actionView = button;
    }

    /**
     * Kind 2 (sign-up) constructor: extra is the confirm-password field and actionView is the
     * privacy CheckBox.
     */
    public FormSubmitListener(NativeConsoleActivity nativeConsoleActivity, EditText editText, EditText editText2, EditText confirmField, CheckBox checkBox, LinearLayout linearLayout) {
        this.kind = 2;
        this.activity = nativeConsoleActivity;
        this.emailField = editText;
        this.passwordField = editText2;
        this.extra = confirmField;
        this.actionView = checkBox;
        this.container = linearLayout;
    }
}
