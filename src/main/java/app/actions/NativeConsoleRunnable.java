/*
 * Runs one step of the console's startup and sign-in flow, chosen by action code, on whichever
 * thread executes it. Code 5 loads the mobile config and stored session, then posts code 2 to the
 * main handler. Code 2 opens the bundled web screen if its asset exists; otherwise it shows the
 * error screen or loads routines in the background. Other codes show a spinner, clear the session,
 * request a device login code, post AuthStepTask steps, open a web page or build the username
 * screen.
 */
package app.actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.NativeWebActivity;

import java.io.InputStream;

import crypto.CipherHelper;
import compat.Binding;

/**
 * Generic Runnable action dispatched by action code. Each operation executes in its
 * corresponding case branch.
 */
public final class NativeConsoleRunnable implements Runnable {

    public final int action;
    public final NativeConsoleActivity activity;

    public NativeConsoleRunnable(NativeConsoleActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        NativeConsoleActivity self = this.activity;
        switch (this.action) {
            case 0:
                NativeConsoleActivity.loadRoutines(self);

                return;
            case 1:
                // Rebuilding the root layout replaces the current screen with a lone 42 dp
                // spinner.
                self.rootLayout = self.createRootLayout();
                ProgressBar progressBar = new ProgressBar(self);
                progressBar.getIndeterminateDrawable().setTint(NativeConsoleActivity.ACCENT_COLOR);
                self.rootLayout.addView(progressBar, new LinearLayout.LayoutParams(self.dp(42), self.dp(42)));
                self.setContentView(self.rootLayout);

                return;
            case 2:
                // the asset is opened only to check that it is present
                try (InputStream inputStream = self.getAssets().open("native.html")) {
                    Intent intent = new Intent(self, NativeWebActivity.class);
                    intent.putExtra("supabaseUrl", self.supabaseConfig.first);
                    intent.putExtra("anonKey", self.supabaseConfig.second);
                    intent.putExtra("hcaptchaSiteKey", self.supabaseConfig.third);
                    StringTriple authSession = self.session;
                    // The session is null when none was loaded, so missing tokens are sent as null
                    // extras instead of failing.
                    intent.putExtra("accessToken", authSession == null ? null : authSession.first);
                    StringTriple authSession2 = self.session;
                    intent.putExtra("refreshToken", authSession2 == null ? null : authSession2.second);
                    // Request code 401 identifies this launch when its result returns to the
                    // activity.
                    self.startActivityForResult(intent, 401);
                } catch (Exception e) {
                    // Any failure, including a missing asset, falls back here. With no session the
                    // error screen shows; otherwise routines load on the background executor.
                    if (self.session == null) {
                        self.showErrorMessage(null);
                    } else {
                        self.backgroundExecutor.execute(new NativeConsoleRunnable(self, 0));
                    }
                }

                return;
            case 3:
                self.mainHandler.post(new AuthStepTask(self, null, 2));

                return;
            case 4:
                // Every Binding field is set to an empty string so later steps find non-null
                // values, such as the username screen reading owner.
                Binding binding = new Binding();
                binding.summary = "";
                binding.tag = "";
                binding.value = "";
                binding.end = "";
                binding.owner = "";
                binding.data = "";
                self.cachedResponse = binding;
                self.mainHandler.post(new AuthStepTask(self, null, 1));

                return;
            case 5:
                try {
                    // Both config and session are loaded before posting action 2, which reads
                    // both. A failure in either shows the connection message instead.
                    self.supabaseConfig = self.fetchMobileConfig();
                    self.session = CipherHelper.loadSession(self);
                    self.mainHandler.post(new NativeConsoleRunnable(self, 2));
                } catch (Exception exception) {
                    self.showErrorMessage("Could not connect. Check your connection and try again.");
                }

                return;
            case 6:
                self.showErrorMessage(null);

                return;
            case 7:
                self.showErrorMessage(null);

                return;
            case 8:
                // Action 8 only moves action 12's login code request onto the background executor.
                self.backgroundExecutor.execute(new NativeConsoleRunnable(self, 12));

                return;
            case 9:
                self.session = null;
                self.showErrorMessage(null);

                return;
            case 10:
                self.session = null;
                self.showErrorMessage(null);

                return;
            case 11:
                try {
                    // Actions 11 and 12 make the same request and differ only on failure. Action
                    // 11 posts AuthStepTask step 4 with the message to the main handler, and
                    // action 12 passes the message to the verification screen.
                    self.requestDeviceLoginCode();
                    self.showVerificationScreen(null);
                } catch (Exception importException) {
                    String extractErrorMessage = NativeConsoleActivity.extractErrorMessage(importException);
                    self.mainHandler.post(new AuthStepTask(self, extractErrorMessage, 4));
                }

                return;
            case 12:
                try {
                    self.requestDeviceLoginCode();
                    self.showVerificationScreen(null);
                } catch (Exception importException2) {
                    self.showVerificationScreen(NativeConsoleActivity.extractErrorMessage(importException2));
                }

                return;
            case 13:
                self.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/privacy-policy.html")));

                return;
            case 14:
                self.showErrorMessage(null);

                return;
            case 15:
                LinearLayout linearLayoutShowCardScreen = self.showCardScreen("Choose a Username", "Step 3 of 3 - How should we call you?", false);
                EditText editTextAddInputField = self.addInputField(linearLayoutShowCardScreen, "Username", 1);
                // The username is prefilled from the cached owner value, which action 4 resets to
                // an empty string.
                editTextAddInputField.setText((String) self.cachedResponse.owner);
                View buttonAddPrimaryButton = self.addPrimaryButton(linearLayoutShowCardScreen, "Create Account");
                buttonAddPrimaryButton.setOnClickListener(new ValidationClickListener(self, editTextAddInputField, buttonAddPrimaryButton, 3));
                // Action 16 has no case of its own, so Back falls to the default branch and posts
                // AuthStepTask step 8.
                self.addLinkButton(linearLayoutShowCardScreen, "Back", new NativeConsoleRunnable(self, 16));

                return;
            default:
                self.mainHandler.post(new AuthStepTask(self, null, 8));

        }
    }
}
