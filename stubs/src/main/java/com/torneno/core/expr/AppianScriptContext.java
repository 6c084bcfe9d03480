/* Stand-in for the host's expression engine: the script context, passed through untouched. */
package com.torneno.core.expr;

public class AppianScriptContext {
}
