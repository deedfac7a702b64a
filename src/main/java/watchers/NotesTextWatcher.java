/*
 * Delays the activity's focusTask until edits pause, using only afterTextChanged; the other two
 * callbacks do nothing.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvevo.app.NotesInputActivity;

/**
 * Restarts the activity's save delay after each change, so a save starts once typing stops.
 */
public final class NotesTextWatcher implements TextWatcher {
    public final NotesInputActivity activity;

    public NotesTextWatcher(NotesInputActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // Removing first leaves at most one pending run: edits at 0, 300 and 600 ms run focusTask
        // once, at 1500 ms.
        activity.mainHandler.removeCallbacks(activity.focusTask);
        activity.mainHandler.postDelayed(activity.focusTask, 900);
    }
}
