/* Stand-in for the host's expression engine: a typed value handed to and returned by functions. */
package com.torneno.core.expr.portable;

import java.io.Serializable;
import java.util.Arrays;

public final class Value implements Serializable {
    private final Object value;

    Value(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The plain text of the value; a list is written out item by item.
     */
    @Override
    public String toString() {
        return value instanceof Object[] items ? Arrays.toString(items) : String.valueOf(value);
    }
}
