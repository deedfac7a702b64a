/*
 * Runs one step of the login, license, sign-up, password-reset and device-switch flow, chosen by
 * kind. Kinds 0–4 and 8 build a card screen and wire its buttons to listeners, and the default
 * kind (used as 13) shows the closing message. Kinds 5, 7, 9, 11 and 12 call sendRequest and
 * report the result, in most cases by posting another task to activity.mainHandler. Kind 10 runs
 * kind 11 on activity.backgroundExecutor, and kind 11 posts its result back through mainHandler.
 * Steps pass data through activity.cachedResponse: the license key in value, the assigned email in
 * end, the sign-up email in summary, the password in tag, the captcha token in data and the
 * checkbox state in checked.
 */
package app.actions;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.webbridge.ActivityTask;
import com.melvevo.app.NativeConsoleActivity;
import crypto.CipherHelper;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AuthStepTask implements Runnable {
    /**
     * Picks the branch in run; any value above 12 reaches the default "Account Created" screen,
     * which is how kind 13 is used.
     */
    public final int kind;
    public final NativeConsoleActivity activity;
    /**
     * For screen kinds, a message to show in an error banner when non-null; for request kinds, the
     * user's input (email, license key, code or username) that goes into the request.
     */
    public final String text;

    public AuthStepTask(NativeConsoleActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        NativeConsoleActivity activity = this.activity;
        String text = this.text;
        switch (kind) {
            case 0:
                LinearLayout linearLayout = activity.showCardScreen("Login", null, true);
                EditText emailInput = activity.addInputField(linearLayout, "Email", 33);
                EditText passwordInput = activity.addInputField(linearLayout, "Password", 129);
                // A one-element array gives the captcha callback and the login listener one shared
                // slot: CaptchaTokenSetter kind 0 writes slot 0, and the listener treats the
                // starting empty string as an unsolved captcha.
                String[] captchaToken = {""};
                activity.addCaptchaVerification(linearLayout, new CaptchaTokenSetter(0, captchaToken));
                if (text != null) {
                    activity.addErrorBanner(linearLayout, text);
                }
                Button loginButton = activity.addPrimaryButton(linearLayout, "Login");
                loginButton.setOnClickListener(new FormSubmitListener(activity, emailInput, passwordInput, linearLayout, captchaToken, loginButton));
                activity.addLinkButton(linearLayout, "Forgot password?", new NativeConsoleRunnable(activity, 3));
                activity.addLinkButton(linearLayout, "Create Account", new NativeConsoleRunnable(activity, 4));
                return;
            case 1:
                LinearLayout licenseCard = activity.showCardScreen("Enter License Key", "Step 1 of 3 - License Key", false);
                EditText licenseInput = activity.addInputField(licenseCard, "License Key", 4097);
                // cachedResponse.value is set only after kind 7 accepts a key, so the field is
                // filled again when this screen is redrawn after that check.
                licenseInput.setText((String) activity.cachedResponse.value);
                if (text != null) {
                    activity.addErrorBanner(licenseCard, text);
                }
                View continueButton = activity.addPrimaryButton(licenseCard, "Continue");
                continueButton.setOnClickListener(new ValidationClickListener(activity, licenseInput, continueButton, 1));
                activity.addLinkButton(licenseCard, "Back to Login", new NativeConsoleRunnable(activity, 7));
                return;
            case 2:
                LinearLayout resetCard = activity.showCardScreen("Reset Password", "Enter your email to receive a six-digit code.", false);
                EditText resetEmailInput = activity.addInputField(resetCard, "Email", 33);
                if (text != null) {
                    activity.addErrorBanner(resetCard, text);
                }
                View sendCodeButton = activity.addPrimaryButton(resetCard, "Send Code");
                sendCodeButton.setOnClickListener(new ValidationClickListener(activity, resetEmailInput, sendCodeButton, 0));
                activity.addLinkButton(resetCard, "Back to Login", new NativeConsoleRunnable(activity, 6));
                return;
            case 3:
                LinearLayout codeCard = activity.showCardScreen("Check Your Email", "Enter the six-digit code sent to your email to switch devices.", false);
                EditText codeInput = activity.addInputField(codeCard, "000000", 2);
                codeInput.setGravity(Gravity.CENTER);
                codeInput.setTextSize(24.0f);
                // LengthFilter(6) stops input at six characters, matching the six-digit code in
                // the subtitle.
                codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                if (text != null) {
                    activity.addErrorBanner(codeCard, text);
                }
                View verifyButton = activity.addPrimaryButton(codeCard, "Verify & Switch Device");
                verifyButton.setOnClickListener(new ValidationClickListener(activity, codeInput, verifyButton, 2));
                activity.addLinkButton(codeCard, "Resend Code", new NativeConsoleRunnable(activity, 8));
                activity.addLinkButton(codeCard, "Back to Login", new NativeConsoleRunnable(activity, 9));
                return;
            case 4:
                LinearLayout deviceCard = activity.showCardScreen("New Device Detected", "This account is registered to another device. Send an email code to move it here.", false);
                // Unlike the other screens, this one adds the banner without a null check, so
                // callers pass the message to show here.
                activity.addErrorBanner(deviceCard, text);
                View sendDeviceCodeButton = activity.addPrimaryButton(deviceCard, "Send Code to My Email");
                sendDeviceCodeButton.setOnClickListener(new ConsoleClickListener(activity, sendDeviceCodeButton, 2));
                activity.addLinkButton(deviceCard, "Back to Login", new NativeConsoleRunnable(activity, 10));
                return;
            case 5:
                Handler handler = activity.mainHandler;
                try {
                    // On success AccountTask continues with the email. On failure the reset
                    // screen (kind 2) is shown again with the message.
                    activity.sendRequest("POST", NativeConsoleActivity.siteUrl() + "/.netlify/functions/send-reset-code", new JSONObject().put("email", text), false);
                    handler.post(new AccountTask(activity, text, null, 3));
                    return;
                } catch (Exception e) {
                    handler.post(new AuthStepTask(activity, NativeConsoleActivity.extractErrorMessage(e), 2));
                    return;
                }
            case 6:
                activity.mainHandler.post(new AccountTask(activity, text, null, 3));
                return;
            case 7:
                int i8 = NativeConsoleActivity.ACCENT_COLOR;
                activity.getClass();
                Handler handler2 = activity.mainHandler;
                try {
                    // The config is fetched on first use and then kept on the activity; kind 12
                    // reads supabaseConfig.first with no null check, so it depends on a config
                    // already being loaded, as this step does.
                    if (activity.supabaseConfig == null) {
                        activity.supabaseConfig = activity.fetchMobileConfig();
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(activity.supabaseConfig.first);
                    // The query asks for four columns of rows whose license_key equals the key;
                    // %2C is an encoded comma. Key "AB 12" becomes ...&license_key=eq.AB+12,
                    // because URLEncoder encodes a space as '+'.
                    sb.append("/rest/v1/licenses?select=id%2Cis_active%2Cuser_id%2Cassigned_email&license_key=eq.");
                    sb.append(URLEncoder.encode(text, "UTF-8"));
                    JSONArray licenses = (JSONArray) activity.sendRequest("GET", sb.toString(), null, false).arrayValue;
                    // Rejections are thrown as JSON error bodies, so the single catch below sends
                    // every failure back to the key screen (kind 1) with its message.
                    if (licenses == null || licenses.length() == 0) {
                        throw new IllegalStateException("{\"msg\":\"License key not found.\"}");
                    }
                    // Only the first matching row is checked.
                    JSONObject license = licenses.getJSONObject(0);
                    if (!license.optBoolean("is_active")) {
                        throw new IllegalStateException("{\"msg\":\"License key is inactive.\"}");
                    }
                    // isNull is true both for a JSON null and for a missing key, so a license
                    // passes only when no user_id is set.
                    if (!license.isNull("user_id")) {
                        throw new IllegalStateException("{\"msg\":\"License key is already in use.\"}");
                    }
                    activity.cachedResponse.value = text;
                    activity.cachedResponse.end = license.optString("assigned_email", "").trim().toLowerCase(Locale.ROOT);
                    // On success, moves to step 2, the credentials screen (kind 8), with no error.
                    handler2.post(new AuthStepTask(activity, null, 8));
                    return;
                } catch (Exception e2) {
                    handler2.post(new AuthStepTask(activity, NativeConsoleActivity.extractErrorMessage(e2), 1));
                    return;
                }
            case 8:
                LinearLayout signupCard = activity.showCardScreen("Create Account", "Step 2 of 3 - Your credentials", false);
                EditText signupEmailInput = activity.addInputField(signupCard, "Email", 33);
                // summary and tag are filled by the sign-up listener before kind 12 runs, so after
                // a failed sign-up the email and password come back pre-filled.
                signupEmailInput.setText((String) activity.cachedResponse.summary);
                EditText signupPasswordInput = activity.addInputField(signupCard, "Password", 129);
                signupPasswordInput.setText((String) activity.cachedResponse.tag);
                EditText confirmPasswordInput = activity.addInputField(signupCard, "Confirm Password", 129);
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText("I have read and agree to the Privacy Policy");
                checkBox.setTextColor(Color.LTGRAY);
                checkBox.setTextSize(14.0f);
                checkBox.setChecked(activity.cachedResponse.checked);
                checkBox.setButtonTintList(ColorStateList.valueOf(NativeConsoleActivity.ACCENT_COLOR));
                LinearLayout.LayoutParams checkBoxParams = NativeConsoleActivity.createMatchWidthParams();
                checkBoxParams.bottomMargin = activity.dp(4);
                signupCard.addView(checkBox, checkBoxParams);
                activity.addLinkButton(signupCard, "Read Privacy Policy", new NativeConsoleRunnable(activity, 13));
                // The token is reset every time the screen is built, so a token from an earlier
                // render is never sent; CaptchaTokenSetter kind 1 writes the new one.
                activity.cachedResponse.data = "";
                activity.addCaptchaVerification(signupCard, new CaptchaTokenSetter(1, activity));
                if (text != null) {
                    activity.addErrorBanner(signupCard, text);
                }
                // FormSubmitListener kind 2 validates these fields and stores the values in
                // cachedResponse before the next step.
                activity.addPrimaryButton(signupCard, "Continue").setOnClickListener(new FormSubmitListener(activity, signupEmailInput, signupPasswordInput, confirmPasswordInput, checkBox, signupCard));
                activity.addLinkButton(signupCard, "Back", new ActivityTask(activity, 4, signupEmailInput));
                return;
            case 9:
                try {
                    activity.sendRequest("POST", NativeConsoleActivity.siteUrl() + "/.netlify/functions/verify-device-login-code", new JSONObject().put("deviceId", activity.getInstallId()).put("code", text), true);
                    // The session is saved only after the request succeeds; any failure redraws
                    // the verification screen with the extracted message instead of posting a
                    // task.
                    CipherHelper.saveSession(activity, activity.session);
                    activity.mainHandler.post(new NativeConsoleRunnable(activity, 2));
                    return;
                } catch (Exception e) {
                    activity.showVerificationScreen(NativeConsoleActivity.extractErrorMessage(e));
                    return;
                }
            case 10:
                // Only schedules kind 11 on the background executor with the same email; the
                // request itself happens there.
                activity.backgroundExecutor.execute(new AuthStepTask(activity, text, 11));
                return;
            case 11:
                Runnable resultTask;
                try {
                    activity.sendRequest("POST", NativeConsoleActivity.siteUrl() + "/.netlify/functions/send-reset-code", new JSONObject().put("email", text), false);
                    // Both outcomes post AccountTask with the email. Only the failure path passes
                    // an error message.
                    resultTask = new AccountTask(activity, text, null, 3);
                } catch (Exception e) {
                    resultTask = new AccountTask(activity, text, NativeConsoleActivity.extractErrorMessage(e), 3);
                }
                activity.mainHandler.post(resultTask);
                return;
            case 12:
                Handler handler4 = activity.mainHandler;
                try {
                    // The username from text goes under data.username; email and password come
                    // from the values the sign-up listener stored.
                    JSONObject signupBody = new JSONObject().put("email", (String) activity.cachedResponse.summary).put("password", (String) activity.cachedResponse.tag).put("data", new JSONObject().put("username", text));
                    // The captcha_token field is sent only when a token was captured, for example
                    // when no captcha was required.
                    if (!((String) activity.cachedResponse.data).isEmpty()) {
                        signupBody.put("captcha_token", (String) activity.cachedResponse.data);
                    }
                    JSONObject signupResponse = (JSONObject) activity.sendRequest("POST", activity.supabaseConfig.first + "/auth/v1/signup", signupBody, false).value;
                    NativeConsoleActivity nativeConsoleActivity = activity;
                    // The pending license (email, key, username) is saved before the access_token
                    // check, so it is stored both when email confirmation is pending and when a
                    // session comes back at once.
                    CipherHelper.savePendingLicense(nativeConsoleActivity, (String) activity.cachedResponse.summary, (String) activity.cachedResponse.value, text);
                    // Password and captcha token are cleared once sign-up succeeds; if a later
                    // line throws, kind 8 is redrawn with the password field empty.
                    nativeConsoleActivity.cachedResponse.tag = "";
                    nativeConsoleActivity.cachedResponse.data = "";
                    // No access_token in the response means no session was issued, so the user is
                    // sent to the closing screen (kind 13) to confirm by email.
                    if (!signupResponse.has("access_token")) {
                        handler4.post(new AuthStepTask(nativeConsoleActivity, "Check your email to confirm your account, then sign in.", 13));
                        return;
                    }
                    // getString throws when a key is missing, and this line sits outside the inner
                    // try, so such a response goes to the outer catch and back to kind 8.
                    nativeConsoleActivity.session = new StringTriple(signupResponse.getString("access_token"), signupResponse.getString("refresh_token"), signupResponse.getJSONObject("user").getString("id"));
                    try {
                        // Only failures of license activation or the device check land on the
                        // "Sign in to finish setup" message, because the account already exists by
                        // then.
                        nativeConsoleActivity.activatePendingLicense((String) nativeConsoleActivity.cachedResponse.summary);
                        nativeConsoleActivity.checkDevice();
                        return;
                    } catch (Exception unused) {
                        handler4.post(new AuthStepTask(nativeConsoleActivity, "Account created. Sign in to finish setup.", 13));
                        return;
                    }
                } catch (Exception e5) {
                    handler4.post(new AuthStepTask(activity, NativeConsoleActivity.extractErrorMessage(e5), 8));
                    return;
                }
            default:
                // The whole sign-up state is dropped before the closing card is drawn; kinds 1, 7
                // and 8 dereference cachedResponse without a null check.
                activity.cachedResponse = null;
                activity.addPrimaryButton(activity.showCardScreen("Account Created", text, false), "Go to Login").setOnClickListener(new NativeConsoleClickListener(activity, 0));
                return;
        }
    }
}
