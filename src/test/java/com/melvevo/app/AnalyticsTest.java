/*
 * Checks analytics events by reading log messages under the "Analytics" tag, where each event
 * appears as its map in insertion order. The tests cover screen appear and disappear, text and
 * scroll tracking after a resume, and click and toggle trackers on added views. Each test clears
 * the log just before the action it checks, so earlier events do not count.
 */
package com.melvevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.tracking.ClickTracker;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AnalyticsTest extends AppTestBase {

    /**
     * Returns messages only, in log order; ShadowLog keeps entries until cleared.
     */
    private static List<String> events() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void everyScreenLogsItsAppearAndDisappear() {
        // setup followed by a single pause gives exactly one appear and one disappear.
        Robolectric.buildActivity(ForceActivity.class).setup().pause();
        assertEquals(List.of("{screen=ForceActivity, action=appear}", "{screen=ForceActivity, action=disappear}"), events());
    }

    @Test
    public void textChangesAndScrollsAreLoggedOnceEach() {
        ActivityController<NativeConsoleActivity> controller = Robolectric.buildActivity(NativeConsoleActivity.class).setup();
        NativeConsoleActivity activity = controller.get();
        awaitText(activity, "Login");
        // The resume plus an idle lets posted work hook trackers onto the current views.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        type(activity, "Email", "ann");
        // One setText yields one event even though the activity resumed twice, so each field
        // carries a single tracker.
        assertEquals(List.of("{id=EditText, action=add, value=3}"), events());

        // The screen changes within the activity, and the next resume tracks the new screen's views.
        click(activity, "Forgot password?");
        click(activity, "Back to Login");
        awaitText(activity, "Forgot password?");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        // The screen's root under the content view is taken to be a ScrollView.
        ScrollView screen = (ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen.scrollTo(0, 40);
        // The observer's scroll listeners are run directly by calling dispatchOnScrollChanged
        // through reflection.
        ReflectionHelpers.callInstanceMethod(screen.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(List.of("{id=ScrollView, action=scroll}"), events());
    }

    @Test
    public void toggleAndWrappedClickAreLogged() {
        ForceActivity activity = Robolectric.buildActivity(ForceActivity.class).setup().get();
        FrameLayout screen = (FrameLayout) activity.countView.getParent();
        CheckedTextView box = new CheckedTextView(activity);
        box.setOnClickListener(new ClickTracker(view -> box.toggle(), 1));
        boolean[] clicked = {false};
        Button button = new Button(activity);
        button.setId(android.R.id.button1);
        button.setOnClickListener(new ClickTracker(view -> clicked[0] = true, 0));
        screen.addView(box);
        screen.addView(button);
        ShadowLog.clear();

        box.performClick();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        // The toggle event comes after the button's although the box was clicked first, so it is
        // logged from work run at the idle, not during the click.
        assertEquals(List.of("{id=button1}", "{id=CheckedTextView, action=toggle, value=true}"), events());
    }
}
