/*
 * Runs a native sign-in console. It fetches remote configuration, signs the user in with an
 * optional hCaptcha token, checks this install's device ID against the account, and shows the
 * routine list. Blocking HTTP calls go through sendRequest on the single background thread, and
 * every screen change is posted to the main thread through mainHandler. Shared state is
 * supabaseConfig (base URL, anon key, captcha site key) and session (access token, refresh token,
 * user id), which later requests and screens read. Screens are built in code: showCardScreen first
 * tears down any live captcha, then returns an empty card that the helper methods fill with
 * fields, links, buttons and error banners.
 */
package com.melvevo.app;

import compat.WindowInsetsHelper;

import edge.EdgeToEdgeHelper;
import edge.SystemBarsController;

import state.CaptchaState;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hcaptcha.sdk.HCaptchaConfig;
import com.hcaptcha.sdk.HCaptchaSize;
import com.hcaptcha.sdk.HCaptchaTheme;

import app.actions.AuthStepTask;
import app.actions.CaptchaTokenSetter;
import app.actions.ConsoleClickListener;
import app.actions.DispatchClickListener;
import app.actions.NativeConsoleClickListener;
import app.actions.NativeConsoleRunnable;
import app.actions.ScreenBuilderTask;
import app.actions.StringTriple;
import app.actions.UiErrorCallback;
import app.actions.UiResultCallback;

import webbridge.CaptchaConfigBuilder;
import app.webbridge.CaptchaController;
import webbridge.CaptchaOptions;
import webbridge.CaptchaView;

import captchaweb.CaptchaWebView;
import captchaweb.WebViewRegistry;

import compat.Binding;

import http.Attachable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crypto.CipherHelper;

import windowstyle.WindowStyleApi26;
import windowstyle.WindowStyleApi30;
import windowstyle.WindowStyleApi35;

public final class NativeConsoleActivity extends FragmentActivity {
    /**
     * Yellow accent used for primary buttons, the lock icon and the "Create Account" link.
     */
    public static final int ACCENT_COLOR = Color.rgb(250, 204, 21);
    /**
     * A single thread, so queued background work runs one task at a time in submission order;
     * onDestroy shuts it down.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Background tasks post every view change through this handler so it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Binding cachedResponse;
    /**
     * Filled from fetchMobileConfig: first is the base URL, second is the anon key sent as the
     * "apikey" header, third is the captcha site key, or "" when the server sends none.
     */
    public StringTriple supabaseConfig;
    /**
     * Filled from signIn: first is the access token used as the bearer token, second is the
     * refresh token, third is the user id. It is null before sign-in and is cleared by a 401
     * activity result.
     */
    public StringTriple session;
    public LinearLayout rootLayout;
    /**
     * The routine list from the last load; back presses on sub-screens show it again. It starts
     * empty, not null.
     */
    public JSONArray routines = new JSONArray();
    /**
     * Read by onBackPressed to decide whether back returns to the routine list.
     */
    public String currentScreen = "auth";
    /**
     * Set by addCaptchaVerification and torn down by showCardScreen and onDestroy, so at most one
     * controller is live at a time.
     */
    public CaptchaController captchaController;

