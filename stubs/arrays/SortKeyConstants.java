// Stands in for AndroidX's shared empty arrays that a new ArraySet starts with.
package arrays;

public final class SortKeyConstants {
    public static final int[] EMPTY_HASHES = new int[0];
    public static final Object[] EMPTY_ENTRIES = new Object[0];
}
