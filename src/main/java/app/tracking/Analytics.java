package app.tracking;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** Writes tracked events to the log. */
public final class Analytics {

  /** Last reported scroll time per view (uptime ms); weak keys let dropped views go. */
  public static final WeakHashMap<View, Long> lastScrollTimes = new WeakHashMap<>();

  /** One log line per event, e.g. {screen=NativeConsoleActivity, action=appear}. */
  public static void track(Map<?, ?> event) {
    Log.i("Analytics", String.valueOf(event));
  }

  /** The view's id entry name, else (no id, or a generated one) its class name. */
  public static String viewId(View view) {
    if (view.getId() != View.NO_ID) {
      try {
        return view.getResources().getResourceEntryName(view.getId());
      } catch (Resources.NotFoundException e) {
        // Generated ids have no entry name.
      }
    }
    return view.getClass().getSimpleName();
  }
}
