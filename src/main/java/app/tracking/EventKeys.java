package app.tracking;

/** Keys of a tracked event. */
public final class EventKeys {
  public static final String SCREEN = "screen";
  public static final String ACTION = "action";
  public static final String ID = "id";
  public static final String VALUE = "value";
}
