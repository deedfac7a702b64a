package app.tracking;

import util.Maps;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.AbstractMap;

/** Bir {@link View} üzerindeki kaydırma (scroll) olaylarını izler ve analitik sistemine raporlar. */
public final class ScrollTracker implements ViewTreeObserver.OnScrollChangedListener {

  /** İzlenen görünüm örneği. */
  public final View view;

  /**
   * {@link ScrollTracker} örneği oluşturur.
   *
   * @param view İzlenecek görünüm örneği
   */
  public ScrollTracker(View view) {
    this.view = view;
  }

  /** The view's scroll position when the window last reported a scroll. */
  private int lastX, lastY;

  @Override
  public final void onScrollChanged() {
    // The window calls every listener on any scroll: a tracker reports only while its view is in
    // the window and has itself moved.
    if (!view.isAttachedToWindow() || (view.getScrollX() == lastX && view.getScrollY() == lastY)) {
      return;
    }
    lastX = view.getScrollX();
    lastY = view.getScrollY();

    // Şu anki zamanı monotonic saat (ms) ile al
    long currentTime = SystemClock.uptimeMillis();

    // 250 ms içinde tekrar eden kaydırma olaylarını atla
    Long lastTime = (Long) Analytics.lastScrollTimes.get(view);
    // The throttle is per view. The first scroll always reports. With the last stored time at
    // 1000, a scroll at 1100 is dropped and one at 1250 is reported. Only reported scrolls update
    // the stored time.
    if (lastTime != null && (currentTime - lastTime < 250L)) {
      return;
    }

    // Son kaydırma zamanını güncelle
    Analytics.lastScrollTimes.put(view, currentTime);

    Analytics.track(
        Maps.mapOf(
            new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(view)),
            new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "scroll")
        )
    );
  }
}
