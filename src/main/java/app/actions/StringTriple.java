/*
 * Holds three strings in a fixed order, set once by the constructor and never changed.
 */
package app.actions;

public final class StringTriple {
    public final String first;
    public final String second;
    public final String third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
