// Stands in for AndroidX's ArraySet growth helper.
package collection;

import java.util.Arrays;

/**
 * Grows the hashes and entries arrays together to the larger of the requested capacity and double
 * the current length, unlike AndroidX, which allocates exactly the requested capacity.
 */
public final class PersonListHelper {

    public static void ensureCapacity(PersonList list, int capacity) {
        if (list.hashes.length < capacity) {
            int grown = Math.max(capacity, list.hashes.length * 2);
            list.hashes = Arrays.copyOf(list.hashes, grown);
            list.entries = Arrays.copyOf(list.entries, grown);
        }
    }
}
