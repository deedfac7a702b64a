/*
 * Wraps a single name string that is fixed at construction.
 */
package app.webbridge;

public final class NamedValue {
    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }
}
