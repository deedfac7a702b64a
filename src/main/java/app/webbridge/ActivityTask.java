/*
 * Runs one of several deferred actions as a Runnable, chosen by an integer kind fixed at
 * construction. Each branch casts target and payload to the types its kind expects, so a task
 * built with a mismatched pair fails with ClassCastException when it runs. The branches cover
 * captcha teardown and retry, routine activation and deactivation through REST calls, posting a
 * dynamic QR value, and building the two routine manager screens. Most branches hand follow-up
 * work to another task on an executor, a handler or the UI thread, and every kind outside 0 to 9
 * applies a typeface.
 */
package app.webbridge;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.NotesInputActivity;
import com.melvevo.app.RoutineManagerActivity;
import com.melvevo.app.SpectatorRoutineManagerActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.actions.ActivityClickListener;
import app.actions.AuthStepTask;
import app.actions.CaptchaTokenSetter;
import app.actions.NotesSaveTask;
import app.actions.RoutineLoadTask;
import app.actions.RoutineNavigationListener;
import app.actions.SpectatorRoutineLoadTask;
import captcha.CaptchaHost;
import widget.TypefaceApplier;

/**
 * All three fields are final, so each task carries one fixed action and its arguments from
 * construction to run.
 */
public final class ActivityTask implements Runnable {
    /**
     * Selects the branch in run: 0 to 9 have their own cases, and every other value goes to the
     * typeface branch.
     */
    public final int kind;
    /**
     * The object the action works on; its expected type depends on kind, for example a
     * NativeConsoleActivity for kinds 3 and 4.
     */
    public final Object target;
    /**
     * The argument for the action, such as a String, Uri, Button, JSONObject or JSONArray, cast
     * according to kind.
     */
    public final Object payload;

