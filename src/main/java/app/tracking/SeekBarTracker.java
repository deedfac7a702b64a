package app.tracking;

import util.Maps;

import android.widget.SeekBar;

import java.util.AbstractMap;

/**
 * SeekBar bileşeni için olay izleyicisi.
 *
 * <p>Bu sınıf, {@link SeekBar.OnSeekBarChangeListener} arayüzünü uygular ve
 * kullanıcının seekbar üzerinde yaptığı değer değişimlerini analitik servise iletir.
 * Geliştiricinin verdiği orijinal listener da korunarak çağrılır.
 *
 */
public final class SeekBarTracker implements SeekBar.OnSeekBarChangeListener {

  /**
   * The event uses this seekBar field, not the sb argument passed to onProgressChanged, so the two
   * must refer to the same view.
   */
  public final SeekBar.OnSeekBarChangeListener listener;  // Orijinal kullanıcı (developer) seekbar listener'ı
  public final SeekBar seekBar;           // İzlenen SeekBar örneği (analitik için)

  public SeekBarTracker(SeekBar.OnSeekBarChangeListener listener, SeekBar seekBar) {
    this.seekBar = seekBar;
    this.listener = listener;
  }

  @Override
  public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
    // Orijinal listener çağrılır (varsa)
    if (listener != null) {
      // The original listener is called for every change, including programmatic ones. Only the
      // tracking below is limited to fromUser.
      listener.onProgressChanged(sb, progress, fromUser);
    }

    // Eğer kullanıcı seekbar'ı değiştirdiyse, analitik servise gönder
    // fromUser==false ise bu programatik değişimdir, raporlamaya gerek yok
    if (fromUser) {
      // Unlike the toggle event, the value here is an Integer holding the new progress.
      Analytics.track(
          Maps.mapOf(
              new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(seekBar)),
              new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "change"),
              new AbstractMap.SimpleEntry<>(EventKeys.VALUE, Integer.valueOf(progress))
          )
      );
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    // Kullanıcı kaydırmaya başladı; orijinal listener çağrılır
    if (listener != null) {
      // Start and stop of a drag are only forwarded; they send no event.
      listener.onStartTrackingTouch(seekBar);
    }
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    // Kullanıcı kaydırmayı bıraktı; orijinal listener çağrılır
    if (listener != null) {
      listener.onStopTrackingTouch(seekBar);
    }
  }
}
