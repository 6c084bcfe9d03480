/*
 * Checks two effects of starting the component: the knowledge-base data source is created only on
 * an enabled start, and rows saved with a file size of 0 get their size filled in. The second
 * check saves rows in one context and reads them in a later start on the same named in-memory
 * database.
 */
package com.torneNo.documentChatComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.host.HostConsole;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DocumentChatComponentMigrationsTest {

    @Test
    void disabledStartCreatesNoDataSource() throws Exception {
        // Enabled, the start creates it: the knowledge-base query tests rest on that.
        try (AnnotationConfigApplicationContext context = TestConsole.start("dataSourceDisabled", false, "text")) {
            // The disabled start does not create the data source, so the client answers the query
            // with its no-data-source error and gives no sources.
            assertEquals("{text=The knowledge-base data source has not been created, sources=[], "
                    + "method=KNOWLEDGE_BASE}", HostConsole.execute(context, "documentChatComponentQuery 1 text"));
        }
    }

    @Test
    void startFillsInTheFileSizeOfRowsWithoutOne() throws Exception {
        // The ids are held outside the first try so that the second start can look up the same
        // rows.
        long withoutSize;
        long withSize;
        try (AnnotationConfigApplicationContext context = TestConsole.start("fileSizes", true, "four")) {
            DocumentChatComponentService service = context.getBean(DocumentChatComponentService.class);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // A size of 0 is replaced on the next start by the file's actual size, and "four" is 4
            // bytes.
            withoutSize = service.createDocumentChatComponentDocument(TestConsole.row(1L, 0L, now)).getId();
            // A known size of 99 is kept, even though document 1's file holds only 4 bytes.
            withSize = service.createDocumentChatComponentDocument(TestConsole.row(1L, 99L, now)).getId();
        }
        // DB_CLOSE_DELAY=-1 in TestConsole's URL keeps the H2 in-memory database alive after the
        // first context closes, so the rows reach this start.
        try (AnnotationConfigApplicationContext context = TestConsole.start("fileSizes", true, "four")) {
            DocumentChatComponentService service = context.getBean(DocumentChatComponentService.class);
            assertEquals(4L, service.getDocumentChatComponentDocumentById(withoutSize).getAppianDocumentFileSize());
            assertEquals(99L, service.getDocumentChatComponentDocumentById(withSize).getAppianDocumentFileSize());
        }
    }
}
