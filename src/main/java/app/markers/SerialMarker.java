package app.markers;

import Z.d_2;

import java.io.Serializable;

/**
 * This class declares no members of its own; it adds only Serializable to its parent.
 */
public final class SerialMarker extends d_2 implements Serializable {
}
