/* Stand-in for the host's suite settings, read from system properties. */
package com.torneno.suite;

public class SuiteConfiguration {

    /** The system property suite.cloudSite; not a cloud site when unset. */
    public boolean isCloudSite() {
        return Boolean.getBoolean("suite.cloudSite");
    }
}
