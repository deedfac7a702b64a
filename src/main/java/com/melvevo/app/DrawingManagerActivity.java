/*
 * Drawings screen that reads server URL, API key, access token and user id from Intent extras,
 * shows a spinner, and gives this activity to DrawingTask on a single background thread. request()
 * sends authenticated JSON calls and returns the body wrapped in a JsonArrayParser. uploadImage()
 * sends PNG bytes to a storage path, overwriting any existing object there. Both throw
 * IllegalStateException carrying the server's error text on a non-2xx status, and readStream turns
 * response streams into text for both. View helpers build the black layout, headings and text
 * buttons that the task's results are shown with.
 */
package com.melvevo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.actions.ActivityDialogClickListener;
import app.actions.DrawingTask;
import app.actions.JsonArrayParser;

public final class DrawingManagerActivity extends Activity {

   public static final int ACCENT_COLOR = Color.rgb(250, 204, 21);

   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   /**
    * Raw HashMap with no key or value type, so entries need casts when read back.
    */
   public final HashMap drawingCache = new HashMap();
   public LinearLayout contentLayout;
   public String supabaseUrl;
   public String anonKey;
   public String accessToken;
   public String userId;

   /**
    * Returns an empty string for a null stream; otherwise reads UTF-8 lines, joins them without
    * their line breaks and closes the stream.
    */
   public static String readStream(InputStream stream) throws IOException {
      if (stream == null) {
         return "";
      }
      StringBuilder text = new StringBuilder();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
         String line;
         while ((line = reader.readLine()) != null) {
            text.append(line);
         }
      }
      return text.toString();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      this.supabaseUrl = this.getIntent().getStringExtra("supabaseUrl");
      this.anonKey = this.getIntent().getStringExtra("anonKey");
      this.accessToken = this.getIntent().getStringExtra("accessToken");
      this.userId = this.getIntent().getStringExtra("userId");
      this.showLoading();
      this.executor.execute(new DrawingTask(this, 0));
   }

   public final void showLoading() {
      LinearLayout layout = this.createRootLayout();
      ProgressBar spinner = new ProgressBar(this);
      spinner.getIndeterminateDrawable().setTint(ACCENT_COLOR);
      layout.addView(spinner, new LinearLayout.LayoutParams(this.dp(42), this.dp(42)));
      this.setContentView(layout);
   }

   /**
    * Same dialog listener class as the account screen, but with 1 instead of 0, so its OK button
    * takes a different action.
    */
   public final void showError(String message) {
      (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton("OK", new ActivityDialogClickListener(this, 1)).show();
   }

   public final LinearLayout createRootLayout() {
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setPadding(this.dp(20), this.dp(32), this.dp(20), this.dp(20));
      layout.setBackgroundColor(Color.BLACK);
      return layout;
   }

   public final TextView createText(String text, int textSize, int color, boolean bold) {
      TextView textView = new TextView(this);
      textView.setText(text);
      textView.setTextSize(textSize);
      textView.setTextColor(color);
      if (bold) {
         // Style value 1 is Typeface.BOLD, so this matches the account screen's bold headings.
         textView.setTypeface((Typeface)null, 1);
      }

      return textView;
   }

   /**
    * Header-style text button: transparent background, light grey 13 sp text and no forced
    * capitals.
    */
   public final Button createButton(String text) {
      Button button = new Button(this);
      button.setText(text);
      button.setAllCaps(false);
      button.setTextColor(Color.LTGRAY);
      button.setTextSize(13.0F);
      button.setBackgroundColor(Color.TRANSPARENT);
      return button;
   }

   /**
    * Unlike the account screen's version, this one sets both a top and a bottom margin, in dp.
    */
   public final LinearLayout.LayoutParams createSpacedParams(int topDp, int bottomDp) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.setMargins(this.dp(0), this.dp(topDp), this.dp(0), this.dp(bottomDp));
      return params;
   }

   /**
    * Same headers and timeouts as the account screen's request, but wraps a successful body in
    * JsonArrayParser with 1 rather than 0.
    */
   public final JsonArrayParser request(String method, String path, JSONObject payload) throws IOException, JSONException {
      HttpURLConnection connection = (HttpURLConnection)(new URL(path)).openConnection();
      connection.setRequestMethod(method);
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(20000);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("apikey", this.anonKey);
      connection.setRequestProperty("Authorization", "Bearer " + this.accessToken);
      connection.setRequestProperty("Prefer", "return=representation");
      if (payload != null) {
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
         try (OutputStream output = connection.getOutputStream()) {
            output.write(payload.toString().getBytes(StandardCharsets.UTF_8));
         }
      }

      int status = connection.getResponseCode();
      // A null error stream becomes an empty string through readStream, so the exception message
      // may be empty.
      String text = readStream(status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream());
      if (status >= 200 && status < 300) {
         return new JsonArrayParser(1, text);
      } else {
         throw new IllegalStateException(text);
      }
   }

   public final void uploadImage(String path, byte[] bytes) throws IOException {
      // URLEncoder encodes the whole path, then the encoded slashes are restored so directory
      // segments survive; for example "u1/3.png" comes back unchanged, while a space becomes "+".
      String url = this.supabaseUrl + "/storage/v1/object/uploads/" + URLEncoder.encode(path, "UTF-8").replace("%2F", "/");
      HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setConnectTimeout(15000);
      // Reads may take 30 s here, longer than the 20 s allowed for JSON calls, to leave room for
      // image uploads.
      connection.setReadTimeout(30000);
      connection.setRequestProperty("apikey", this.anonKey);
      connection.setRequestProperty("Authorization", "Bearer " + this.accessToken);
      connection.setRequestProperty("Content-Type", "image/png");
      // Asks the storage endpoint to replace an object already at this path instead of rejecting
      // the upload.
      connection.setRequestProperty("x-upsert", "true");
      try (OutputStream output = connection.getOutputStream()) {
         output.write(bytes);
      }

      // On success the response body is left unread; only a failure reads the error stream for the
      // exception message.
      int status = connection.getResponseCode();
      if (status < 200 || status >= 300) {
         throw new IllegalStateException(readStream(connection.getErrorStream()));
      }
   }

   @Override
   public final void onDestroy() {
      // Interrupts any running task and drops queued ones so background work stops with the
      // screen.
      this.executor.shutdownNow();
      super.onDestroy();
   }

   /**
    * Converts dp to pixels using screen density, rounding to the nearest pixel; at density 3,
    * dp(20) is 60.
    */
   public final int dp(int dp) {
      return Math.round((float)dp * this.getResources().getDisplayMetrics().density);
   }

}
