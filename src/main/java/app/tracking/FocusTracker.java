package app.tracking;

import util.Maps;

import android.view.View;
import android.widget.EditText;

import java.util.AbstractMap;

/**
 * Odak (focus) olaylarını izleyen sınıf.
 *
 * <p>Bu sınıf, {@link android.view.View.OnFocusChangeListener} arayüzünü uygulayarak,
 * bir görünümün odak durumu değiştiğinde (örneğin EditText alanına tıklandığında veya
 * odaktan ayrıldığında) ilgili olayı analitik sistemine iletir.
 */
public final class FocusTracker implements View.OnFocusChangeListener {

  /** İzlenen EditText örneği. */
  public final EditText editText;

  // Orijinal kullanıcı dinleyicisi (opsiyonel)
  public final View.OnFocusChangeListener listener;

  /**
   * {@link FocusTracker} örneği oluşturur.
   *
   * @param listener Orijinal odak değişim dinleyicisi (varsa)
   * @param editText İzlenecek EditText örneği
   */
  public FocusTracker(View.OnFocusChangeListener listener, EditText editText) {
    // The event always names editText, even if this listener is attached to a different view.
    this.listener = listener;
    this.editText = editText;
  }

  /**
   * Odak durumu değiştiğinde çağrılan metot.
   *
   * @param view     Odak olan görünüm
   * @param hasFocus Görünümün odak durumu
   */
  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    // Önce orijinal dinleyiciyi çağır (varsa)
    if (listener != null) {
      // The original listener runs first. If it throws, no focus event is sent.
      listener.onFocusChange(view, hasFocus);
    }

    // Odaklanma veya odaktan çıkma olayını analytics sistemine gönder
    final String action = hasFocus ? "focus" : "blur";

    // Analytics sistemine görünümün ID'sini ve eylemi gönder
    Analytics.track(
        Maps.mapOf(
            new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(editText)),
            new AbstractMap.SimpleEntry<>(EventKeys.ACTION, action)
        )
    );
  }
}
