package app.webbridge;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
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
 * One Runnable for many call sites. kind picks the branch, and target and payload are cast to the
 * types that branch expects, so a kind paired with the wrong objects fails with ClassCastException
 * only when run.
 */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Argument order is (target, kind, payload), not the field order.
     */
    public ActivityTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override
    public final void run() {
        // i and i2 are only the codes 0 and 1, passed on to the tasks and listeners built below.
        int i = 0;
        int i2 = 1;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                // kind 0: payload is a String handed straight to the dispatcher's callback.
                ValueDispatcher valueDispatcher = (ValueDispatcher) obj2;
                valueDispatcher.callback.onValue((String) obj);
                return;
            case 1:
                // kind 1 is posted after the captcha WebView saw an http request. Both script
                // interfaces are removed before error 10 is reported, so the page can no longer
                // call native code once the failure is delivered.
                CaptchaHost captchaHost = (CaptchaHost) ((AppWebViewClient) obj2).owner;
                ((WebView) captchaHost.webView).removeJavascriptInterface("JSInterface");
                ((WebView) captchaHost.webView).removeJavascriptInterface("JSDI");
                ApiError eError = new ApiError(10, "Insecure resource " + ((Uri) obj) + " requested");
                ((CaptchaCallback) captchaHost.listener).onCompleted(eError);
                return;
            case 2:
                // kind 2: the token is reset to an empty string before the button is relabelled,
                // so a retry never reuses the failed token. Text colour -1 is white.
                int i3 = NativeConsoleActivity.ACCENT_COLOR;
                ((CaptchaTokenSetter) obj2).accept("");
                Button button = (Button) obj;
                button.setText("Verification failed. Tap to retry");
                button.setTextColor(-1);
                return;
            case 3:
                JSONObject jSONObject = (JSONObject) obj;
                int i4 = NativeConsoleActivity.ACCENT_COLOR;
                // kind 3: a missing "id" becomes an empty string through optString, and any
                // failure while building or sending is dropped with no feedback.
                NativeConsoleActivity nativeConsoleActivity = (NativeConsoleActivity) obj2;
                nativeConsoleActivity.getClass();
                try {
                    JSONObject json = new JSONObject().put("p_routine_id", jSONObject.optString("id"));
                    nativeConsoleActivity.sendRequest("POST", nativeConsoleActivity.supabaseConfig.first + "/rest/v1/rpc/activate_routine_secure", json, true);
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 4:
                NativeConsoleActivity nativeConsoleActivity2 = (NativeConsoleActivity) obj2;
                // The typed email is kept in the sign-up draft before the auth step is posted, so
                // step 2 prefills it when it shows again.
                nativeConsoleActivity2.cachedResponse.summary = ((EditText) obj).getText().toString();
                nativeConsoleActivity2.mainHandler.post(new AuthStepTask(nativeConsoleActivity2, null, i2));
                return;
            case 5:
                // kind 5 does blocking network I/O and must run off the UI thread. Both outcomes
                // return to the UI through runOnUiThread.
                String str = (String) obj;
                NotesInputActivity notesInputActivity = (NotesInputActivity) obj2;
                notesInputActivity.getClass();
                HttpURLConnection httpURLConnection = null;
                try {
                    String buildSearchUrl = notesInputActivity.buildSearchUrl(str);
                    JSONObject json2 = new JSONObject().put("routineId", notesInputActivity.routineId).put("value", buildSearchUrl);
                    httpURLConnection = (HttpURLConnection) new URL(NativeConsoleActivity.siteUrl() + "/.netlify/functions/set-dynamic-qr").openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    // Timeouts are in milliseconds: 15 s to connect, 20 s to read.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(20000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Authorization", "Bearer " + notesInputActivity.accessToken);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    // Hand-written try-with-resources: if close also fails after a failed write,
                    // that error is attached as suppressed and the write error is the one thrown.
                    try {
                        outputStream.write(json2.toString().getBytes(StandardCharsets.UTF_8));
                    } catch (Throwable th) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                    outputStream.close();
                    int responseCode = httpURLConnection.getResponseCode();
                    // The body is not read; closing it releases the response.
                    InputStream response = responseCode >= 200 && responseCode < 300 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                    if (response != null) {
                        response.close();
                    }
                    // Any status outside 200–299, redirects included, takes the same failure path
                    // as an I/O error (NotesSaveTask kind 5).
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IllegalStateException("Request failed");
                    }
                    // query changes only after the server accepted the value.
                    notesInputActivity.query = str;
                    notesInputActivity.runOnUiThread(new NotesSaveTask(notesInputActivity, 4));
                    return;
                } catch (Exception unused2) {
                    notesInputActivity.runOnUiThread(new NotesSaveTask(notesInputActivity, 5));
                    return;
                } finally {
                    // Releases the connection on every outcome, failures included.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            case 6:
                JSONObject jSONObject2 = (JSONObject) obj;
                int i6 = RoutineManagerActivity.accentColor;
                // kind 6: getString throws when "id" is missing, so no PATCH is sent and the error
                // task (kind 2) runs. A successful PATCH reloads the list on the executor, not on
                // the UI thread.
                RoutineManagerActivity routineManagerActivity = (RoutineManagerActivity) obj2;
                routineManagerActivity.getClass();
                try {
                    routineManagerActivity.sendRequest("PATCH", routineManagerActivity.supabaseUrl + "/rest/v1/routines?id=eq." + jSONObject2.getString("id"), new JSONObject().put("is_active", false));
                    RoutineLoadTask routineLoadTask = new RoutineLoadTask(routineManagerActivity, i);
                    routineManagerActivity.executor.execute(routineLoadTask);
                    return;
                } catch (Exception unused3) {
                    routineManagerActivity.runOnUiThread(new RoutineLoadTask(routineManagerActivity, 2));
                    return;
                }
            case 7:
                int i7 = RoutineManagerActivity.accentColor;
                RoutineManagerActivity routineManagerActivity2 = (RoutineManagerActivity) obj2;
                // kind 7 builds the whole screen, so it must run on the UI thread. Gravity 16
                // centres vertically.
                ViewGroup rootLayout = routineManagerActivity2.createRootLayout();
                LinearLayout linearLayout = new LinearLayout(routineManagerActivity2);
                linearLayout.setGravity(16);
                // Width 0 with weight 1 gives the title whatever space the two buttons leave.
                linearLayout.addView(routineManagerActivity2.createLabel("Manage routines", 28, -1, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
                Button createButton = routineManagerActivity2.createButton("Spectators");
                int i8 = RoutineManagerActivity.accentColor;
                createButton.setTextColor(i8);
                createButton.setOnClickListener(new RoutineNavigationListener(routineManagerActivity2, i));
                linearLayout.addView(createButton);
                Button createButton2 = routineManagerActivity2.createButton("Done");
                createButton2.setOnClickListener(new RoutineNavigationListener(routineManagerActivity2, i2));
                linearLayout.addView(createButton2);
                rootLayout.addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
                rootLayout.addView(routineManagerActivity2.createLabel("Create and edit routines directly on this Android device.", 14, -3355444, false), routineManagerActivity2.createMarginParams(8, 16));
                Button button2 = new Button(routineManagerActivity2);
                button2.setText("+ New routine");
                // Black text on an accent-coloured background. Gravity 8388627 is start plus
                // vertical centre.
                button2.setTextColor(-16777216);
                button2.setTextSize(16.0f);
                button2.setAllCaps(false);
                button2.setGravity(8388627);
                button2.setPadding(routineManagerActivity2.dpToPx(16), routineManagerActivity2.dpToPx(9), routineManagerActivity2.dpToPx(16), routineManagerActivity2.dpToPx(9));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(i8);
                gradientDrawable.setCornerRadius(routineManagerActivity2.dpToPx(10));
                button2.setBackground(gradientDrawable);
                button2.setOnClickListener(new RoutineNavigationListener(routineManagerActivity2, 2));
                rootLayout.addView(button2, routineManagerActivity2.createMarginParams(0, 14));
                ScrollView scrollView = new ScrollView(routineManagerActivity2);
                LinearLayout linearLayout2 = new LinearLayout(routineManagerActivity2);
                // routineList is replaced here, before any card is added to it below.
                routineManagerActivity2.routineList = linearLayout2;
                linearLayout2.setOrientation(1);
                scrollView.addView(routineManagerActivity2.routineList);
                // Height 0 with weight 1 makes the list fill the height left under the header.
                rootLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                JSONArray jSONArray = (JSONArray) obj;
                if (jSONArray.length() == 0) {
                    routineManagerActivity2.routineList.addView(routineManagerActivity2.createLabel("No active routines", 17, -3355444, false));
                }
                // An entry that fails to read or render is skipped, and the rest are still shown.
                for (int i9 = 0; i9 < jSONArray.length(); i9++) {
                    try {
                        routineManagerActivity2.addRoutineCard(jSONArray.getJSONObject(i9));
                    } catch (Exception unused4) {
                    }
                }
                // The screen is set only after it is fully built.
                routineManagerActivity2.setContentView(rootLayout);
                return;
            case 8:
                // kind 8 matches kind 6, but for spectator_routines and SpectatorRoutineLoadTask.
                JSONObject jSONObject3 = (JSONObject) obj;
                int i10 = SpectatorRoutineManagerActivity.ACCENT_COLOR;
                SpectatorRoutineManagerActivity spectatorRoutineManagerActivity = (SpectatorRoutineManagerActivity) obj2;
                spectatorRoutineManagerActivity.getClass();
                try {
                    spectatorRoutineManagerActivity.sendRequest("PATCH", spectatorRoutineManagerActivity.supabaseUrl + "/rest/v1/spectator_routines?id=eq." + jSONObject3.getString("id"), new JSONObject().put("is_active", false));
                    SpectatorRoutineLoadTask spectatorRoutineLoadTask = new SpectatorRoutineLoadTask(spectatorRoutineManagerActivity, i);
                    spectatorRoutineManagerActivity.executor.execute(spectatorRoutineLoadTask);
                    return;
                } catch (Exception unused5) {
                    spectatorRoutineManagerActivity.runOnUiThread(new SpectatorRoutineLoadTask(spectatorRoutineManagerActivity, 2));
                    return;
                }
            case 9:
                int i11 = SpectatorRoutineManagerActivity.ACCENT_COLOR;
                // kind 9 mirrors kind 7. ActivityClickListener code 0 serves Done and code 1
                // serves the new-routine button.
                SpectatorRoutineManagerActivity spectatorRoutineManagerActivity2 = (SpectatorRoutineManagerActivity) obj2;
                ViewGroup rootLayout2 = spectatorRoutineManagerActivity2.createRootLayout();
                LinearLayout linearLayout3 = new LinearLayout(spectatorRoutineManagerActivity2);
                linearLayout3.setGravity(16);
                linearLayout3.addView(spectatorRoutineManagerActivity2.createTextView("Volunteer routines", 27, -1, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
                Button createButton3 = spectatorRoutineManagerActivity2.createButton("Done");
                createButton3.setOnClickListener(new ActivityClickListener(spectatorRoutineManagerActivity2, i));
                linearLayout3.addView(createButton3);
                rootLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(-1, -2));
                rootLayout2.addView(spectatorRoutineManagerActivity2.createTextView("These routines are managed locally in the Android app.", 14, -3355444, false), spectatorRoutineManagerActivity2.createLayoutParams(8, 16));
                Button button3 = new Button(spectatorRoutineManagerActivity2);
                button3.setText("+ New volunteer routine");
                button3.setTextColor(-16777216);
                button3.setTextSize(16.0f);
                button3.setAllCaps(false);
                button3.setGravity(8388627);
                button3.setPadding(spectatorRoutineManagerActivity2.dpToPx(16), spectatorRoutineManagerActivity2.dpToPx(9), spectatorRoutineManagerActivity2.dpToPx(16), spectatorRoutineManagerActivity2.dpToPx(9));
                int i12 = SpectatorRoutineManagerActivity.ACCENT_COLOR;
                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setColor(i12);
                gradientDrawable2.setCornerRadius(spectatorRoutineManagerActivity2.dpToPx(10));
                button3.setBackground(gradientDrawable2);
                button3.setOnClickListener(new ActivityClickListener(spectatorRoutineManagerActivity2, i2));
                rootLayout2.addView(button3, spectatorRoutineManagerActivity2.createLayoutParams(0, 14));
                ScrollView scrollView2 = new ScrollView(spectatorRoutineManagerActivity2);
                LinearLayout linearLayout4 = new LinearLayout(spectatorRoutineManagerActivity2);
                spectatorRoutineManagerActivity2.routineList = linearLayout4;
                linearLayout4.setOrientation(1);
                scrollView2.addView(spectatorRoutineManagerActivity2.routineList);
                rootLayout2.addView(scrollView2, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                JSONArray jSONArray2 = (JSONArray) obj;
                if (jSONArray2.length() == 0) {
                    spectatorRoutineManagerActivity2.routineList.addView(spectatorRoutineManagerActivity2.createTextView("No active volunteer routines", 17, -3355444, false));
                }
                for (int i13 = 0; i13 < jSONArray2.length(); i13++) {
                    try {
                        spectatorRoutineManagerActivity2.addRoutineCard(jSONArray2.getJSONObject(i13));
                    } catch (Exception unused6) {
                    }
                }
                spectatorRoutineManagerActivity2.setContentView(rootLayout2);
                return;
            // Every other kind applies the payload Typeface.
            default:
                ((TypefaceApplier) obj2).apply((Typeface) obj);
                return;
        }
    }
}
