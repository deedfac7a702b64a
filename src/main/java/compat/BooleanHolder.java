package compat;

/** Holds a single boolean value. */
public final class BooleanHolder {
    /**
     * Set once in the constructor and never changed afterwards.
     */
    public final boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
