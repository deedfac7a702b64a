package app.tracking;

import util.Maps;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.AbstractMap;

/**
 * Metin alanlarındaki karakter ekleme ve silme işlemlerini izleyen sınıf.
 *
 * <p>Bu sınıf, {@link TextWatcher} arayüzünü uygular ve metin uzunluğu her değiştiğinde
 * olay gönderir.
 */
public final class TextChangeTracker implements TextWatcher {

  /** İzlenen EditText örneği. */
  public final EditText editText;

  // Önceki metin uzunluğu takip edilir
  public int lastLength;

  /**
   * {@link TextChangeTracker} örneği oluşturur.
   *
   * @param editText İzlenecek EditText örneği
   */
  public TextChangeTracker(EditText editText) {
    this.editText = editText;
    // The starting length becomes the baseline, so text present before the watcher was added is
    // not reported as added.
    this.lastLength = editText.getText() != null ? editText.getText().length() : 0;
  }

  /** Metin değişmeden önce çağrılır. (Burada kullanılmıyor.) */
  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /** Metin değişirken çağrılır. (Burada kullanılmıyor.) */
  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /** Metin değiştikten sonra çağrılır. Karakter ekleme/silme olayları burada işlenir. */
  @Override
  public final void afterTextChanged(Editable s) {
    // A null Editable is treated as length 0.
    int currentLength = s != null ? s.length() : 0;

    // Eğer uzunluk değişmişse
    if (currentLength != lastLength) {
      // Fark pozitifse ekleme, değilse silme
      int diff = currentLength - lastLength;
      // A diff of 0 never reaches here. Going from 5 to 8 sends "add" with 3; going from 8 to 2
      // sends "remove" with -6, so the value is negative.
      String action =  diff > 0 ? "add" : "remove";

      // Olay gönderiliyor
      Analytics.track(
          Maps.mapOf(
              new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(editText)),
              new AbstractMap.SimpleEntry<>(EventKeys.ACTION, action),
              new AbstractMap.SimpleEntry<>(EventKeys.VALUE, Integer.valueOf(diff))
          )
      );

      // The baseline moves only when the length changes. Replacing text with text of the same
      // length reports nothing.
      lastLength = currentLength;
    }
  }
}
