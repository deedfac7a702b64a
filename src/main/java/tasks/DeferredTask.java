/*
 * Runs one of two deferred jobs chosen by kind. For kind 6 it walks the activity's content view
 * tree and hooks a TextChangeTracker onto each EditText and a ScrollTracker onto each ScrollView
 * or HorizontalScrollView. For any other kind it sends one toggle event for a CheckedTextView
 * through Analytics.track. The static attached set is shared by all instances, so running the kind
 * 6 job again over the same views adds no second listener.
 */
package tasks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import app.tracking.Analytics;
import app.tracking.EventKeys;
import app.tracking.ScrollTracker;
import app.tracking.TextChangeTracker;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import util.Maps;

/**
 * kind 6: attaches TextChangeTracker to each EditText and ScrollTracker to each scroll view of the
 * activity's content, once per view. kind 7: reports a CheckedTextView's state as a toggle.
 */
public final class DeferredTask implements Runnable {
    /**
     * Keys are held weakly, so views that are dropped can still be collected. add returns false
     * for a view already present, which limits each view to one tracker.
     */
    private static final Set<View> attached = Collections.newSetFromMap(new WeakHashMap<>());

    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                final View content = ((Activity) target).findViewById(android.R.id.content);
                // findViewById returns null before any content view exists, and then nothing is
                // attached.
                if (content != null) {
                    attach(content);
                }
                return;
            // Every kind but 6 lands here, so the target must be a CheckedTextView or the cast
            // throws.
            default:
                final CheckedTextView view = (CheckedTextView) target;
                // mapOf keeps insertion order, so the event reads id, action, value, with value
                // the checked state as a string, such as "true".
                Analytics.track(
                    Maps.mapOf(
                        new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(view)),
                        new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "toggle"),
                        new AbstractMap.SimpleEntry<>(EventKeys.VALUE, String.valueOf(view.isChecked()))
                    )
                );
        }
    }

    private static void attach(View view) {
        if (view instanceof EditText) {
            if (attached.add(view)) {
                ((EditText) view).addTextChangedListener(new TextChangeTracker((EditText) view));
            }
        } else if (view instanceof ScrollView || view instanceof HorizontalScrollView) {
            if (attached.add(view)) {
                view.getViewTreeObserver().addOnScrollChangedListener(new ScrollTracker(view));
            }
        }
        // This is kept apart from the branch above so a ScrollView, itself a ViewGroup, still has
        // its children walked.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }
}
