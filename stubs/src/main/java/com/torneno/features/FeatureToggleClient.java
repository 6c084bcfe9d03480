/*
 * Stand-in for the host's feature toggles: a toggle is on when the system property of its key says
 * so, else it takes the default of its definition.
 */
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.List;

public class FeatureToggleClient {
    private final List<FeatureToggleDefinition> definitions;

    public FeatureToggleClient(List<FeatureToggleDefinition> definitions) {
        this.definitions = definitions;
    }

    public boolean isFeatureEnabled(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return definitions.stream().anyMatch(definition -> definition.key().equals(key) && definition.defaultValue());
    }
}
