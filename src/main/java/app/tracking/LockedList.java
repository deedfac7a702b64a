package app.tracking;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Küçük, thread-safe bir liste sarmalayıcı.
 *
 * <p>Temizleme işlemini exclusive WriteLock altında gerçekleştirir.
 */
public final class LockedList {

  /** Korunan iç liste. */
  public final ArrayList items = new ArrayList<>();

  /** ReentrantReadWriteLock: paylaşımlı okuma / özel yazma semantiği uygular. */
  public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Listeyi temizler (thread-safe).
   *
   * <p>Önce exclusive write lock alınır, ardından iç liste temizlenir ve kilit bırakılır.
   */
  public final void clear() {
    //  Yazma kilidini al (diğer yazmaları ve okumaları engeller)
    lock.writeLock().lock();
    // lock() is called before the try, so a lock() that fails never reaches unlock(). The finally
    // block releases the lock even if clear() throws. items is public, so the lock only helps if
    // every access to it takes this lock.
    try {
      // İç listeyi temizle
      items.clear();
    } finally {
      // Kilidi serbest bırak
      lock.writeLock().unlock();
    }
  }
}
