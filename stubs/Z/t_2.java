// Stands in for a Jackson internal that names an annotation (JsonUnwrappedBase builds one once).
package Z;

public final class t_2 {

    public t_2(String name, Object value) {
    }
}
