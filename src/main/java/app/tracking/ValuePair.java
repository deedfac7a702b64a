package app.tracking;

/**
 * Genel amaçlı iki alanlı yardımcı veri taşıyıcı (value holder) sınıfı.
 */
public final class ValuePair {
  /** Taşınan değer. */
  public final Object value;

  /** Değerle birlikte taşınan bayrak. */
  public final boolean flag;

  /**
   * Both arguments are stored as given; the value is not checked for null.
   */
  public ValuePair(Object nextValue, boolean flag) {
    this.value = nextValue;
    this.flag = flag;
  }
}
