/*
 * Declares the document-chat component feature toggle as a Spring bean, off by default; the
 * service implementation checks this same key when deciding whether the component is enabled.
 */
package com.torneNo.documentChatComponent;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DocumentChatComponentFeatureToggleSpringConfig {

    @Bean
    public FeatureToggleDefinition documentChatComponentFeatureToggle() {
        return new FeatureToggleDefinition("ae.document-chat.document-chat-component", false);
    }
}
