/* Stand-in for the host's expression engine: the types that values are made from. */
package com.torneno.core.expr.portable;

import com.torneno.core.data.ImmutableDictionary;

public final class Type<T> {
    public static final Type<Integer> INTEGER = new Type<>(false);
    /** Made from 1 for true and 0 for false. */
    public static final Type<Integer> BOOLEAN = new Type<>(true);
    public static final Type<String> STRING = new Type<>(false);
    public static final Type<ImmutableDictionary> MAP = new Type<>(false);
    public static final Type<Integer[]> LIST_OF_INTEGER = new Type<>(false);
    public static final Type<ImmutableDictionary[]> LIST_OF_MAP = new Type<>(false);

    private final boolean fromInteger;

    private Type(boolean fromInteger) {
        this.fromInteger = fromInteger;
    }

    public Value valueOf(T value) {
        return new Value(fromInteger ? Integer.valueOf(1).equals(value) : value);
    }
}
