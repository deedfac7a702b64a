// Stands in for a Jackson internal base class (SerialMarker extends it).
package Z;

public class d_2 {
}
