/*
 * Robolectric tests for two routine input screens, NotesInputActivity and ForceActivity, run
 * against the local test server. Each test creates ann and one routine through routineIntent, then
 * launches the screen with the routine's id and data. The notes screen marks the routine live in
 * ann's profile and saves a search URL for the typed text after a pause in typing. It shows the
 * save status, and the provider comes from the routine's data. The force screen does the same
 * activation on a volume key and counts presses one at a time.
 */
package com.melvevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotesForceTest extends AppTestBase {

    /**
     * Set by routineIntent and used to look up ann's profile row.
     */
    private String userId;

    /** A routine of ann's on the server, and the intent ConsoleClickListener kind 1 sends for it. */
    private Intent routineIntent(Class<?> screen, JSONObject row) throws Exception {
        // The routine row merges the caller's fields with ann's user id, a name and a code. Its
        // "data" column becomes the routineData extra, or null when the row has none.
        userId = server.addUser("ann@example.com", "Passw0rd", "ann");
        JSONObject routine = server.insert("routines", row.put("user_id", userId).put("name", "Blue").put("routine_code", "#ABC123"));
        return sessionIntent(screen, "ann@example.com").putExtra("routineId", routine.getString("id"))
            .putExtra("routineData", routine.optString("data", null));
    }

    /**
     * Scans the server's rows for a matching id; returns null when none matches.
     */
    private JSONObject row(String table, String id) throws Exception {
        JSONArray rows = server.rows(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i);
        }
        return null;
    }

    /**
     * Advancing the main looper by two seconds runs any task posted with a delay up to that long,
     * such as the save after typing stops.
     */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void notesRoutineActivatesThenSavesTheSearchUrlOncePerText() throws Exception {
        // resolve_to "youtube" selects the YouTube search URL.
        JSONObject data = new JSONObject().put("notes_only", new JSONObject().put("resolve_to", "youtube"));
        NotesInputActivity activity = Robolectric.buildActivity(NotesInputActivity.class,
            routineIntent(NotesInputActivity.class, new JSONObject().put("input_method", "notes_only").put("data", data))).setup().get();
        awaitText(activity, "Saved automatically after you stop typing.");
        assertTrue(activity.notesEditor.isEnabled());
        // Opening the screen activates the routine: ann's profile now points live_routine_id at
        // it.
        assertEquals(activity.routineId, row("profiles", userId).getString("live_routine_id"));

        // The space in "blue moon" is encoded as %20 in the query.
        String saved = "https://www.youtube.com/results?search_query=blue%20moon";
        activity.notesEditor.setText("blue moon");
        pause();
        awaitText(activity, "Saved");
        assertEquals(saved, row("routines", activity.routineId).getString("dynamic_value"));

        // An expired token makes any save fail. Text that differs only by a trailing space counts
        // as already saved, so the status stays "Saved".
        activity.accessToken = "expired";
        activity.notesEditor.setText("blue moon ");
        pause();
        assertEquals("Saved", activity.statusView.getText().toString());
        // New text does send a save, which fails, and the stored URL stays as it was.
        activity.notesEditor.setText("red sky");
        pause();
        awaitText(activity, "Could not save. Check your connection.");
        assertEquals(saved, row("routines", activity.routineId).getString("dynamic_value"));
    }

    @Test
    public void unavailableRoutineKeepsTheEditorShut() throws Exception {
        // is_active false leaves the editor disabled and the profile without live_routine_id.
        NotesInputActivity activity = Robolectric.buildActivity(NotesInputActivity.class,
            routineIntent(NotesInputActivity.class, new JSONObject().put("input_method", "notes_only").put("is_active", false))).setup().get();
        awaitText(activity, "Routine is unavailable.");
        assertFalse(activity.notesEditor.isEnabled());
        assertFalse(row("profiles", userId).has("live_routine_id"));
    }

    @Test
    public void searchUrlFollowsTheRoutinesProvider() {
        // Missing data or a missing resolve_to falls back to Google; each other provider has its
        // own URL form, with "a b" encoded as a%20b.
        String[][] cases = {
            {null, "https://www.google.com/search?q=a%20b"},
            {"{\"notes_only\":{}}", "https://www.google.com/search?q=a%20b"},
            {"{\"notes_only\":{\"resolve_to\":\"spotify\"}}", "https://open.spotify.com/search/a%20b"},
            {"{\"notes_only\":{\"resolve_to\":\"apple_music\"}}", "https://music.apple.com/us/search?term=a%20b"},
            {"{\"notes_only\":{\"resolve_to\":\"wikipedia\"}}", "https://en.wikipedia.org/w/index.php?search=a%20b"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesInputActivity.class).putExtra("routineData", c[0]);
            // create() alone is enough, because buildSearchUrl needs only the routineData extra.
            assertEquals(c[1], Robolectric.buildActivity(NotesInputActivity.class, intent).create().get().buildSearchUrl("a b"));
        }
    }

    @Test
    public void forceVolumeKeyActivatesAndCountsOnePressAtATime() throws Exception {
        ForceActivity activity = Robolectric.buildActivity(ForceActivity.class,
            routineIntent(ForceActivity.class, new JSONObject().put("input_method", "force"))).setup().get();
        // The second press arrives while the first is still running, so only one press is counted.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        await(() -> !activity.executing);
        // Waiting on a no-op task from the executor and then idling the main looper lets the
        // posted count and vibration updates land.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", activity.countView.getText().toString());
        // A counted press vibrates for 70 ms and makes the routine live in ann's profile.
        assertEquals(70, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(activity.routineId, row("profiles", userId).getString("live_routine_id"));

        // With an expired token the press fails and the count stays at 1.
        activity.accessToken = "expired";
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        await(() -> !activity.executing);
        assertEquals("1", activity.countView.getText().toString());

        // The screen's container consumes touches.
        View screen = (View) activity.countView.getParent();
        assertTrue(screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