    /**
     * Set just before the routine manager is launched, so onResume can tell that return apart from
     * other resumes.
     */
    public boolean returningFromRoutineManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySystemBarStyle();
        // FLAG_SECURE keeps the window out of screenshots, screen recording and non-secure
        // displays.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        );
        // The main-thread post runs only after onCreate and the lifecycle calls already queued
        // ahead of it. The background task may start at once, on its own thread.
        mainHandler.post(new NativeConsoleRunnable(this, 1));
        backgroundExecutor.execute(new NativeConsoleRunnable(this, 5));
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars hidden this way can be brought back by the system, so they are hidden again each
        // time the window regains focus.
        if (hasFocus) {
            applySystemBarStyle();
        }
    }

    /**
     * The web site's base URL: the system property "melvevo.siteUrl", read at each call.
     */
    public static String siteUrl() {
        // Falls back to the default when the property is unset, so callers always get a non-null
        // base.
        return System.getProperty("melvevo.siteUrl", "https://app.example");
    }

    public final void applySystemBarStyle() {
        // Edge-to-edge is enabled before the bar controller is chosen, and each call builds a
        // fresh controller for the current window.
        EdgeToEdgeHelper.enableEdgeToEdge(getWindow());
        final Window window = getWindow();
        final View decorView = getWindow().getDecorView();
        final WindowInsetsHelper insetsHelper = new WindowInsetsHelper(decorView);
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Pick the system bar controller matching the running API level.
        final SystemBarsController controller;
        // The checks run from highest level down. For example, API 33 gets WindowStyleApi30 with
        // flag 1, API 28 gets WindowStyleApi26 with flag 0, and API 24 falls through to
        // WindowStyleApi30 with flag 0.
        if (sdkVersion >= 35) {
            controller = new WindowStyleApi35(window, insetsHelper, 1);
        } else if (sdkVersion >= 30) {
            controller = new WindowStyleApi30(window, insetsHelper, 1);
        } else if (sdkVersion >= 26) {
            controller = new WindowStyleApi26(window, insetsHelper, 0);
        } else {
            controller = new WindowStyleApi30(window, insetsHelper, 0);
        }
        // Bars are hidden first, then the controller's bar behavior is applied.
        controller.hideBars();
        controller.applyBarBehavior();
    }

    /**
     * Blocks on the network, so it must run off the main thread. It needs supabaseConfig and
     * session set, because both are read directly. The query keeps rows whose user_id equals
     * session.third and is_active is true, newest first; the %2C sequences are URL-encoded commas
     * separating the selected columns.
     */
    public static void loadRoutines(NativeConsoleActivity activity) {
        try {
            Attachable response = activity.sendRequest(
                "GET",
                activity.supabaseConfig.first + "/rest/v1/routines?select=id%2Cname%2Cinput_method%2Centitlement_locked%2Cdata&user_id=eq."
                    + activity.session.third
                    + "&is_active=eq.true&order=created_at.desc",
                null,
                true
            );
            // The response's arrayValue is cast to JSONArray. A failed cast, a null field or any
            // HTTP error lands in the catch below and shows one generic message.
            activity.routines = (JSONArray) response.arrayValue;
            activity.showRoutines(activity.routines);
        } catch (Exception e) {
            activity.showErrorMessage("Could not load routines. Try again.");
        }
    }

    public final void showRoutines(final JSONArray routineList) {
        // Only posts a ScreenBuilderTask, so it can be called from the background thread; the list
        // is built later on the UI thread.
        mainHandler.post(new ScreenBuilderTask(this, routineList, 1));
    }

    /**
     * Generates a random UUID once per install and keeps it in private preferences
     * "qreveal_device" under "id". apply() writes asynchronously, but later reads in this process
     * already see the new value.
     */
    public final String getInstallId() {
        SharedPreferences preferences = getSharedPreferences("qreveal_device", MODE_PRIVATE);
        String deviceId = preferences.getString("id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("id", deviceId).apply();
        }

        return deviceId;
    }

    /**
     * Sends the install ID with the session's bearer token. On a 2xx reply the session is saved
     * through CipherHelper and a code-2 task is posted. A rejection whose body mentions
     * "different_device" switches to e-mail code verification; every other failure propagates to
     * the caller.
     */
    public final void checkDevice() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        try {
            sendRequest(
                "POST",
                siteUrl() + "/.netlify/functions/check-device",
                new JSONObject().put("deviceId", getInstallId()),
                true
            );
            // The session is persisted only after the device check passes, so an unverified device
            // never stores it.
            CipherHelper.saveSession(NativeConsoleActivity.this, session);
            mainHandler.post(new NativeConsoleRunnable(this, 2));
        } catch (IllegalStateException error) {
            // Only the "different_device" rejection is handled here; any other server error is
            // rethrown unchanged.
            if (!error.getMessage().contains("different_device")) {
                throw error;
            }

            try {
                // The code is requested before the verification screen is shown. If sending fails,
                // the screen is skipped and code-4 AuthStepTask shows the parsed server message
                // instead.
                requestDeviceLoginCode();
                // A null message means the verification screen opens without an error banner.
                showVerificationScreen(null);
            } catch (Exception sendError) {
                final String message = extractErrorMessage(sendError);
                mainHandler.post(new AuthStepTask(this, message, 4));
            }
        }
    }

    /**
     * Asks the server to send a login code for this install, using the current session token. It
     * returns nothing; any non-2xx reply throws.
     */
    public final void requestDeviceLoginCode() throws IOException, JSONException {
        sendRequest(
            "POST",
            siteUrl() + "/.netlify/functions/send-device-login-code",
            new JSONObject().put("deviceId", getInstallId()),
            true
        );
    }

    /**
     * Reads an encrypted JSON license saved under "pending_license" and does nothing unless its
     * "email" matches confirmedEmail, ignoring case. When it matches, the license is activated
     * once, the profile username is saved, and then the pending entry is deleted.
     */
    public final void activatePendingLicense(String confirmedEmail) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final SharedPreferences preferences = getSharedPreferences("qreveal_native_session", MODE_PRIVATE);
        final String encryptedLicense = preferences.getString("pending_license", null);
        JSONObject pendingLicense = null;
        if (encryptedLicense != null) {
            pendingLicense = new JSONObject(CipherHelper.decrypt(encryptedLicense));
        }
        if (pendingLicense == null || !confirmedEmail.equalsIgnoreCase(pendingLicense.optString("email"))) return;

        final JSONObject activationBody = new JSONObject()
            .put("p_license_key", pendingLicense.getString("key"))
            .put("p_device_id", getInstallId());

        // The "activated" flag is re-encrypted and stored right after the RPC succeeds. If the
        // profile save below then throws, a retry skips activation and only repeats the profile
        // call.
        if (!pendingLicense.optBoolean("activated")) {
            sendRequest("POST", supabaseConfig.first + "/rest/v1/rpc/activate_license", activationBody, true);
            pendingLicense.put("activated", true);
            SharedPreferences.Editor storage = getSharedPreferences("qreveal_native_session", MODE_PRIVATE).edit();
            storage.putString("pending_license", CipherHelper.encrypt(pendingLicense.toString()));
            storage.apply();
        }

        sendRequest(
            "POST",
            siteUrl() + "/.netlify/functions/save-native-profile",
            new JSONObject().put("username", pendingLicense.getString("username")),
            true
        );

        // Reached only after both requests succeed; any exception leaves the pending license in
        // place for another try.
        SharedPreferences.Editor storage = getSharedPreferences("qreveal_native_session", MODE_PRIVATE).edit();
        storage.remove("pending_license");
        storage.apply();
    }

    /**
     * Hands the base URL, anon key, access token and user id to RoutineManagerActivity as extras,
     * so it needs supabaseConfig and session non-null. Setting the flag first makes the next
     * onResume reload.
     */
    public final void openRoutineManager() {
        returningFromRoutineManager = true;
        final Intent intent = new Intent(NativeConsoleActivity.this, RoutineManagerActivity.class);
        intent.putExtra("supabaseUrl", supabaseConfig.first);
        intent.putExtra("anonKey", supabaseConfig.second);
        intent.putExtra("accessToken", session.first);
        intent.putExtra("userId", session.third);
        startActivity(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads only when coming back from the routine manager with a session still present. The
        // flag is cleared first, so later resumes do nothing.
        if (returningFromRoutineManager && session != null) {
            returningFromRoutineManager = false;
            backgroundExecutor.execute(new NativeConsoleRunnable(this, 0));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 401 drops the session and closes this activity. Other codes
        // are ignored.
        if (requestCode == 401) {
            session = null;
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // Queued background tasks are dropped, and the running one is interrupted if it responds
        // to interruption.
        backgroundExecutor.shutdownNow();

        // Same teardown as in showCardScreen, except the captcha view is destroyed rather than
        // reset and the listener lists are left as they are.
        final CaptchaController controller = captchaController;
        if (controller != null) {
            final CaptchaView view = controller.view;
            if (view != null) {
                view.destroy();
                controller.view = null;
            }
            if (controller.webView != null) {
                // The web view is removed from the shared registry only while the registry is
                // enabled; it is disposed either way.
                if (WebViewRegistry.enabled.get()) {
                    final CaptchaWebView webView = controller.webView;
                    WebViewRegistry.activeViews.remove(webView);
                }
                controller.webView.dispose();
                controller.webView = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // From the routines, settings and instructions screens, back shows the cached routine list
        // instead of leaving. Any other screen uses default back handling.
        if ("routines".equals(currentScreen) || "settings".equals(currentScreen) || "instructions".equals(currentScreen)) {
            showRoutines(routines);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sent without the session token, and usually before supabaseConfig exists, so no apikey
     * header goes out. A missing site key becomes "", which later turns the captcha step off.
     */
    public final StringTriple fetchMobileConfig() throws IOException, JSONException {
        Attachable response = sendRequest("GET", siteUrl() + "/.netlify/functions/mobile-config", null, false);
        final JSONObject value = (JSONObject) response.value;
        return new StringTriple(
            value.getString("supabaseUrl"),
            value.getString("supabaseAnonKey"),
            value.optString("hcaptchaSiteKey", "")
        );
    }

    /**
     * Password-grant sign-in; the username is sent in the "email" field. No bearer token is
     * attached. A missing access_token, refresh_token or user.id throws JSONException.
     */
    public final StringTriple signIn(String username, String password, String captchaToken) throws IOException, JSONException {
        final JSONObject body = new JSONObject()
            .put("email", username)
            .put("password", password);

        // The captcha token is added only when non-empty, so forms without a captcha pass null or
        // "".
        if (captchaToken != null && !captchaToken.isEmpty()) {
            body.put("captcha_token", captchaToken);
        }

        Attachable response = sendRequest(
            "POST",
            supabaseConfig.first + "/auth/v1/token?grant_type=password",
            body,
            false
        );
        final JSONObject value = (JSONObject) response.value;
        return new StringTriple(
            value.getString("access_token"),
            value.getString("refresh_token"),
            value.getJSONObject("user").getString("id")
        );
    }

    /**
     * Blocking call with a 15 s connect and 20 s read timeout. The apikey header is added whenever
     * config is loaded; the bearer header is added only when requested and a session exists. Any
     * status outside 200–299 throws IllegalStateException whose message is the raw response body,
     * which extractErrorMessage and checkDevice parse.
     */
    public final Attachable sendRequest(String method, String url, JSONObject body, boolean includeSession) throws IOException, JSONException {
        final URL endpoint = new URL(url);
        final HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("Accept", "application/json");

        if (supabaseConfig != null) {
            connection.setRequestProperty("apikey", supabaseConfig.second);
        }

        if (includeSession && session != null) {
            connection.setRequestProperty("Authorization", "Bearer " + session.first);
        }

        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Writing the body opens the connection. The try-with-resources closes the stream
            // before the status is read.
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }

        final int statusCode = connection.getResponseCode();
        // The 2xx test picks the stream: 204 reads the input stream, 401 reads the error stream.
        // The error stream can be null, which yields "".
        final InputStream stream = statusCode >= 200 && statusCode < 300
            ? connection.getInputStream()
            : connection.getErrorStream();
        final String text = stream == null ? "" : readText(stream);

        if (statusCode < 200 || statusCode >= 300) {
            // A 400 with body {"error":"x"} becomes an exception whose message is exactly that
            // body text.
            throw new IllegalStateException(text);
        }

        return new Attachable(text);
    }

    /**
     * Joins lines without separators, so line breaks are lost. JSON still parses, but multi-line
     * text runs together.
     */
    private String readText(InputStream stream) throws IOException {
        final StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(stream, StandardCharsets.UTF_8)
        )) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        return builder.toString();
    }

    public final void showVerificationScreen(final String message) {
        mainHandler.post(new AuthStepTask(this, message, 3));
    }

    public final void showErrorMessage(final String message) {
        mainHandler.post(new AuthStepTask(this, message, 0));
    }

    /**
     * Expects the exception message to be a JSON error body and prefers "msg", then
     * "error_description", then "error". For example,
     * {"error":"invalid_grant","error_description":"Bad login"} gives "Bad login". A non-JSON or
     * null message, or all three missing, falls back to the generic text.
     */
    public static String extractErrorMessage(Exception error) {
        try {
            final JSONObject parsed = new JSONObject(error.getMessage());
            final String message = parsed.optString("msg", parsed.optString("error_description", parsed.optString("error", "")));
            if (!message.isEmpty()) return message;
        } catch (Exception ignored) {
        }

        return "Could not complete the request. Check your details and connection.";
    }

    public final LinearLayout createRootLayout() {
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding values are in dp and converted to pixels for the current screen density.
        layout.setPadding(dp(24), dp(44), dp(24), dp(24));
        layout.setBackgroundColor(Color.BLACK);
        return layout;
    }

    /**
     * Clears every captcha listener, resets the view and disposes the web view before nulling the
     * controller, so callbacks from an old captcha cannot reach the new screen. It then builds
     * scroll view, outer column, optional logo and card, installs it as the content view, and
     * returns the card for the caller to fill.
     */
    public final LinearLayout showCardScreen(String title, String subtitle, boolean showBrand) {
        final CaptchaController controller = captchaController;
        if (controller != null) {
            controller.resultListeners.clear();
            controller.errorListeners.clear();
            controller.openListeners.clear();
            controller.closeListeners.clear();
            final CaptchaView view = controller.view;
            if (view != null) {
                view.reset();
                controller.view = null;
            }
            if (controller.webView != null) {
                if (WebViewRegistry.enabled.get()) {
                    final CaptchaWebView webView = controller.webView;
                    WebViewRegistry.activeViews.remove(webView);
                }
                controller.webView.dispose();
                controller.webView = null;
            }
            captchaController = null;
        }

        final ScrollView scrollView = new ScrollView(this);
        // Fill-viewport lets the outer column stretch to the screen height, so centered gravity
        // works on short content.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(Color.BLACK);

        final LinearLayout outer = new LinearLayout(this);
        outer.setOrientation(LinearLayout.VERTICAL);
        outer.setGravity(Gravity.CENTER);
        outer.setPadding(dp(20), dp(24), dp(20), dp(24));
        scrollView.addView(outer);

        if (showBrand) {
            final ImageView logo = new ImageView(this);
            logo.setImageResource(R.drawable.app_logo);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(192), dp(192));
            logoParams.gravity = Gravity.CENTER_HORIZONTAL;
            logoParams.bottomMargin = dp(20);
            outer.addView(logo, logoParams);
        }

        final LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(24), dp(26), dp(24), dp(28));
        card.setBackground(createRoundedBackground(Color.rgb(28, 28, 30), Color.rgb(54, 54, 57), 18));
        // The card is 40 dp narrower than the screen, capped at 440 dp. For example, at density 2
        // on a 720 px screen: min(720 − 80, 880) = 640 px.
        final int maxCardWidth = Math.min(getResources().getDisplayMetrics().widthPixels - dp(40), dp(440));
        final LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(maxCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER_HORIZONTAL;
        outer.addView(card, cardParams);

        final ImageView lockIcon = new ImageView(this);
        lockIcon.setImageResource(android.R.drawable.ic_lock_lock);
        lockIcon.setColorFilter(ACCENT_COLOR);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        card.addView(lockIcon, iconParams);

        final TextView heading = new TextView(this);
        heading.setText(title);
        heading.setTextSize(24);
        heading.setTypeface(null, Typeface.BOLD);
        heading.setGravity(Gravity.CENTER);
        heading.setTextColor(Color.WHITE);
        final LinearLayout.LayoutParams headingParams = createMatchWidthParams();
        headingParams.topMargin = dp(12);
        // Without a subtitle the heading carries the 22 dp gap above the form; otherwise the
        // subtitle carries it.
        headingParams.bottomMargin = subtitle == null ? dp(22) : dp(8);
        card.addView(heading, headingParams);

        if (subtitle != null) {
            final TextView subtitleView = new TextView(this);
            subtitleView.setText(subtitle);
            subtitleView.setTextSize(14);
            subtitleView.setTextColor(Color.rgb(170, 170, 175));
            subtitleView.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams subtitleParams = createMatchWidthParams();
            subtitleParams.bottomMargin = dp(22);
            card.addView(subtitleView, subtitleParams);
        }

        setContentView(scrollView);
        return card;
    }

    public final void addLinkButton(LinearLayout parent, String text, Runnable action) {
        final TextView link = new TextView(this);
        link.setText(text);
        link.setTextSize(14);
        // Only a link whose text is exactly "Create Account" gets the accent color; all other
        // links are light gray.
        link.setTextColor(text.equals("Create Account") ? ACCENT_COLOR : Color.LTGRAY);
        link.setGravity(Gravity.CENTER);
        link.setMinHeight(dp(44));
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        parent.addView(link, createMatchWidthParams());
        // The action runs through DispatchClickListener with code 2.
        link.setOnClickListener(new DispatchClickListener(2, action));
    }

    public final void addErrorBanner(LinearLayout parent, String message) {
        final TextView error = new TextView(this);
        error.setText(message);
        error.setTextSize(14);
        error.setTextColor(Color.rgb(255, 150, 150));
        error.setGravity(Gravity.CENTER);
        error.setPadding(dp(12), dp(10), dp(12), dp(10));
        error.setBackground(createRoundedBackground(Color.rgb(64, 26, 29), Color.rgb(140, 50, 54), 8));
        final LinearLayout.LayoutParams errorParams = createMatchWidthParams();
        errorParams.bottomMargin = dp(14);
        parent.addView(error, errorParams);
    }

    public final EditText addInputField(LinearLayout parent, String hint, int inputType) {
        final EditText input = new EditText(this);
        input.setHint(hint);
        input.setHintTextColor(Color.rgb(165, 165, 170));
        input.setTextColor(Color.WHITE);
        input.setTextSize(16);
        input.setSingleLine(true);
        input.setInputType(inputType);
        input.setBackground(createRoundedBackground(Color.rgb(39, 39, 42), Color.rgb(64, 64, 69), 12));
        final LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dp(54)
        );
        inputParams.bottomMargin = dp(14);

        // Checks only the password variation bit, so any input type with that bit set gets the
        // show-password toggle; all others are added with plain padding.
        if ((inputType & android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
            input.setPadding(dp(16), 0, dp(16), 0);
            parent.addView(input, inputParams);
            return input;
        }

        final FrameLayout passwordLayout = new FrameLayout(this);
        // Right padding of 56 dp keeps typed text clear of the 48 dp toggle that sits over the
        // field's end.
        input.setPadding(dp(16), 0, dp(56), 0);
        passwordLayout.addView(input, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        final ImageButton toggle = new ImageButton(this);
        toggle.setImageResource(android.R.drawable.ic_menu_view);
        toggle.setColorFilter(Color.rgb(170, 170, 175));
        toggle.setBackgroundColor(Color.TRANSPARENT);
        toggle.setContentDescription("Show password");
        final FrameLayout.LayoutParams toggleParams = new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.END | Gravity.CENTER_VERTICAL);
        passwordLayout.addView(toggle, toggleParams);
        // ConsoleClickListener with code 0 receives both the field and its toggle button.
        toggle.setOnClickListener(new ConsoleClickListener(input, toggle, 0));

        // The 54 dp height and bottom margin go on the frame, so password and plain fields line up
        // the same way.
        parent.addView(passwordLayout, inputParams);
        return input;
    }

    public final LinearLayout.LayoutParams createMarginParams(int top, int bottom) {
        final LinearLayout.LayoutParams params = createMatchWidthParams();
        // Top and bottom are given in dp and converted; the side margins stay zero.
        params.setMargins(dp(0), dp(top), dp(0), dp(bottom));
        return params;
    }

    public static LinearLayout.LayoutParams createMatchWidthParams() {
        return new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    public final Button addPrimaryButton(LinearLayout parent, String text) {
        final Button button = createButton(text, ACCENT_COLOR, Color.BLACK);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(null, Typeface.BOLD);
        parent.addView(button, createMatchWidthParams());
        return button;
    }

    /**
     * Adds nothing when config is missing or the site key is empty, so the form works without a
     * captcha. Otherwise it replaces captchaController with a new one whose result and error
     * callbacks receive tokenSetter and the verify button, configures a dark, normal-size captcha,
     * and wires the button to start it.
     */
    public final void addCaptchaVerification(LinearLayout parent, CaptchaTokenSetter tokenSetter) {
        if (supabaseConfig == null || supabaseConfig.third.isEmpty()) {
            return;
        }

        final Button verifyButton = createButton(
            "Verify you are human",
            Color.rgb(39, 39, 42),
            Color.WHITE
        );
        verifyButton.setGravity(Gravity.CENTER);
        verifyButton.setBackground(createRoundedBackground(
            Color.rgb(39, 39, 42),
            Color.rgb(90, 90, 94),
            12
        ));
        final LinearLayout.LayoutParams verifyParams = createMatchWidthParams();
        verifyParams.bottomMargin = dp(16);
        parent.addView(verifyButton, verifyParams);

        final CaptchaState captchaState = new CaptchaState();
        final CaptchaOptions options = new CaptchaOptions();
        options.state = captchaState;
        final CaptchaController controller = new CaptchaController(this, options);
        captchaController = controller;
        // The lists are emptied before the two callbacks are added, so each list holds only this
        // screen's callback.
        controller.resultListeners.clear();
        controller.errorListeners.clear();
        controller.openListeners.clear();
        controller.closeListeners.clear();

        captchaController.resultListeners.add(new UiResultCallback(NativeConsoleActivity.this, tokenSetter, verifyButton));
        captchaController.notifyListeners();
        captchaController.errorListeners.add(new UiErrorCallback(NativeConsoleActivity.this, tokenSetter, verifyButton));
        captchaController.notifyListeners();

        final CaptchaController configuredController = captchaController;
        final CaptchaConfigBuilder configBuilder = HCaptchaConfig.builder();
        final String siteKey = supabaseConfig.third;
        if (siteKey == null) {
            throw new NullPointerException("siteKey is marked non-null but is null");
        }
        configBuilder.siteKey = siteKey;
        configBuilder.size = HCaptchaSize.NORMAL;
        configBuilder.hideDialog = true;
        configBuilder.theme = HCaptchaTheme.DARK;
        configBuilder.loading = true;
        configuredController.setup(configBuilder.build());

        // The captcha is started only by pressing the button, through NativeConsoleClickListener
        // with code 1.
        verifyButton.setOnClickListener(new NativeConsoleClickListener(NativeConsoleActivity.this, 1));
    }

    public final Button createButton(String text, int backgroundColor, int textColor) {
        final Button button = new Button(this);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(textColor);
        button.setAllCaps(false);
        // Text is left-aligned by default; addPrimaryButton and the captcha button set center
        // gravity afterwards.
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        button.setMinHeight(dp(56));
        final GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(10));
        button.setBackground(background);
        return button;
    }

    /**
     * Radius and stroke are taken in dp; the stroke is always 1 dp wide.
     */
    public final GradientDrawable createRoundedBackground(int backgroundColor, int strokeColor, int radius) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(dp(radius));
        drawable.setStroke(dp(1), strokeColor);
        return drawable;
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel. For example, 14 dp at density 2.625 is 36.75, which becomes
        // 37 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
