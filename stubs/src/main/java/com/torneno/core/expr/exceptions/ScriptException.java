/* Stand-in for the host's expression engine: the checked error of an evaluation. */
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
}
