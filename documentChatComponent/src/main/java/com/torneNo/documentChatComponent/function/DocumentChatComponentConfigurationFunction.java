/*
 * Publishes part of the component's configuration to expression code as a script function. Each
 * call reads the current values from the injected configuration object and returns them in an
 * immutable map. That map holds three entries, keyed by the same names the configuration uses, and
 * omits the retention-days setting.
 */
package com.torneNo.documentChatComponent.function;

import com.torneNo.documentChatComponent.config.DocumentChatComponentConfiguration;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.HashMap;
import java.util.Map;

public class DocumentChatComponentConfigurationFunction extends Function {

    private static final long serialVersionUID = 1L;
    /**
     * Expression code calls the function in the SYS domain by this name.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "getDocumentChatComponentConfigurationMap");

    /**
     * Read on every evaluation rather than cached, so the values come from the configuration
     * object at call time.
     */
    private final DocumentChatComponentConfiguration documentChatComponentConfiguration;

    public DocumentChatComponentConfigurationFunction(DocumentChatComponentConfiguration documentChatComponentConfiguration) {
        this.documentChatComponentConfiguration = documentChatComponentConfiguration;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        check(args, 0, 0);
        // Each Integer getter result is wrapped as a script INTEGER value, so sizes arrive in
        // bytes and the time limit in seconds.
        Map<String, Value> values = new HashMap<>();
        values.put("maxTotalDocumentFileSize", Type.INTEGER.valueOf(documentChatComponentConfiguration.getMaxTotalDocumentFileSize()));
        values.put("processingTimeLimitSeconds", Type.INTEGER.valueOf(documentChatComponentConfiguration.getProcessingTimeLimitSeconds()));
        values.put("maxFeatureFileSize", Type.INTEGER.valueOf(documentChatComponentConfiguration.getMaxFeatureFileSize()));

        // The HashMap gives no key order, and the ImmutableDictionary built from it is returned as
        // a script MAP.
        return Type.MAP.valueOf(ImmutableDictionary.of(values));
    }
}
