package app.tracking;

import java.util.Collections;
import java.util.List;

/**
 * Tekil bir örnek (singleton) sunan sınıf.
 */
public final class EmptyInstance {

  /** Ortak kullanılacak tekil INSTANCE. */
  public static final EmptyInstance INSTANCE;

  /** Static initializer: INSTANCE oluşturulmadan önce boş liste referansı elde edilir. */
  static {
    // Paylaşılmış, değiştirilemez bir boş liste al
    List list = Collections.emptyList();
    // INSTANCE is assigned exactly once, during class initialization, so every caller gets the
    // same object.
    INSTANCE = new EmptyInstance();
  }
}
