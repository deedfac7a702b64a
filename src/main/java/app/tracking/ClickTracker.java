package app.tracking;

import util.Maps;

import tasks.DeferredTask;

import android.view.View;
import android.widget.CheckedTextView;

import java.util.AbstractMap;

/**
 * Tıklama olayları (click) izleyicisi.
 *
 * <p>Bu sınıf, {@link android.view.View.OnClickListener} arayüzünü uygular; önce orijinal
 * dinleyiciyi çağırır, ardından moda göre tıklamayı analitik servise raporlar ya da
 * {@link CheckedTextView} için ertelenmiş bir görev ekler.
 */
public final class ClickTracker implements android.view.View.OnClickListener {
  /**
   * 0 reports the click directly. Any other value posts a deferred task for CheckedTextView and
   * reports nothing for other views.
   */
  public final int mode;

  /** Bağlı orijinal dinleyici (null olabilir). */
  public final android.view.View.OnClickListener listener;

  public ClickTracker(View.OnClickListener listener, int mode) {
    this.mode = mode;
    this.listener = listener;
  }

  @Override
  public final void onClick(final View view) {
    switch(mode) {
      // The original listener runs first. If it throws, no event is tracked.
      case 0:
        // Önce orijinal dinleyiciyi çağır (var ise)
        if (listener != null) listener.onClick(view);

        // Tıklama olayını takip et
        Analytics.track(
            Maps.mapOf(new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(view))));
        break;

      default:
        // Önce orijinal dinleyiciyi çağır (var ise)
        if (listener != null) listener.onClick(view);

        // CheckedTextView için durum, tıklama işlendikten sonra ertelenmiş bir görevle ele alınır
        if (view instanceof CheckedTextView) {
          final CheckedTextView ctv = (CheckedTextView) view;
          // Posting delays the task until after this click, and the original listener, have
          // finished.
          view.post(new DeferredTask(7, ctv));
        }
        break;
    }
  }
}
