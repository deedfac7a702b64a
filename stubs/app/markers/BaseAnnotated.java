// Stands in for a Jackson internal base class (JsonUnwrappedBase extends it).
package app.markers;

public abstract class BaseAnnotated {
}
