package app.actions;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvevo.app.ForceActivity;
import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.NotesInputActivity;

import app.webbridge.ActivityTask;

import org.json.JSONObject;

/**
 * Kind 0 shows or hides a password field's text, kind 1 starts a routine, kind 2 sends the
 * device login code again.
 */
public final class ConsoleClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final int kind;

    public ConsoleClickListener(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                EditText input = (EditText) first;
                ImageButton toggle = (ImageButton) second;
                boolean hidden = input.getTransformationMethod() instanceof PasswordTransformationMethod;
                input.setTransformationMethod(hidden
                    ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
                input.setSelection(input.getText().length());
                toggle.setContentDescription(hidden ? "Hide password" : "Show password");
                return;
            }
            case 1: {
                NativeConsoleActivity activity = (NativeConsoleActivity) first;
                JSONObject routine = (JSONObject) second;
                String method = routine.optString("input_method");
                Class<?> screen = "notes_only".equals(method) ? NotesInputActivity.class
                    : "force".equals(method) ? ForceActivity.class : null;
                if (screen == null) {
                    activity.backgroundExecutor.execute(new ActivityTask(activity, 3, routine));
                    return;
                }
                Intent intent = new Intent(activity, screen);
                intent.putExtra("routineId", routine.optString("id"));
                intent.putExtra("supabaseUrl", activity.supabaseConfig.first);
                intent.putExtra("anonKey", activity.supabaseConfig.second);
                intent.putExtra("accessToken", activity.session.first);
                if (screen == NotesInputActivity.class) {
                    intent.putExtra("routineData", routine.optString("data", null));
                }
                activity.startActivity(intent);
                return;
            }
            default: {
                NativeConsoleActivity activity = (NativeConsoleActivity) first;
                ((View) second).setEnabled(false);
                activity.backgroundExecutor.execute(new NativeConsoleRunnable(activity, 11));
            }
        }
    }
}
