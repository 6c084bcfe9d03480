/* Stand-in for the host's expression engine: the evaluation path, passed through untouched. */
package com.torneno.core.expr;

public class EvalPath {
}
