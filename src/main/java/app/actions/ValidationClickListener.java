package app.actions;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.melvevo.app.NativeConsoleActivity;

/**
 * Checks one field on click. Bad input sets the field's error; good input disables the button
 * and runs the matching AuthStepTask on the background executor. Kind 0 is an email (step 5),
 * 1 a license key (step 7), 2 a six-digit code (step 9) and 3 a username (step 12).
 */
public final class ValidationClickListener implements View.OnClickListener {
    public final NativeConsoleActivity activity;
    public final EditText field;
    public final View button;
    public final int kind;

    public ValidationClickListener(NativeConsoleActivity activity, EditText field, View button, int kind) {
        this.activity = activity;
        this.field = field;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        String text = field.getText().toString().trim();
        int step;
        switch (kind) {
            case 0:
                if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    field.setError("Enter a valid email address.");
                    return;
                }
                step = 5;
                break;
            case 1:
                if (text.isEmpty()) {
                    field.setError("Enter your license key.");
                    return;
                }
                step = 7;
                break;
            case 2:
                if (!text.matches("[0-9]{6}")) {
                    field.setError("Enter the six-digit code.");
                    return;
                }
                step = 9;
                break;
            default:
                // The same rule as the account settings username.
                text = text.toLowerCase().replaceAll("[^a-z0-9_-]", "");
                if (text.length() < 3) {
                    field.setError("Use at least 3 letters, numbers, - or _");
                    return;
                }
                activity.cachedResponse.owner = text;
                step = 12;
        }
        button.setEnabled(false);
        activity.backgroundExecutor.execute(new AuthStepTask(activity, text, step));
    }
}
