/* Stand-in for the host's expression engine: the base of every expression function. */
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {

    public abstract Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException;

    /**
     * Rejects a call whose number of arguments lies outside min to max.
     */
    protected void check(Value[] args, int min, int max) {
        if (args.length < min || args.length > max) {
            throw new IllegalArgumentException(String.format(
                    "Expected %d to %d arguments but was given %d", min, max, args.length));
        }
    }
}
