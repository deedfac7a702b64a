package util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {

    /** A map holding the entries in the given order. */
    public static Map<Object, Object> mapOf(Map.Entry<?, ?>... entries) {
        final Map<Object, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }
}
