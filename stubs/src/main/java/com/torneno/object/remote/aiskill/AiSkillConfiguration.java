/* Stand-in for the host's AI skill settings, read from system properties; no region when unset. */
package com.torneno.object.remote.aiskill;

import java.util.Arrays;
import java.util.List;

public class AiSkillConfiguration {

    public String getEnterpriseCopilotRegion() {
        return System.getProperty("aiskill.region");
    }

    /** The comma-separated system property aiskill.supportedRegions. */
    public List<String> getSupportedEnterpriseCopilotRegions() {
        return Arrays.asList(System.getProperty("aiskill.supportedRegions", "").split(","));
    }
}
