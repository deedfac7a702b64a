/*
 * Final serializable subclass of SerialMarkerBase that adds no members of its own.
 */
package app.markers;

import java.io.Serializable;

public final class SerialMarker extends SerialMarkerBase implements Serializable {
}
