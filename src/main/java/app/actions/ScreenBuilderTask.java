package app.actions;

import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rebuilds a whole screen. Each kind records currentScreen, replaces rootLayout and calls
 * setContentView last, after all children are added. Kind 0 is instructions, 1 is home, 2 is
 * settings, and anything else is the routine list.
 */
public final class ScreenBuilderTask implements Runnable {
    public final int kind;
    public final NativeConsoleActivity activity;
    public final JSONArray routines;

    public ScreenBuilderTask(NativeConsoleActivity activity, JSONArray routines, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.routines = routines;
    }

    @Override
    public final void run() {
        NativeConsoleActivity activity = this.activity;
        JSONArray routines = this.routines;
        switch (kind) {
            case 0:
                activity.currentScreen = "instructions";
                activity.rootLayout = activity.createRootLayout();
                // The 0 background is transparent and the -1 text is white. The arrow in the label
                // acts as the back control.
                Button instructionsBackButton = activity.createButton("<   Instructions", 0, -1);
                instructionsBackButton.setTextSize(26.0f);
                instructionsBackButton.setOnClickListener(new RoutineNavListener(activity, routines, 3));
                activity.rootLayout.addView(instructionsBackButton, activity.createMarginParams(0, 22));
                TextView textView = new TextView(activity);
                textView.setText("Coming soon");
                textView.setTextColor(-3355444);
                textView.setTextSize(20.0f);
                textView.setGravity(17);
                activity.rootLayout.addView(textView, NativeConsoleActivity.createMatchWidthParams());
                activity.setContentView(activity.rootLayout);
                return;
            case 1:
                activity.currentScreen = "home";
                activity.rootLayout = activity.createRootLayout();
                // Gravity 17 is CENTER.
                activity.rootLayout.setGravity(17);
                ImageView logoView = new ImageView(activity);
                logoView.setImageResource(R.drawable.icon_foreground);
                logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The logo is a fixed 192 dp square.
                activity.rootLayout.addView(logoView, new LinearLayout.LayoutParams(activity.dp(192), activity.dp(192)));
                TextView textView2 = new TextView(activity);
                textView2.setText("Mentalism QR Tool");
                textView2.setTextColor(-7829368);
                textView2.setTextSize(15.0f);
                textView2.setGravity(17);
                activity.rootLayout.addView(textView2, activity.createMarginParams(8, 36));
                Button startButton = activity.createButton("Start Routine", NativeConsoleActivity.ACCENT_COLOR, -16777216);
                startButton.setTypeface(null, 1);
                startButton.setOnClickListener(new RoutineNavListener(activity, routines, 0));
                activity.rootLayout.addView(startButton, activity.createMarginParams(0, 10));
                Button settingsButton = activity.createButton("Settings", Color.rgb(28, 28, 30), -1);
                settingsButton.setTypeface(null, 1);
                settingsButton.setOnClickListener(new RoutineNavListener(activity, routines, 1));
                activity.rootLayout.addView(settingsButton, activity.createMarginParams(0, 10));
                Button instructionsButton = activity.createButton("Instructions", Color.rgb(28, 28, 30), -1);
                instructionsButton.setTypeface(null, 1);
                instructionsButton.setOnClickListener(new RoutineNavListener(activity, routines, 2));
                activity.rootLayout.addView(instructionsButton, NativeConsoleActivity.createMatchWidthParams());
                activity.setContentView(activity.rootLayout);
                return;
            case 2:
                activity.currentScreen = "settings";
                activity.rootLayout = activity.createRootLayout();
                Button settingsBackButton = activity.createButton("<   Settings", 0, -1);
                settingsBackButton.setTextSize(26.0f);
                settingsBackButton.setOnClickListener(new RoutineNavListener(activity, routines, 4));
                activity.rootLayout.addView(settingsBackButton, activity.createMarginParams(0, 22));
                Button manageRoutinesButton = activity.createButton("Manage Routines", Color.rgb(28, 28, 30), -1);
                Button button = manageRoutinesButton;
                button.setOnClickListener(new NativeConsoleClickListener(activity, 2));
                activity.rootLayout.addView(button, activity.createMarginParams(0, 10));
                Button accountSettingsButton = activity.createButton("Account Settings", Color.rgb(28, 28, 30), -1);
                Button button2 = accountSettingsButton;
                button2.setOnClickListener(new NativeConsoleClickListener(activity, 3));
                activity.rootLayout.addView(button2, activity.createMarginParams(0, 10));
                Button signOutButton = activity.createButton("Sign Out", Color.rgb(28, 28, 30), -1);
                Button button3 = signOutButton;
                button3.setOnClickListener(new NativeConsoleClickListener(activity, 4));
                activity.rootLayout.addView(button3, NativeConsoleActivity.createMatchWidthParams());
                activity.setContentView(activity.rootLayout);
                return;
            default:
                activity.currentScreen = "routines";
                activity.rootLayout = activity.createRootLayout();
                LinearLayout linearLayout = new LinearLayout(activity);
                // Gravity 16 is CENTER_VERTICAL, which lines up the back button and the title in
                // one row.
                linearLayout.setGravity(16);
                Button routinesBackButton = activity.createButton("<", 0, -1);
                routinesBackButton.setMinWidth(activity.dp(48));
                routinesBackButton.setOnClickListener(new RoutineNavListener(activity, routines, 5));
                linearLayout.addView(routinesBackButton, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
                TextView textView3 = new TextView(activity);
                textView3.setText("Select Routine");
                textView3.setTextSize(28.0f);
                textView3.setTextColor(-1);
                textView3.setTypeface(null, 1);
                linearLayout.addView(textView3);
                activity.rootLayout.addView(linearLayout, activity.createMarginParams(0, 28));
                // An empty list shows a prompt and a create button instead of the ROUTINES label.
                // The scroll area below is still added, just with no rows.
                if (routines.length() == 0) {
                    TextView textView4 = new TextView(activity);
                    textView4.setText("No routines yet");
                    textView4.setTextSize(20.0f);
                    textView4.setTextColor(-3355444);
                    textView4.setGravity(17);
                    activity.rootLayout.addView(textView4, activity.createMarginParams(48, 24));
                    Button createFirstButton = activity.createButton("Create Your First Routine", NativeConsoleActivity.ACCENT_COLOR, -16777216);
                    createFirstButton.setGravity(17);
                    createFirstButton.setOnClickListener(new NativeConsoleClickListener(activity, 5));
                    activity.rootLayout.addView(createFirstButton, NativeConsoleActivity.createMatchWidthParams());
                } else {
                    TextView textView5 = new TextView(activity);
                    textView5.setText("ROUTINES");
                    textView5.setTextSize(12.0f);
                    textView5.setTextColor(-7829368);
                    activity.rootLayout.addView(textView5, activity.createMarginParams(0, 14));
                }
                ScrollView scrollView = new ScrollView(activity);
                LinearLayout linearLayout2 = new LinearLayout(activity);
                linearLayout2.setOrientation(1);
                // Each routine is built inside its own try, so a malformed entry is skipped
                // without dropping the rest.
                for (int i = 0; i < routines.length(); i++) {
                    try {
                        JSONObject routine = routines.getJSONObject(i);
                        // Locked routines stay visible but are dimmed to 45% and disabled. A
                        // disabled view does not fire the click listener set below.
                        boolean locked = routine.optBoolean("entitlement_locked", false);
                        LinearLayout linearLayout3 = new LinearLayout(activity);
                        linearLayout3.setOrientation(1);
                        linearLayout3.setPadding(activity.dp(20), activity.dp(16), activity.dp(20), activity.dp(16));
                        linearLayout3.setBackground(activity.createRoundedBackground(Color.rgb(28, 28, 30), Color.rgb(54, 54, 57), 16));
                        TextView textView6 = new TextView(activity);
                        textView6.setText(routine.optString("name", "Untitled routine"));
                        textView6.setTextSize(18.0f);
                        textView6.setTextColor(-1);
                        textView6.setTypeface(null, 1);
                        linearLayout3.addView(textView6);
                        TextView textView7 = new TextView(activity);
                        // Underscores are shown as spaces, e.g. "card_reveal" becomes "card
                        // reveal". A missing field shows "routine".
                        textView7.setText(routine.optString("input_method", "routine").replace('_', ' '));
                        textView7.setTextSize(12.0f);
                        textView7.setTextColor(-7829368);
                        linearLayout3.addView(textView7);
                        linearLayout3.setAlpha(locked ? 0.45f : 1.0f);
                        linearLayout3.setEnabled(!locked);
                        linearLayout3.setOnClickListener(new ConsoleClickListener(activity, routine, 1));
                        linearLayout2.addView(linearLayout3, activity.createMarginParams(0, 12));
                    } catch (Exception unused) {
                    }
                }
                scrollView.addView(linearLayout2);
                // Width is MATCH_PARENT (-1), height is 0 and weight is 1, so the list fills the
                // space left under the header and scrolls.
                activity.rootLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                activity.setContentView(activity.rootLayout);
                return;
        }
    }
}
