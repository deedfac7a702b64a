/*
 * Shows a notes editor, built in code, for one routine, and turns text into search URLs for a
 * configurable provider. onCreate copies the routine id, access token, backend URL and key from
 * the intent. It then picks the provider from the routine data, builds the layout with the editor
 * disabled, and queues NotesSaveTask(this, 0) on a single background thread. mainHandler is bound
 * to the main looper, and onDestroy clears it and stops the executor.
 */
package com.melvevo.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import watchers.NotesTextWatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.actions.NotesSaveTask;

public final class NotesInputActivity extends Activity {
    /**
     * One worker thread, so tasks sent here run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String routineId;
    public String accessToken;
    public String supabaseUrl;
    public String anonKey;
    /**
     * Also used whenever the routine data is missing, is malformed, or has no
     * notes_only.resolve_to.
     */
    public String searchProvider = "google";
    public String query = "";
    public boolean ready;
    public EditText notesEditor;
    public TextView statusView;
    /**
     * A second NotesSaveTask, created with 1 instead of 0. It is built once with the activity, and
     * onCreate does not run it.
     */
    public final NotesSaveTask focusTask = new NotesSaveTask(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        routineId = getIntent().getStringExtra("routineId");

        accessToken = getIntent().getStringExtra("accessToken");

        supabaseUrl = getIntent().getStringExtra("supabaseUrl");

        anonKey = getIntent().getStringExtra("anonKey");

        try {

            // A missing routineData extra parses as "{}", which gives the provider google.
            // Malformed JSON throws, the exception is swallowed, and searchProvider keeps its
            // initial "google".
            JSONObject data = new JSONObject(getIntent().getStringExtra("routineData") == null ? "{}" : getIntent().getStringExtra("routineData"));

            JSONObject settings = data.optJSONObject("notes_only");

            searchProvider = settings == null

                    ? "google"

                    : settings.optString("resolve_to", "google");

        } catch (Exception ignored) {
        }

        LinearLayout root = new LinearLayout(this);

        root.setOrientation(LinearLayout.VERTICAL);

        root.setPadding(dpToPx(20), dpToPx(34), dpToPx(20), dpToPx(20));

        root.setBackgroundColor(Color.rgb(20, 20, 20));

        TextView titleView = new TextView(this);

        titleView.setText("Notes");

        titleView.setTextSize(28);

        titleView.setTextColor(Color.WHITE);

        titleView.setTypeface(null, android.graphics.Typeface.BOLD);

        root.addView(titleView);

        TextView subtitleView = new TextView(this);

        subtitleView.setText("Write a word, song, place or thought");

        subtitleView.setTextSize(14);

        subtitleView.setTextColor(Color.LTGRAY);

        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        subtitleParams.setMargins(dpToPx(0), dpToPx(8), dpToPx(0), dpToPx(14));

        root.addView(subtitleView, subtitleParams);

        notesEditor = new EditText(this);

        notesEditor.setTextColor(Color.WHITE);

        notesEditor.setTextSize(19);

        notesEditor.setGravity(Gravity.TOP | Gravity.START);

        notesEditor.setHint("Start writing...");

        notesEditor.setHintTextColor(Color.GRAY);

        notesEditor.setSingleLine(false);

        notesEditor.setMinLines(12);

        GradientDrawable editorStyle = new GradientDrawable();

        editorStyle.setColor(Color.rgb(29, 29, 29));

        editorStyle.setCornerRadius(dpToPx(10));

        notesEditor.setBackground(editorStyle);

        notesEditor.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

        notesEditor.addTextChangedListener(new NotesTextWatcher(this, 1));

        // The editor starts disabled while the status line says preparation is under way. onCreate
        // itself never enables it.
        notesEditor.setEnabled(false);

        // A height of 0 with weight 1 gives the editor all the vertical space left after the
        // title, subtitle and status line.
        root.addView(notesEditor, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        statusView = new TextView(this);

        statusView.setText("Preparing secure routine...");

        statusView.setTextSize(13);

        statusView.setTextColor(Color.GRAY);

        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        statusParams.setMargins(dpToPx(0), dpToPx(12), dpToPx(0), dpToPx(0));

        root.addView(statusView, statusParams);

        setContentView(root);

        // Queued last, after every view exists, so the task finds notesEditor and statusView
        // already assigned.
        executor.execute(new NotesSaveTask(this, 0));

    }

    public final String buildSearchUrl(String search) {

        String encoded = Uri.encode(search);

        // Provider names must match exactly, including case. Any other value, such as "YouTube",
        // falls through to the google URL.
        if ("youtube".equals(searchProvider)) return "https://www.youtube.com/results?search_query=" + encoded;

        if ("spotify".equals(searchProvider)) return "https://open.spotify.com/search/" + encoded;

        if ("apple_music".equals(searchProvider)) return "https://music.apple.com/us/search?term=" + encoded;

        if ("wikipedia".equals(searchProvider)) return "https://en.wikipedia.org/w/index.php?search=" + encoded;

        return "https://www.google.com/search?q=" + encoded;

    }

    @Override

    public final void onDestroy() {

        // The null token removes every pending callback and message on mainHandler. shutdownNow
        // interrupts the running task and discards queued ones.
        mainHandler.removeCallbacksAndMessages(null);

        executor.shutdownNow();

        super.onDestroy();

    }

    public final int dpToPx(int value) {

        // Scales dp by the display density and rounds. For example, at density 2.75, 34 dp gives
        // 93.5, which rounds to 94 px.
        return Math.round(value * getResources().getDisplayMetrics().density);

    }

}
