/*
 * Lists a user's routines as cards and lets the user create, edit and archive routines through
 * dialogs, with server calls made by sendRequest. onCreate reads the backend URL, key, access
 * token and user id from the intent, shows a spinner, and queues RoutineLoadTask(this, 0) on a
 * single background thread. addRoutineCard appends each card to routineList, with Edit and Archive
 * buttons wired to RoutineActionListener. showRoutineDialog hands its inputs to
 * RoutineDialogShowListener. The create* helpers share one dark style and dp-based sizing.
 */
package com.melvevo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.actions.RoutineLoadTask;
import app.actions.RoutineActionListener;
import app.actions.RoutineDialogShowListener;
import app.actions.ActivityDialogClickListener;
import app.actions.JsonArrayParser;

public final class RoutineManagerActivity extends Activity {
    /**
     * Yellow accent, used here to tint the loading spinner.
     */
    public static final int accentColor = Color.rgb(250, 204, 21);
    /**
     * Single thread, so queued loads and requests run strictly one after another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public String supabaseUrl;
    public String anonKey;
    public String accessToken;
    public String userId;
    /**
     * Card container. addRoutineCard adds to it without a null check, so it must be assigned
     * before the first card is added.
     */
    public LinearLayout routineList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        supabaseUrl = getIntent().getStringExtra("supabaseUrl");
        anonKey = getIntent().getStringExtra("anonKey");
        accessToken = getIntent().getStringExtra("accessToken");
        userId = getIntent().getStringExtra("userId");
        // The spinner fills the screen while the load task runs off the main thread.
        showLoading();
        executor.execute(new RoutineLoadTask(this, 0));
    }

    @Override

    public final void onDestroy() {

        // Interrupts the task in progress and drops queued ones, so no new work starts after
        // destruction.
        executor.shutdownNow();

        super.onDestroy();

    }

    public final void addRoutineCard(JSONObject routine) {

        LinearLayout card = new LinearLayout(this);

        card.setOrientation(LinearLayout.VERTICAL);

        card.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));

        GradientDrawable cardStyle = new GradientDrawable();

        cardStyle.setColor(Color.rgb(31, 31, 31));

        cardStyle.setCornerRadius(dpToPx(10));

        card.setBackground(cardStyle);

        // A routine without a name shows "Untitled routine".
        card.addView(createLabel(routine.optString("name", "Untitled routine"), 18, Color.WHITE, true));

        // Underscores become spaces, and a non-empty code follows after two spaces. For example,
        // input_method "phone_home" with routine_code "A7" gives "phone home  A7". A missing
        // method shows "standard".
        String type = routine.optString("input_method", "standard").replace('_', ' ');

        String code = routine.optString("routine_code", "");

        card.addView(createLabel(type + (code.isEmpty() ? "" : "  " + code), 13, Color.LTGRAY, false));

        LinearLayout buttons = new LinearLayout(this);

        buttons.setGravity(Gravity.END);

        Button editButton = createButton("Edit");

        // Both listeners hold the same routine object and differ only by 0 for Edit and 1 for
        // Archive.
        editButton.setOnClickListener(new RoutineActionListener(this, routine, 0));

        Button archiveButton = createButton("Archive");

        archiveButton.setTextColor(Color.rgb(255, 140, 140));

        archiveButton.setOnClickListener(new RoutineActionListener(this, routine, 1));

        buttons.addView(editButton);

        buttons.addView(archiveButton);

        // The button row gets 8 dp above it, and each card gets 10 dp below it, which spaces the
        // cards apart.
        card.addView(buttons, createMarginParams(8, 0));

        routineList.addView(card, createMarginParams(0, 10));

    }

    public final Button createButton(String text) {

        Button button = new Button(this);

        button.setText(text);

        button.setAllCaps(false);

        button.setTextColor(Color.LTGRAY);

        button.setTextSize(13);

        button.setBackgroundColor(Color.TRANSPARENT);

        return button;

    }

    public final int dpToPx(int value) {

        // For example, at density 3 the 42 dp spinner becomes 126 px.
        return Math.round(value * getResources().getDisplayMetrics().density);

    }

    public final EditText createInput(String hint) {

        EditText input = new EditText(this);

        input.setHint(hint);

        input.setHintTextColor(Color.GRAY);

        input.setTextColor(Color.WHITE);

        input.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));

        GradientDrawable inputStyle = new GradientDrawable();

        inputStyle.setColor(Color.rgb(35, 35, 35));

        inputStyle.setCornerRadius(dpToPx(10));

        input.setBackground(inputStyle);

        return input;

    }

    public final LinearLayout.LayoutParams createMarginParams(int top, int bottom) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only vertical margins are set, converted from dp; width fills the parent and height
        // wraps the content.
        params.setMargins(dpToPx(0), dpToPx(top), dpToPx(0), dpToPx(bottom));

        return params;

    }

    public final LinearLayout createRootLayout() {

        LinearLayout root = new LinearLayout(this);

        root.setOrientation(LinearLayout.VERTICAL);

        root.setPadding(dpToPx(20), dpToPx(32), dpToPx(20), dpToPx(20));

        root.setBackgroundColor(Color.BLACK);

        return root;

    }

    public final JsonArrayParser sendRequest(String method, String url, JSONObject payload)

            throws IOException, JSONException {

        // This is blocking network I/O, so it must run off the main thread. Android throws
        // NetworkOnMainThreadException otherwise.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        connection.setRequestMethod(method);

        // Allows 15 s to connect and 20 s per read. Exceeding either throws a
        // SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(15000);

        connection.setReadTimeout(20000);

        connection.setRequestProperty("Accept", "application/json");

        // anonKey goes in the apikey header and the user token in Authorization. "Prefer:
        // return=representation" asks the server to send the affected rows back in the body.
        connection.setRequestProperty("apikey", anonKey);

        connection.setRequestProperty("Authorization", "Bearer " + accessToken);

        connection.setRequestProperty("Prefer", "return=representation");

        // A null payload sends no body. Otherwise the JSON is written as UTF-8 before the status
        // is read.
        if (payload != null) {

            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "application/json");

            try (OutputStream output = connection.getOutputStream()) {

                output.write(payload.toString().getBytes(StandardCharsets.UTF_8));

            }

        }

        // getResponseCode sends the request. A 2xx body comes from the input stream and anything
        // else from the error stream. The error stream may be null, which leaves the body empty.
        int status = connection.getResponseCode();

        InputStream stream = status >= 200 && status < 300

                ? connection.getInputStream()

                : connection.getErrorStream();

        String body = "";

        if (stream != null) {

            StringBuilder bodyText = new StringBuilder();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {

                // readLine drops line breaks, so the body is the lines joined with nothing between
                // them.
                for (String line; (line = reader.readLine()) != null; ) bodyText.append(line);

            }

            body = bodyText.toString();

        }

        // A non-2xx status throws IllegalStateException whose message is the server's error body,
        // or empty if there is none. The status code itself is not passed on.
        if (status < 200 || status >= 300) throw new IllegalStateException(body);

        return new JsonArrayParser(2, body);

    }

    public final void showRoutineDialog(JSONObject routine) {

        // A null routine means the dialog creates a new one. Otherwise the fields are prefilled
        // from the routine.
        boolean isNew = routine == null;

        LinearLayout content = new LinearLayout(this);

        content.setOrientation(LinearLayout.VERTICAL);

        content.setPadding(dpToPx(18), dpToPx(4), dpToPx(18), 0);

        EditText name = createInput("Routine name");

        Spinner method = new Spinner(this);

        // The array order fixes the spinner positions, and the selection loop below matches
        // against these exact strings.
        String[] methods = {"standard", "hidden", "lockscreen", "phone_home", "web_polling", "guess_song", "notes_only", "force", "black_screen"};

        method.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, methods));

        content.addView(method, createMarginParams(10, 10));

        EditText directData = createInput("Routine data (JSON)");

        directData.setSingleLine(false);

        directData.setMinLines(8);

        directData.setGravity(Gravity.TOP | Gravity.START);

        content.addView(directData, createMarginParams(0, 10));

        String defaultData = "{\"links\":[],\"output_method\":\"qr\"}";
        if (!isNew) {

            name.setText(routine.optString("name", ""));

            String selectedMethod = routine.optString("input_method", "standard");

            // An input_method not in the list leaves the spinner at index 0, "standard".
            for (int index = 0; index < methods.length; index++)

                if (methods[index].equals(selectedMethod)) method.setSelection(index);

            JSONObject data = routine.optJSONObject("data");

            // A routine without a data object gets the same default JSON that a new routine starts
            // with.
            directData.setText(data == null ? defaultData : data.toString());

        } else directData.setText("{\"links\":[],\"output_method\":\"qr\"}");

        // Added last but at index 0, so the name field appears above the spinner and the data box.
        content.addView(name, 0, createMarginParams(0, 10));

        AlertDialog dialog = new AlertDialog.Builder(this)

                .setTitle(isNew ? "New routine" : "Edit routine")

                .setView(content)

                .setNegativeButton("Cancel", null)

                .setPositiveButton("Save", null)

                .create();

        // Save and Cancel have no click handlers of their own. The dialog, its three inputs, this
        // activity, the routine (null when new) and the method list all go to
        // RoutineDialogShowListener, which runs when the dialog appears.
        dialog.setOnShowListener(new RoutineDialogShowListener(dialog, name, directData, method, this, routine, methods));

        dialog.show();
    }

    public final void showError(String message) {
        // A single OK button, handled by ActivityDialogClickListener created with 2.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", new ActivityDialogClickListener(this, 2)).show();
    }

    public final void showLoading() {

        // Replaces the whole content view, so any routine cards on screen are gone until another
        // layout is set.
        LinearLayout loading = createRootLayout();

        ProgressBar spinner = new ProgressBar(this);

        spinner.getIndeterminateDrawable().setTint(accentColor);

        loading.addView(spinner, new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42)));

        setContentView(loading);

    }

    public final TextView createLabel(String text, int size, int color, boolean bold) {

        TextView label = new TextView(this);

        label.setText(text);

        label.setTextSize(size);

        label.setTextColor(color);

        // Bold only when requested; otherwise the label keeps the default typeface.
        if (bold) label.setTypeface(null, android.graphics.Typeface.BOLD);

        return label;

    }

}
