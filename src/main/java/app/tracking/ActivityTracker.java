package app.tracking;

import util.Maps;

import tasks.DeferredTask;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.AbstractMap;

/**
 * Uygulama {@link android.app.Activity} yaşam döngüsü olaylarını izler ve analitik sistemine
 * gönderir.
 *
 * <p>Bir {@link android.app.Activity} ekrana geldiğinde ve ekrandan ayrıldığında ilgili analitik
 * olaylar gönderilir.
 */
public final class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {

  /** Activity oluşturulurken çağrılır. */
  @Override
  public final void onActivityCreated(android.app.Activity activity, Bundle savedInstanceState) {}

  /** Activity başladığında çağrılır (STARTED durumu). */
  @Override
  public final void onActivityStarted(android.app.Activity activity) {}

  /**
   * Activity ekranda aktif duruma geldiğinde çağrılır.
   *
   * <p>Görünme olayı gönderilir ve içerik görünümüne ertelenmiş bir görev eklenir.
   */
  @Override
  public final void onActivityResumed(android.app.Activity activity) {
    // "appear" is sent before the content-view check, so it goes out even when the activity has no
    // content view.
    Analytics.track(
        Maps.mapOf(
            new AbstractMap.SimpleEntry<>(EventKeys.SCREEN, activity.getClass().getSimpleName()),
            new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "appear")
        )
    );
    // Aktiviteye ait ana içeriği al (null olabilir)
    ViewGroup contentView = activity.findViewById(android.R.id.content);
    // Eğer contentView yoksa herhangi bir şey yapma
    if (contentView == null) {
      // A missing content view only skips the deferred task; the appear event has already been
      // sent.
      return;
    }

    // post() queues the task on the view's message queue, so it runs after this callback returns
    // rather than inside it.
    contentView.post(new DeferredTask(6, activity));
  }

  /** Activity ekrandan kaldırıldığında çağrılır. */
  @Override
  public final void onActivityPaused(android.app.Activity activity) {
    // This pairs with "appear" in onActivityResumed. Screens are keyed by simple class name, so
    // same-named activities in different packages report the same screen.
    Analytics.track(
        Maps.mapOf(
            new AbstractMap.SimpleEntry<>(EventKeys.SCREEN, activity.getClass().getSimpleName()),
            new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "disappear")
        )
    );
  }

  /** Activity durdurulduğunda çağrılır (STOPPED durumu). */
  @Override
  public final void onActivityStopped(android.app.Activity activity) {}

  /** Activity sonlandığında çağrılır. */
  @Override
  public final void onActivityDestroyed(android.app.Activity activity) {}

  /** Activity ekranın durum bilgisi (state) kaydedilirken çağrılır. */
  @Override
  public final void onActivitySaveInstanceState(
      android.app.Activity activity, Bundle bundle) {}
}
