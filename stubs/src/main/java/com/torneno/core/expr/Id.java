/* Stand-in for the host's expression engine: the id that a function is registered under. */
package com.torneno.core.expr;

import java.io.Serializable;

public record Id(Domain domain, String name) implements Serializable {
}
