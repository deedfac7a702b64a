package app.tracking;

import util.Maps;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.AbstractMap;

/**
 * EditText veya TextView üzerindeki klavye (IME) etkileşimlerini izleyen sınıf.
 *
 * <p>Bu sınıf {@link TextView.OnEditorActionListener} arayüzünü uygulayarak
 * kullanıcının klavye üzerindeki eylemlerini (DONE, GO, NEXT, SEARCH, SEND) tespit eder
 */
public final class EditorActionTracker implements TextView.OnEditorActionListener {

  /** Orijinal kullanıcı (geliştirici) tarafından eklenmiş listener. */
  public final TextView.OnEditorActionListener listener;

  /** Olayların takip edileceği metin alanı (EditText) örneği. */
  public final EditText editText;

  /**
   * {@link EditorActionTracker} örneği oluşturur.
   *
   * @param listener Önceden eklenmiş olan orijinal listener
   * @param editText Olayların takip edileceği metin alanı örneği
   */
  public EditorActionTracker(TextView.OnEditorActionListener listener, EditText editText) {
    this.listener = listener;
    this.editText = editText;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Önce orijinal listener'ı çağır
    boolean handled = listener != null && listener.onEditorAction(v, actionId, event);

    // Belirli klavye aksiyonlarında analytics tetiklenir
    switch (actionId) {
      // Any other actionId, such as IME_ACTION_UNSPECIFIED, sends nothing.
      case EditorInfo.IME_ACTION_DONE:
      case EditorInfo.IME_ACTION_GO:
      case EditorInfo.IME_ACTION_NEXT:
      case EditorInfo.IME_ACTION_SEARCH:
      case EditorInfo.IME_ACTION_SEND:
        // The value is editText's length at the moment of the action, so "hello" sends 5. A null
        // text counts as 0.
        Analytics.track(
            Maps.mapOf(
                new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(editText)),
                new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "submit"),
                new AbstractMap.SimpleEntry<>(EventKeys.VALUE,
                    Integer.valueOf(editText.getText() != null ? editText.getText().length() : 0))
            )
        );
        break;
    }

    // Only the original listener's result is returned, so tracking never consumes the action.
    return handled;
  }
}
