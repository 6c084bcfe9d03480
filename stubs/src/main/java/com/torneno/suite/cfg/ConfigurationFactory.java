/* Stand-in for the host's configuration factory: one instance per configuration class. */
package com.torneno.suite.cfg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {
    private static final Map<Class<?>, Object> CONFIGURATIONS = new ConcurrentHashMap<>();

    private ConfigurationFactory() {}

    public static <T> T getConfiguration(Class<T> configurationClass) {
        return configurationClass.cast(CONFIGURATIONS.computeIfAbsent(configurationClass, type -> {
            try {
                return type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        }));
    }
}
