/*
 * A script function that reports whether the document chat component is switched on. It takes no
 * arguments and passes the decision to the injected service, turning the Java boolean into a
 * script boolean.
 */
package com.torneNo.documentChatComponent.function;

import com.torneNo.documentChatComponent.DocumentChatComponentService;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class DocumentChatComponentIsEnabledFunction extends Function {

    private static final long serialVersionUID = 1L;
    /**
     * Expression code calls the function in the SYS domain under this name.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "documentChatComponentIsEnabled");

    private final DocumentChatComponentService documentChatComponentService;

    public DocumentChatComponentIsEnabledFunction(DocumentChatComponentService documentChatComponentService) {
        this.documentChatComponentService = documentChatComponentService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        check(args, 0, 0);

        // Script booleans are built from integers here, 1 for true and 0 for false, instead of
        // from a Java boolean.
        return documentChatComponentService.isDocumentChatComponentEnabled()
                ? Type.BOOLEAN.valueOf(1)
                : Type.BOOLEAN.valueOf(0);
    }
}
