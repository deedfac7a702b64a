package app.tracking;

/**
 * Tekil bir örnek (singleton) sunan sınıf.
 */
public final class EmptyInstance {

  /** Ortak kullanılacak tekil INSTANCE. */
  public static final EmptyInstance INSTANCE;

  static {
    // INSTANCE is assigned exactly once, during class initialization, so every caller gets the
    // same object.
    INSTANCE = new EmptyInstance();
  }
}
