/* Stand-in for the host's expression engine: the domains that function ids live in. */
package com.torneno.core.expr;

public enum Domain {
    SYS
}
