/* Stand-in for the host's expression engine: an unmodifiable dictionary that keeps key order. */
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableDictionary extends AbstractMap<String, Value> {
    private final Map<String, Value> entries;

    private ImmutableDictionary(Map<String, Value> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static ImmutableDictionary of(Map<String, Value> values) {
        return new ImmutableDictionary(values);
    }

    public static ImmutableDictionary of(String key1, Value value1, String key2, Value value2, String key3, Value value3) {
        return of(key1, value1, key2, value2, key3, value3, null, null);
    }

    /**
     * A null fourth key leaves the dictionary with three entries.
     */
    public static ImmutableDictionary of(String key1, Value value1, String key2, Value value2, String key3, Value value3,
            String key4, Value value4) {
        Map<String, Value> values = new LinkedHashMap<>();
        values.put(key1, value1);
        values.put(key2, value2);
        values.put(key3, value3);
        if (key4 != null) {
            values.put(key4, value4);
        }
        return new ImmutableDictionary(values);
    }

    @Override
    public Set<Entry<String, Value>> entrySet() {
        return entries.entrySet();
    }
}
