package app.tracking;

import util.Maps;

import android.widget.SearchView;

import java.util.AbstractMap;

/**
 * SearchView bileşeni için olay izleyicisi.
 *
 * <p>Bu sınıf, kullanıcının arama çubuğundaki etkileşimlerini (metin girişi değişimi ve sorgu gönderimi)
 * analitik sistemine iletir. Orijinal {@link SearchView.OnQueryTextListener} arayüzünü saran
 * bir dekoratör (decorator) görevi görür.
 *
 */
public final class QueryTextTracker implements SearchView.OnQueryTextListener {

  // Orijinal (geliştiricinin ayarladığı) sorgu dinleyicisi (null olabilir)
  public final SearchView.OnQueryTextListener listener;

  // İzlenen SearchView örneği (analitik için)
  public final SearchView searchView;

  /**
   * QueryTextTracker örneği oluşturur.
   *
   * @param listener Orijinal arama dinleyicisi (developer tarafından verilen)
   * @param searchView İzlenen SearchView örneği
   */
  public QueryTextTracker(SearchView.OnQueryTextListener listener, SearchView searchView) {
    this.listener = listener;
    this.searchView = searchView;
  }

  /** Metin değiştiğinde çağrılır. */
  @Override
  public final boolean onQueryTextChange(String newText) {
    // Önce orijinal dinleyiciyi çağır (varsa)
    boolean consumed = (listener != null && listener.onQueryTextChange(newText));

    Analytics.track(
        Maps.mapOf(
            new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(searchView)),
            new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "change")
        )
    );

    // Only the original listener's result is returned, so tracking never changes how SearchView
    // handles the change.
    return consumed;
  }

  /** Kullanıcı “Ara” butonuna bastığında veya klavyeden enter’a bastığında çağrılır. */
  @Override
  public final boolean onQueryTextSubmit(String query) {
    // Önce orijinal dinleyiciyi çağır (varsa)
    boolean consumed = (listener != null && listener.onQueryTextSubmit(query));

    // Submit olayını analitik servise gönder; değer olarak sorgu uzunluğu gönderilir
    Analytics.track(
        Maps.mapOf(
            new AbstractMap.SimpleEntry<>(EventKeys.ID, Analytics.viewId(searchView)),
            new AbstractMap.SimpleEntry<>(EventKeys.ACTION, "submit"),
            new AbstractMap.SimpleEntry<>(EventKeys.VALUE,
                Integer.valueOf(query != null ? query.length() : 0))
        )
    );

    // The return value comes solely from the original listener.
    return consumed;
  }
}
