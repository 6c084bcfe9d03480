/*
 * Checks documentChatComponentIsEnabled against the system properties it reads, starting from
 * TestConsole's enabled start in region eu of a cloud site. It also checks that
 * getDocumentChatComponentConfigurationMap returns the settings and takes no arguments.
 */
package com.torneNo.documentChatComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.host.HostConsole;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DocumentChatComponentFunctionsTest {

    @Test
    void isEnabledNeedsTheToggleASupportedRegionAndAnEngineeringOrCloudSite() throws Exception {
        try (AnnotationConfigApplicationContext context = TestConsole.start("isEnabled", true)) {
            // With suite.cloudSite false and no engineering property, the answer is false, even
            // though the toggle is on and the region is supported.
            System.setProperty("suite.cloudSite", "false");
            assertEquals("false", HostConsole.execute(context, "documentChatComponentIsEnabled"));
            // The engineering property alone brings back true while suite.cloudSite is still
            // false.
            System.setProperty("appian-engineering", "true");
            assertEquals("true", HostConsole.execute(context, "documentChatComponentIsEnabled"));
            // "ap" is not in the supported regions "us,eu" that TestConsole sets.
            System.setProperty("aiskill.region", "ap");
            assertEquals("false", HostConsole.execute(context, "documentChatComponentIsEnabled"));
            System.setProperty("aiskill.region", "eu");
            // A cleared toggle counts as off, even on an engineering site in a supported region.
            System.clearProperty("ae.document-chat.document-chat-component");
            assertEquals("false", HostConsole.execute(context, "documentChatComponentIsEnabled"));
        } finally {
            // TestConsole.start resets the other properties but not this one, and system
            // properties outlive the context, so it is cleared here.
            System.clearProperty("appian-engineering");
        }
    }

    @Test
    void configurationMapTakesTheSettingsAndTheDefaultOfAMissingKey() throws Exception {
        try (AnnotationConfigApplicationContext context = TestConsole.start("configurationMap", true)) {
            ImmutableDictionary map = (ImmutableDictionary) HostConsole
                    .evaluate(context, "getDocumentChatComponentConfigurationMap").getValue();
            // The values 1000 and 45 come from the tests' settings, and maxFeatureFileSize, which
            // has no setting, falls back to Integer.MAX_VALUE.
            assertEquals(1000, map.get("maxTotalDocumentFileSize").getValue());
            assertEquals(45, map.get("processingTimeLimitSeconds").getValue());
            assertEquals(Integer.MAX_VALUE, map.get("maxFeatureFileSize").getValue());
            assertEquals(3, map.size());
            // The function takes no arguments, so one argument falls outside the permitted count
            // and is rejected.
            assertThrows(IllegalArgumentException.class,
                    () -> HostConsole.execute(context, "getDocumentChatComponentConfigurationMap 1"));
        }
    }
}
