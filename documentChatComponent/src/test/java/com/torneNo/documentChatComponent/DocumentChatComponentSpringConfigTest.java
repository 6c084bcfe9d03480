/*
 * Starts the component the way the console does and checks that an enabled start, in a supported
 * region of a cloud site, makes documentChatComponentIsEnabled evaluate to "true".
 */
package com.torneNo.documentChatComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.host.HostConsole;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DocumentChatComponentSpringConfigTest {

    @Test
    void startsAsTheConsoleDoesAndEvaluatesThroughTheFunctionSupplier() throws Exception {
        try (AnnotationConfigApplicationContext context = TestConsole.start("springConfig", true)) {
            assertEquals("true", HostConsole.execute(context, "documentChatComponentIsEnabled"));
        }
    }
}
