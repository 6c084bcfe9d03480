/*
 * Stand-in for the host's configuration base: settings come from a resource bundle on the classpath,
 * and a missing bundle or key gives the default.
 */
package com.torneno.common.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractConfiguration {
    private final String resourceBundle;

    /** The flag of the host's configuration is not used by the stand-in. */
    protected AbstractConfiguration(String resourceBundle, boolean flag) {
        this.resourceBundle = resourceBundle;
    }

    protected int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(ResourceBundle.getBundle(resourceBundle).getString(key).trim());
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }
}
