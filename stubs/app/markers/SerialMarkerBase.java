// Stands in for a Jackson internal base class (SerialMarker extends it).
package app.markers;

public class SerialMarkerBase {
}
