/* Stand-in for the host's site settings: a boolean setting is the system property of its key. */
package com.torneno.suite.cfg;

public class FeatureToggleConfiguration {

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
