/* Stand-in for the knowledge-base service's client configuration. */
package com.torneno.documentChat;

import com.torneno.documentChat.api.DocumentChatComponentRestClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DocumentChatClientSpringConfig {

    @Bean
    public DocumentChatComponentRestClient documentChatComponentRestClient() {
        return new DocumentChatComponentRestClient();
    }
}
