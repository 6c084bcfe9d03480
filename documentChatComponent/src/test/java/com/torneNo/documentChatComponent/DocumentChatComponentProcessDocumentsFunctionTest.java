/*
 * Checks the lists documentChatComponentProcessDocuments returns. A first call uploads new
 * documents and reports them processing, and a later call reports them processed. An id with no
 * file is listed as invalid, and every valid id is listed as an error when the knowledge base
 * cannot answer the status request.
 */
package com.torneNo.documentChatComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torneno.host.HostConsole;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DocumentChatComponentProcessDocumentsFunctionTest {

    @Test
    void uploadsNewDocumentsThenReportsThemProcessed() throws Exception {
        try (AnnotationConfigApplicationContext context =
                TestConsole.start("processDocuments", true, "first", "second text", "third")) {
            DocumentChatComponentService service = context.getBean(DocumentChatComponentService.class);
            // Id 99 has no file, so it is invalid. Documents 1 to 3 are new, so they are uploaded
            // and reported as processing.
            assertEquals("{processed=[], processing=[1, 2, 3], error=[], invalid=[99]}",
                    HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2,3,99"));
            // "second text" is 11 bytes, and that size is recorded when the document is first
            // processed.
            assertEquals(11L, service.getDocumentChatComponentDocumentById(2L).getAppianDocumentFileSize());

            // The uploads now report success, so the second call lists the documents as processed.
            assertEquals("{processed=[1, 2, 3], processing=[], error=[], invalid=[99]}",
                    HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2,3,99"));
            // No fourth row exists: neither the invalid id nor the repeated call added one.
            assertNull(service.getDocumentChatComponentDocumentById(4L));
            // 5 + 11 + 5 bytes for "first", "second text" and "third".
            assertEquals(21L, service.getTotalFileSize());
        }
    }

    @Test
    void reportsEveryValidDocumentAsAnErrorWhenTheStatusRequestFails() throws Exception {
        // The disabled start leaves the data source uncreated, so the status request fails.
        // Document 1 is then an error, and 2, which has no file, is invalid.
        try (AnnotationConfigApplicationContext context = TestConsole.start("processDocumentsError", false, "text")) {
            assertEquals("{processed=[], processing=[], error=[1], invalid=[2]}",
                    HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2"));
        }
    }
}
