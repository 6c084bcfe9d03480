/* Stand-in for the host's feature toggles: a toggle that a plug-in defines, with its default. */
package com.torneno.features.internal;

public record FeatureToggleDefinition(String key, boolean defaultValue) {
}
