/*
 * Draws one full page of the routine area, chosen by kind: 0 instructions, 1 home, 2 settings, and
 * any other value the routine picker. Each branch records a name in activity.currentScreen,
 * replaces activity.rootLayout with a new layout from createRootLayout, adds its views and calls
 * setContentView, so the previous page is replaced rather than edited. Buttons that change page
 * use RoutineNavListener with the same routines array, so the list moves with the user. Account
 * and routine-management buttons use NativeConsoleClickListener, and each routine card uses
 * ConsoleClickListener.
 */
package app.actions;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScreenBuilderTask implements Runnable {
    public final int kind;
    public final NativeConsoleActivity activity;
    /**
     * Routine JSON objects; only the picker branch reads the entries, and the other pages pass the
     * array on to their buttons.
     */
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
                // The two ints are colours, as at the other createButton calls: 0 equals
                // Color.TRANSPARENT and -1 equals Color.WHITE, giving a bare back button with
                // large text.
                Button instructionsBackButton = activity.createButton("<   Instructions", 0, -1);
                instructionsBackButton.setTextSize(26.0f);
                // RoutineNavListener kind 3 calls activity.showRoutines with the same array.
                instructionsBackButton.setOnClickListener(new RoutineNavListener(activity, routines, 3));
                activity.rootLayout.addView(instructionsBackButton, activity.createMarginParams(0, 22));
                TextView textView = new TextView(activity);
                textView.setText("Coming soon");
                textView.setTextColor(Color.LTGRAY);
                textView.setTextSize(20.0f);
                textView.setGravity(Gravity.CENTER);
                activity.rootLayout.addView(textView, NativeConsoleActivity.createMatchWidthParams());
                activity.setContentView(activity.rootLayout);
                return;
            case 1:
                activity.currentScreen = "home";
                activity.rootLayout = activity.createRootLayout();
                activity.rootLayout.setGravity(Gravity.CENTER);
                ImageView logoView = new ImageView(activity);
                logoView.setImageResource(R.drawable.icon_foreground);
                logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The logo is a fixed 192 dp square, converted to pixels by dp.
                activity.rootLayout.addView(logoView, new LinearLayout.LayoutParams(activity.dp(192), activity.dp(192)));
                TextView subtitleText = new TextView(activity);
                subtitleText.setText("Mentalism QR Tool");
                subtitleText.setTextColor(Color.GRAY);
                subtitleText.setTextSize(15.0f);
                subtitleText.setGravity(Gravity.CENTER);
                activity.rootLayout.addView(subtitleText, activity.createMarginParams(8, 36));
                // -16777216 equals Color.BLACK, so the start button has black text on the accent
                // colour.
                Button startButton = activity.createButton("Start Routine", NativeConsoleActivity.ACCENT_COLOR, -16777216);
                startButton.setTypeface(null, Typeface.BOLD);
                // Kind 0 posts ScreenBuilderTask kind 3, which takes the default branch and draws
                // the routine picker.
                startButton.setOnClickListener(new RoutineNavListener(activity, routines, 0));
                activity.rootLayout.addView(startButton, activity.createMarginParams(0, 10));
                Button settingsButton = activity.createButton("Settings", Color.rgb(28, 28, 30), -1);
                settingsButton.setTypeface(null, Typeface.BOLD);
                settingsButton.setOnClickListener(new RoutineNavListener(activity, routines, 1));
                activity.rootLayout.addView(settingsButton, activity.createMarginParams(0, 10));
                Button instructionsButton = activity.createButton("Instructions", Color.rgb(28, 28, 30), -1);
                instructionsButton.setTypeface(null, Typeface.BOLD);
                instructionsButton.setOnClickListener(new RoutineNavListener(activity, routines, 2));
                activity.rootLayout.addView(instructionsButton, NativeConsoleActivity.createMatchWidthParams());
                activity.setContentView(activity.rootLayout);
                return;
            case 2:
                activity.currentScreen = "settings";
                activity.rootLayout = activity.createRootLayout();
                Button settingsBackButton = activity.createButton("<   Settings", 0, -1);
                settingsBackButton.setTextSize(26.0f);
                // The back button here also calls showRoutines, through RoutineNavListener kind 4.
                settingsBackButton.setOnClickListener(new RoutineNavListener(activity, routines, 4));
                activity.rootLayout.addView(settingsBackButton, activity.createMarginParams(0, 22));
                Button manageRoutinesButton = activity.createButton("Manage Routines", Color.rgb(28, 28, 30), -1);
                manageRoutinesButton.setOnClickListener(new NativeConsoleClickListener(activity, 2));
                activity.rootLayout.addView(manageRoutinesButton, activity.createMarginParams(0, 10));
                Button accountSettingsButton = activity.createButton("Account Settings", Color.rgb(28, 28, 30), -1);
                accountSettingsButton.setOnClickListener(new NativeConsoleClickListener(activity, 3));
                activity.rootLayout.addView(accountSettingsButton, activity.createMarginParams(0, 10));
                Button signOutButton = activity.createButton("Sign Out", Color.rgb(28, 28, 30), -1);
                signOutButton.setOnClickListener(new NativeConsoleClickListener(activity, 4));
                activity.rootLayout.addView(signOutButton, NativeConsoleActivity.createMatchWidthParams());
                activity.setContentView(activity.rootLayout);
                return;
            default:
                activity.currentScreen = "routines";
                activity.rootLayout = activity.createRootLayout();
                LinearLayout linearLayout = new LinearLayout(activity);
                // Centring vertically lines up the back button and the title in one row.
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                Button routinesBackButton = activity.createButton("<", 0, -1);
                routinesBackButton.setMinWidth(activity.dp(48));
                routinesBackButton.setOnClickListener(new RoutineNavListener(activity, routines, 5));
                linearLayout.addView(routinesBackButton, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
                TextView titleText = new TextView(activity);
                titleText.setText("Select Routine");
                titleText.setTextSize(28.0f);
                titleText.setTextColor(Color.WHITE);
                titleText.setTypeface(null, Typeface.BOLD);
                linearLayout.addView(titleText);
                activity.rootLayout.addView(linearLayout, activity.createMarginParams(0, 28));
                // With no routines, a prompt and a create button appear instead of the "ROUTINES"
                // label; the scroll list below is still added, empty.
                if (routines.length() == 0) {
                    TextView emptyText = new TextView(activity);
                    emptyText.setText("No routines yet");
                    emptyText.setTextSize(20.0f);
                    emptyText.setTextColor(Color.LTGRAY);
                    emptyText.setGravity(Gravity.CENTER);
                    activity.rootLayout.addView(emptyText, activity.createMarginParams(48, 24));
                    Button createFirstButton = activity.createButton("Create Your First Routine", NativeConsoleActivity.ACCENT_COLOR, -16777216);
                    createFirstButton.setGravity(Gravity.CENTER);
                    createFirstButton.setOnClickListener(new NativeConsoleClickListener(activity, 5));
                    activity.rootLayout.addView(createFirstButton, NativeConsoleActivity.createMatchWidthParams());
                } else {
                    TextView routinesLabel = new TextView(activity);
                    routinesLabel.setText("ROUTINES");
                    routinesLabel.setTextSize(12.0f);
                    routinesLabel.setTextColor(Color.GRAY);
                    activity.rootLayout.addView(routinesLabel, activity.createMarginParams(0, 14));
                }
                ScrollView scrollView = new ScrollView(activity);
                LinearLayout routineList = new LinearLayout(activity);
                routineList.setOrientation(LinearLayout.VERTICAL);
                // Each entry has its own try, so an entry that is not a JSON object (getJSONObject
                // throws) is skipped and the rest still draw.
                for (int i = 0; i < routines.length(); i++) {
                    try {
                        JSONObject routine = routines.getJSONObject(i);
                        // A routine without the flag counts as unlocked.
                        boolean locked = routine.optBoolean("entitlement_locked", false);
                        LinearLayout routineCard = new LinearLayout(activity);
                        routineCard.setOrientation(LinearLayout.VERTICAL);
                        routineCard.setPadding(activity.dp(20), activity.dp(16), activity.dp(20), activity.dp(16));
                        routineCard.setBackground(activity.createRoundedBackground(Color.rgb(28, 28, 30), Color.rgb(54, 54, 57), 16));
                        TextView nameText = new TextView(activity);
                        nameText.setText(routine.optString("name", "Untitled routine"));
                        nameText.setTextSize(18.0f);
                        nameText.setTextColor(Color.WHITE);
                        nameText.setTypeface(null, Typeface.BOLD);
                        routineCard.addView(nameText);
                        TextView inputMethodText = new TextView(activity);
                        // Underscores become spaces, so "text_input" shows as "text input"; a
                        // missing value shows as "routine".
                        inputMethodText.setText(routine.optString("input_method", "routine").replace('_', ' '));
                        inputMethodText.setTextSize(12.0f);
                        inputMethodText.setTextColor(Color.GRAY);
                        routineCard.addView(inputMethodText);
                        // Locked cards are dimmed to 45% opacity and disabled; a disabled View
                        // does not deliver clicks, so the listener below fires only for unlocked
                        // cards.
                        routineCard.setAlpha(locked ? 0.45f : 1.0f);
                        routineCard.setEnabled(!locked);
                        routineCard.setOnClickListener(new ConsoleClickListener(activity, routine, 1));
                        routineList.addView(routineCard, activity.createMarginParams(0, 12));
                    } catch (Exception unused) {
                    }
                }
                scrollView.addView(routineList);
                // Width is MATCH_PARENT, height is 0 and weight is 1, so the list fills the
                // space left under the header and scrolls.
                activity.rootLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                activity.setContentView(activity.rootLayout);
                return;
        }
    }
}
