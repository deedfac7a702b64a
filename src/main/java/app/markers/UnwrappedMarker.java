/*
 * Final JsonUnwrappedBase subclass exposing one shared INSTANCE, created when the class loads.
 */
package app.markers;

public final class UnwrappedMarker extends JsonUnwrappedBase {

   public static final UnwrappedMarker INSTANCE = new UnwrappedMarker();
}
