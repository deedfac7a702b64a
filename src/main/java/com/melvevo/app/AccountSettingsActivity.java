/*
 * Account screen that takes its server URL, API key, access token and user id from Intent extras,
 * shows a spinner, and hands this activity to AccountSettingsTask on a single background thread.
 * request() performs one blocking authenticated JSON call and throws on any non-2xx status.
 * showContent() then builds the editable profile, security, drawings and settings sections from
 * userSettings, which must already be populated. Each button delegates to a listener that receives
 * this activity, plus the input field where one exists, and an int that tells the same listener
 * class which action to run.
 */
package com.melvevo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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

import app.actions.AccountSettingsClickListener;
import app.actions.AccountSettingsSaveClickListener;
import app.actions.AccountSettingsTask;
import app.actions.ActivityDialogClickListener;
import app.actions.JsonArrayParser;

public final class AccountSettingsActivity extends Activity {

   /**
    * Opaque yellow used to tint the spinner, colour section headings and fill the primary save
    * buttons.
    */
   public static final int ACCENT_COLOR = Color.rgb(250, 204, 21);

   /**
    * One worker thread, so background tasks run one at a time in submission order; onDestroy shuts
    * it down.
    */
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   public String supabaseUrl;
   public String anonKey;
   public String accessToken;
   public String userId;
   /**
    * showContent dereferences this without a null check, so it must be assigned before that method
    * runs.
    */
   public JSONObject userSettings;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // FLAG_SECURE blocks screenshots and screen recording and blanks the window in the
      // recent-apps preview.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      // getStringExtra returns null for an absent extra, and request() uses these values as they
      // are.
      supabaseUrl = getIntent().getStringExtra("supabaseUrl");
      anonKey = getIntent().getStringExtra("anonKey");
      accessToken = getIntent().getStringExtra("accessToken");
      userId = getIntent().getStringExtra("userId");
      // The spinner goes up first so the screen is not blank while the background task works.
      showLoading();
      executor.execute(new AccountSettingsTask(this, 0));
   }

   public final void showLoading() {
      LinearLayout root = createRootLayout();
      ProgressBar spinner = new ProgressBar(this);
      spinner.getIndeterminateDrawable().setTint(ACCENT_COLOR);
      root.addView(spinner, new LinearLayout.LayoutParams(dp(42), dp(42)));
      setContentView(root);
   }

   public final void showError(String message) {
      new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", new ActivityDialogClickListener(this, 0)).show();
   }

   /**
    * Must run off the main thread, since Android rejects network calls made there; the connection
    * waits up to 15 s to connect and 20 s per read.
    */
   public final JsonArrayParser request(String method, String url, JSONObject payload) throws IOException, JSONException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod(method);
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(20000);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("apikey", anonKey);
      connection.setRequestProperty("Authorization", "Bearer " + accessToken);
      // Asks the server to return the affected rows in the response body rather than an empty
      // reply.
      connection.setRequestProperty("Prefer", "return=representation");
      // A null payload sends no body, as for a GET; otherwise the JSON text goes out as UTF-8.
      if (payload != null) {
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
         // Closing the stream finishes the request body before getResponseCode below sends the
         // request and reads the reply.
         try (OutputStream output = connection.getOutputStream()) {
            output.write(payload.toString().getBytes(StandardCharsets.UTF_8));
         }
      }

      int status = connection.getResponseCode();
      // 2xx replies are read from the input stream, anything else from the error stream, which can
      // be null when there is no body.
      InputStream stream = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
      String text;
      if (stream == null) {
         text = "";
      } else {
         StringBuilder builder = new StringBuilder();
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            // readLine strips line terminators, so a multi-line body is joined with its line
            // breaks removed.
            while ((line = reader.readLine()) != null) {
               builder.append(line);
            }
         }
         text = builder.toString();
      }
      // For example, a 401 reply carrying an error body is thrown with that body as its message,
      // or with an empty message if there was no error stream.
      if (status < 200 || status >= 300) {
         throw new IllegalStateException(text);
      }
      return new JsonArrayParser(0, text);
   }

   /**
    * Builds views, so it must run on the UI thread; it rereads userSettings each time and replaces
    * the whole content view.
    */
   public final void showContent() {
      LinearLayout root = createRootLayout();
      LinearLayout top = new LinearLayout(this);
      top.setGravity(Gravity.CENTER_VERTICAL);
      // Zero width with weight 1 makes the title fill the row, pushing the Done button to the
      // right edge.
      top.addView(createText("Account & settings", 28, Color.WHITE, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
      Button done = new Button(this);
      done.setText("Done");
      done.setAllCaps(false);
      done.setTextColor(Color.LTGRAY);
      done.setTextSize(13);
      done.setBackgroundColor(Color.TRANSPARENT);
      // The same listener class serves Done, Change password and Open number drawings, told apart
      // by the int 0, 1 or 2.
      done.setOnClickListener(new AccountSettingsClickListener(this, 0));
      top.addView(done);
      root.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      ScrollView scroll = new ScrollView(this);
      LinearLayout body = new LinearLayout(this);
      body.setOrientation(LinearLayout.VERTICAL);
      body.setPadding(0, dp(16), 0, 0);
      scroll.addView(body);

      body.addView(createText("Public profile", 17, ACCENT_COLOR, true), createSpacedParams(8));
      EditText username = createInput("Username");
      username.setText(this.userSettings.optString("username", ""));
      body.addView(username, createSpacedParams(10));
      Button saveUsername = createButton("Save username", ACCENT_COLOR, Color.BLACK);
      // The EditText itself is passed, so the listener reads whatever text it holds when clicked;
      // 0 here and 1 for the settings save choose the action.
      saveUsername.setOnClickListener(new AccountSettingsSaveClickListener(this, username, 0));
      body.addView(saveUsername, createSpacedParams(22));

      body.addView(createText("Security", 17, ACCENT_COLOR, true), createSpacedParams(8));
      Button password = createButton("Change password", Color.rgb(35, 35, 35), Color.WHITE);
      password.setOnClickListener(new AccountSettingsClickListener(this, 1));
      body.addView(password, createSpacedParams(22));

      body.addView(createText("Number drawings", 17, ACCENT_COLOR, true), createSpacedParams(8));
      body.addView(createText("Create the 1-12 drawings used by routines on this device.", 14, Color.LTGRAY, false), createSpacedParams(9));
      Button drawings = createButton("Open number drawings", Color.rgb(35, 35, 35), Color.WHITE);
      drawings.setOnClickListener(new AccountSettingsClickListener(this, 2));
      body.addView(drawings, createSpacedParams(22));

      body.addView(createText("Application settings", 17, ACCENT_COLOR, true), createSpacedParams(8));
      body.addView(createText("These are the saved settings shared with your routines. Edit only fields you recognize.", 14, Color.LTGRAY, false), createSpacedParams(9));
      EditText settings = createInput("Settings JSON");
      // Multi-line, at least ten lines tall, with text anchored top-left so long JSON stays
      // readable.
      settings.setSingleLine(false);
      settings.setMinLines(10);
      settings.setGravity(Gravity.TOP | Gravity.START);
      // optJSONObject yields null when the key is missing or is not an object, and the field then
      // shows "{}".
      JSONObject settingsJson = this.userSettings.optJSONObject("app_settings");
      settings.setText(settingsJson == null ? "{}" : settingsJson.toString());
      body.addView(settings, createSpacedParams(10));
      Button saveSettings = createButton("Save application settings", ACCENT_COLOR, Color.BLACK);
      saveSettings.setOnClickListener(new AccountSettingsSaveClickListener(this, settings, 1));
      body.addView(saveSettings, createSpacedParams(20));

      // Zero height with weight 1 gives the scroll view all vertical space left below the header
      // row.
      root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
      setContentView(root);
   }

   @Override
   public final void onDestroy() {
      // shutdownNow interrupts a running task and discards queued ones before the activity is torn
      // down.
      executor.shutdownNow();
      super.onDestroy();
   }

   public final LinearLayout createRootLayout() {
      LinearLayout root = new LinearLayout(this);
      root.setOrientation(LinearLayout.VERTICAL);
      // Black vertical container with 20 dp sides and bottom and 32 dp top padding, used for both
      // the spinner and content screens.
      root.setPadding(dp(20), dp(32), dp(20), dp(20));
      root.setBackgroundColor(Color.BLACK);
      return root;
   }

   public final TextView createText(String value, int sp, int color, boolean bold) {
      TextView text = new TextView(this);
      text.setText(value);
      text.setTextSize(sp);
      text.setTextColor(color);
      if (bold) {
         text.setTypeface(null, Typeface.BOLD);
      }
      return text;
   }

   public final EditText createInput(String hint) {
      EditText input = new EditText(this);
      input.setHint(hint);
      input.setHintTextColor(Color.GRAY);
      input.setTextColor(Color.WHITE);
      input.setPadding(dp(14), dp(12), dp(14), dp(12));
      GradientDrawable background = new GradientDrawable();
      background.setColor(Color.rgb(35, 35, 35));
      background.setCornerRadius(dp(10));
      input.setBackground(background);
      return input;
   }

   public final Button createButton(String value, int background, int foreground) {
      Button button = new Button(this);
      button.setText(value);
      button.setTextColor(foreground);
      button.setTextSize(16);
      button.setAllCaps(false);
      button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
      button.setPadding(dp(16), dp(9), dp(16), dp(9));
      GradientDrawable shape = new GradientDrawable();
      shape.setColor(background);
      shape.setCornerRadius(dp(10));
      button.setBackground(shape);
      return button;
   }

   /**
    * Full-width, wrap-height params with only a bottom margin, used to space the stacked sections.
    */
   public final LinearLayout.LayoutParams createSpacedParams(int bottomDp) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.setMargins(dp(0), dp(0), dp(0), dp(bottomDp));
      return params;
   }

   /**
    * Scales by screen density and rounds to whole pixels; at density 2.75, dp(42) is 115.5, which
    * rounds to 116.
    */
   public final int dp(int value) {
      return Math.round(value * getResources().getDisplayMetrics().density);
   }

}
