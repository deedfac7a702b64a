package app.tracking;

import util.Maps;

import android.widget.CompoundButton;

import java.util.AbstractMap;

/**
 * Öğelerin seçim durumu değişikliklerini (checked state change) izleyen sınıf.
 *
 * <p>Bu sınıf {@link CompoundButton.OnCheckedChangeListener} arayüzünü uygular ve seçim (örneğin
 * açılıp kapanma) olaylarını analitik servise iletir. Aynı zamanda kullanıcı tarafından
 * atanmış orijinal {@link CompoundButton.OnCheckedChangeListener} listener'ını korur ve onu
 * çağırmayı unutmaz.
 */
public final class CheckedChangeTracker implements CompoundButton.OnCheckedChangeListener {
  public final CompoundButton.OnCheckedChangeListener listener;

  public CheckedChangeTracker(CompoundButton.OnCheckedChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The original listener runs before tracking. If it throws, the toggle is not reported.
    if (listener != null) {
      listener.onCheckedChanged(buttonView, isChecked);
    }

    // The value is the string "true" or "false", not a boolean.
    Analytics.track(
        Maps.mapOf(
            new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(buttonView)),
            new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "toggle"),
            new AbstractMap.SimpleEntry<>(EventKeys.VALUE, String.valueOf(isChecked))
        )
    );
  }
}