    public ActivityTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Kind codes for the tasks and listeners built below: i is 0 and i2 is 1, so new
        // RoutineLoadTask(activity, i) asks for kind 0.
        int i = 0;
        int i2 = 1;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (this.kind) {
            // kind 0: passes the String payload unchanged to the ValueDispatcher's callback
            // through onValue.
            case 0:
                ((ValueDispatcher) obj2).callback.onValue((String) obj);
                return;
            // kind 1: posted by AppWebViewClient when the captcha page requests an http URL. Both
            // JavaScript interfaces are removed from the captcha WebView first, and then the
            // listener receives error code 10 with a message that names the requested URI.
            case 1:
                CaptchaHost captchaHost = (CaptchaHost) ((AppWebViewClient) obj2).owner;
                ((WebView) captchaHost.webView).removeJavascriptInterface("JSInterface");
                ((WebView) captchaHost.webView).removeJavascriptInterface("JSDI");
                ApiError error = new ApiError(10, "Insecure resource " + ((Uri) obj) + " requested");
                ((CaptchaCallback) captchaHost.listener).onCompleted(error);
                return;
            case 2:
                // kind 2: the token is reset to an empty string before the button is relabelled,
                // so a retry never reuses the failed token.
                ((CaptchaTokenSetter) obj2).accept("");
                // The payload button becomes the retry control; its text and white colour are the
                // only view state changed here.
                Button button = (Button) obj;
                button.setText("Verification failed. Tap to retry");
                button.setTextColor(Color.WHITE);
                return;
            // kind 3: calls the activate_routine_secure RPC with the routine's id as p_routine_id.
            // optString gives an empty string when the routine has no id. Any failure while
            // building or sending is dropped, and nothing is reported back.
            case 3:
                JSONObject routine = (JSONObject) obj;
                NativeConsoleActivity nativeConsoleActivity = (NativeConsoleActivity) obj2;
                try {
                    JSONObject json = new JSONObject().put("p_routine_id", routine.optString("id"));
                    nativeConsoleActivity.sendRequest("POST", nativeConsoleActivity.supabaseConfig.first + "/rest/v1/rpc/activate_routine_secure", json, true);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            // kind 4: the payload is the email field. The auth step task is built with kind 1 and
            // a null second argument and is posted to the activity's main handler.
            case 4:
                NativeConsoleActivity nativeConsoleActivity2 = (NativeConsoleActivity) obj2;
                // The typed email is kept in the sign-up draft before the auth step is posted, so
                // step 2 prefills it when it shows again.
                nativeConsoleActivity2.cachedResponse.summary = ((EditText) obj).getText().toString();
                nativeConsoleActivity2.mainHandler.post(new AuthStepTask(nativeConsoleActivity2, null, i2));
                return;
            // kind 5: stores a search URL built from the text as the routine's dynamic QR value.
            // It POSTs the JSON {routineId, value} with the bearer access token and allows 15 s to
            // connect and 20 s to read. Only a 2xx status counts as success: query is then updated
            // and NotesSaveTask kind 4 runs on the UI thread. Any exception, including the one
            // thrown for other statuses, runs NotesSaveTask kind 5 instead.
            case 5:
                String text = (String) obj;
                NotesInputActivity notesInputActivity = (NotesInputActivity) obj2;
                HttpURLConnection httpURLConnection = null;
                try {
                    String searchUrl = notesInputActivity.buildSearchUrl(text);
                    JSONObject body = new JSONObject().put("routineId", notesInputActivity.routineId).put("value", searchUrl);
                    httpURLConnection = (HttpURLConnection) new URL(NativeConsoleActivity.siteUrl() + "/.netlify/functions/set-dynamic-qr").openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(20000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Authorization", "Bearer " + notesInputActivity.accessToken);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    // If the write fails, the stream is closed here, any close error is attached
                    // as suppressed, and the write error is rethrown to the outer handlers.
                    try {
                        outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    } catch (Throwable writeError) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                writeError.addSuppressed(closeError);
                            }
                        }
                        throw writeError;
                    }
                    outputStream.close();
                    // getResponseCode completes the request. A 2xx code is read from
                    // getInputStream and any other code from getErrorStream, which can return
                    // null.
                    int responseCode = httpURLConnection.getResponseCode();
                    // The body is not read; closing it releases the response.
                    InputStream response = responseCode >= 200 && responseCode < 300 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                    if (response != null) {
                        response.close();
                    }
                    // Checked only after the stream is closed, so a failed status still releases
                    // it; for example a 404 throws here and ends in NotesSaveTask kind 5.
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IllegalStateException("Request failed");
                    }
                    // query changes only after the server accepted the value, so a failed save
                    // leaves the previous text in place.
                    notesInputActivity.query = text;
                    notesInputActivity.runOnUiThread(new NotesSaveTask(notesInputActivity, 4));
                    return;
                } catch (Exception ignored) {
                    notesInputActivity.runOnUiThread(new NotesSaveTask(notesInputActivity, 5));
                    return;
                } finally {
                    // Releases the connection on every outcome, failures included.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            // kind 6: deactivates a routine by PATCHing is_active to false on the row with the
            // matching id; getString throws when the id is missing. On success the list is
            // reloaded through RoutineLoadTask kind 0 on the executor. On any failure
            // RoutineLoadTask kind 2 runs on the UI thread.
            case 6:
                JSONObject routineJson = (JSONObject) obj;
                RoutineManagerActivity routineManagerActivity = (RoutineManagerActivity) obj2;
                try {
                    routineManagerActivity.sendRequest("PATCH", routineManagerActivity.supabaseUrl + "/rest/v1/routines?id=eq." + routineJson.getString("id"), new JSONObject().put("is_active", false));
                    routineManagerActivity.executor.execute(new RoutineLoadTask(routineManagerActivity, i));
                    return;
                } catch (Exception ignored) {
                    routineManagerActivity.runOnUiThread(new RoutineLoadTask(routineManagerActivity, 2));
                    return;
                }
            case 7:
                RoutineManagerActivity managerActivity = (RoutineManagerActivity) obj2;
                // kind 7 builds the whole screen, so it must run on the UI thread.
                ViewGroup rootLayout = managerActivity.createRootLayout();
                // Header row: the title gets width 0 with weight 1, so it takes the spare width
                // and pushes the Spectators and Done buttons to the right end.
                LinearLayout header = new LinearLayout(managerActivity);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.addView(managerActivity.createLabel("Manage routines", 28, Color.WHITE, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                Button spectatorsButton = managerActivity.createButton("Spectators");
                spectatorsButton.setTextColor(RoutineManagerActivity.accentColor);
                // Listener kinds: 0 for Spectators, 1 for Done, and 2 for the new-routine button
                // below.
                spectatorsButton.setOnClickListener(new RoutineNavigationListener(managerActivity, i));
                header.addView(spectatorsButton);
                Button doneButton = managerActivity.createButton("Done");
                doneButton.setOnClickListener(new RoutineNavigationListener(managerActivity, i2));
                header.addView(doneButton);
                rootLayout.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                rootLayout.addView(managerActivity.createLabel("Create and edit routines directly on this Android device.", 14, Color.LTGRAY, false), managerActivity.createMarginParams(8, 16));
                // The new-routine button is styled here instead of through createButton: a rounded
                // accent background with 10 dp corners and 16 by 9 dp padding.
                Button newRoutineButton = new Button(managerActivity);
                newRoutineButton.setText("+ New routine");
                // Black text on an accent-coloured background.
                newRoutineButton.setTextColor(Color.BLACK);
                newRoutineButton.setTextSize(16.0f);
                newRoutineButton.setAllCaps(false);
                newRoutineButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                newRoutineButton.setPadding(managerActivity.dpToPx(16), managerActivity.dpToPx(9), managerActivity.dpToPx(16), managerActivity.dpToPx(9));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(RoutineManagerActivity.accentColor);
                gradientDrawable.setCornerRadius(managerActivity.dpToPx(10));
                newRoutineButton.setBackground(gradientDrawable);
                newRoutineButton.setOnClickListener(new RoutineNavigationListener(managerActivity, 2));
                rootLayout.addView(newRoutineButton, managerActivity.createMarginParams(0, 14));
                ScrollView scrollView = new ScrollView(managerActivity);
                // The new list container is stored in routineList before the placeholder or any
                // card is added. Each run of this branch replaces the previous container.
                LinearLayout routineList = new LinearLayout(managerActivity);
                managerActivity.routineList = routineList;
                routineList.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(managerActivity.routineList);
                // Height 0 with weight 1 lets the scroll view fill the height left over by the
                // header, the hint and the button.
                rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                JSONArray routines = (JSONArray) obj;
                // An empty array shows only the placeholder, and the loop below then adds nothing.
                if (routines.length() == 0) {
                    managerActivity.routineList.addView(managerActivity.createLabel("No active routines", 17, Color.LTGRAY, false));
                }
                for (int index = 0; index < routines.length(); index++) {
                    // An entry that is not an object, or whose card fails to build, is skipped
                    // silently, so one bad row does not stop the rest.
                    try {
                        managerActivity.addRoutineCard(routines.getJSONObject(index));
                    } catch (Exception ignored) {
                    }
                }
                // The layout is attached only once it is complete, and it replaces whatever
                // content the activity showed before.
                managerActivity.setContentView(rootLayout);
                return;
            // kind 8: does the same as kind 6 for the spectator_routines table. It reloads with
            // SpectatorRoutineLoadTask kind 0, or runs kind 2 on the UI thread on failure.
            case 8:
                JSONObject spectatorRoutineJson = (JSONObject) obj;
                SpectatorRoutineManagerActivity spectatorRoutineManagerActivity = (SpectatorRoutineManagerActivity) obj2;
                try {
                    spectatorRoutineManagerActivity.sendRequest("PATCH", spectatorRoutineManagerActivity.supabaseUrl + "/rest/v1/spectator_routines?id=eq." + spectatorRoutineJson.getString("id"), new JSONObject().put("is_active", false));
                    spectatorRoutineManagerActivity.executor.execute(new SpectatorRoutineLoadTask(spectatorRoutineManagerActivity, i));
                    return;
                } catch (Exception ignored) {
                    spectatorRoutineManagerActivity.runOnUiThread(new SpectatorRoutineLoadTask(spectatorRoutineManagerActivity, 2));
                    return;
                }
            // kind 9: builds the volunteer routine screen the same way as kind 7, with a 27-point
            // title, no Spectators button, and ActivityClickListener kind 0 for Done and kind 1
            // for the new-routine button.
            case 9:
                SpectatorRoutineManagerActivity spectatorManagerActivity = (SpectatorRoutineManagerActivity) obj2;
                ViewGroup spectatorRootLayout = spectatorManagerActivity.createRootLayout();
                LinearLayout spectatorHeader = new LinearLayout(spectatorManagerActivity);
                spectatorHeader.setGravity(Gravity.CENTER_VERTICAL);
                spectatorHeader.addView(spectatorManagerActivity.createTextView("Volunteer routines", 27, Color.WHITE, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                Button spectatorDoneButton = spectatorManagerActivity.createButton("Done");
                spectatorDoneButton.setOnClickListener(new ActivityClickListener(spectatorManagerActivity, i));
                spectatorHeader.addView(spectatorDoneButton);
                spectatorRootLayout.addView(spectatorHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                spectatorRootLayout.addView(spectatorManagerActivity.createTextView("These routines are managed locally in the Android app.", 14, Color.LTGRAY, false), spectatorManagerActivity.createLayoutParams(8, 16));
                Button newSpectatorRoutineButton = new Button(spectatorManagerActivity);
                newSpectatorRoutineButton.setText("+ New volunteer routine");
                newSpectatorRoutineButton.setTextColor(Color.BLACK);
                newSpectatorRoutineButton.setTextSize(16.0f);
                newSpectatorRoutineButton.setAllCaps(false);
                newSpectatorRoutineButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                newSpectatorRoutineButton.setPadding(spectatorManagerActivity.dpToPx(16), spectatorManagerActivity.dpToPx(9), spectatorManagerActivity.dpToPx(16), spectatorManagerActivity.dpToPx(9));
                GradientDrawable spectatorGradientDrawable = new GradientDrawable();
                spectatorGradientDrawable.setColor(SpectatorRoutineManagerActivity.ACCENT_COLOR);
                spectatorGradientDrawable.setCornerRadius(spectatorManagerActivity.dpToPx(10));
                newSpectatorRoutineButton.setBackground(spectatorGradientDrawable);
                newSpectatorRoutineButton.setOnClickListener(new ActivityClickListener(spectatorManagerActivity, i2));
                spectatorRootLayout.addView(newSpectatorRoutineButton, spectatorManagerActivity.createLayoutParams(0, 14));
                ScrollView spectatorScrollView = new ScrollView(spectatorManagerActivity);
                LinearLayout spectatorRoutineList = new LinearLayout(spectatorManagerActivity);
                spectatorManagerActivity.routineList = spectatorRoutineList;
                spectatorRoutineList.setOrientation(LinearLayout.VERTICAL);
                spectatorScrollView.addView(spectatorManagerActivity.routineList);
                spectatorRootLayout.addView(spectatorScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                JSONArray spectatorRoutines = (JSONArray) obj;
                if (spectatorRoutines.length() == 0) {
                    spectatorManagerActivity.routineList.addView(spectatorManagerActivity.createTextView("No active volunteer routines", 17, Color.LTGRAY, false));
                }
                for (int index = 0; index < spectatorRoutines.length(); index++) {
                    try {
                        spectatorManagerActivity.addRoutineCard(spectatorRoutines.getJSONObject(index));
                    } catch (Exception ignored) {
                    }
                }
                spectatorManagerActivity.setContentView(spectatorRootLayout);
                return;
            // Any kind outside 0 to 9 ends here and passes the Typeface payload to the target's
            // apply.
            default:
                ((TypefaceApplier) obj2).apply((Typeface) obj);
                return;
        }
    }
}
