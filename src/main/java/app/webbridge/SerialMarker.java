/*
 * Marks a type as Serializable without adding any methods.
 */
package app.webbridge;

import java.io.Serializable;

public interface SerialMarker extends Serializable {
}
