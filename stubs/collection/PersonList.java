// Stands in for AndroidX's ArraySet<String>: a set kept in two parallel arrays, hashes and entries.
package collection;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PersonList extends AbstractSet<String> {
    public int[] hashes;
    public Object[] entries;
    int size;

    @Override
    public boolean add(String value) {
        int hash = Objects.hashCode(value);
        // Scans linearly and appends unsorted, unlike ArraySet, which keeps hashes sorted and
        // binary-searches them.
        for (int i = 0; i < size; i++) {
            if (hashes[i] == hash && Objects.equals(entries[i], value)) return false;
        }
        PersonListHelper.ensureCapacity(this, size + 1);
        hashes[size] = hash;
        entries[size++] = value;
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<String> iterator() {
        return ((List<String>) (List<?>) Arrays.asList(entries)).subList(0, size).iterator();
    }

    @Override
    public int size() {
        return size;
    }
}
