/*
 * Exercises the cleanup job that removes chat documents, on a component started through
 * TestConsole, where the text files become documents 1, 2 and so on. The job runs in two ways: by
 * console command, using the test context's own settings, or directly through job(...), which sets
 * its retention in days and its maximum feature file size. The tests cover the retention purge,
 * which the toggle property gates. They also cover the size purge, the two service selections both
 * purges rely on, and a knowledge base that refuses to delete.
 */
package com.torneNo.documentChatComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneNo.documentChatComponent.config.DocumentChatComponentConfiguration;
import com.torneno.documentChat.api.DocumentChatComponentRestClient;
import com.torneno.documentChat.models.documentChatComponent.DocumentChatComponentS3ObjectMetadata;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureErrorResponse;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureResponse;
import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocument;
import com.torneno.host.HostConsole;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DocumentChatComponentCleanupJobTest {
    /**
     * TestConsole.start sets this same system property from its enabled argument, so each start
     * resets it.
     */
    private static final String TOGGLE = "ae.document-chat.document-chat-component";

    @Test
    void jobRemovesDocumentsPastTheRetentionOnlyWhenEnabled() throws Exception {
        // The tests' settings keep documents for 0 days.
        try (AnnotationConfigApplicationContext context = TestConsole.start("cleanupJob", true, "one", "two")) {
            DocumentChatComponentService service = context.getBean(DocumentChatComponentService.class);
            // "one" and "two" are three bytes each, so once processed the rows add up to 6.
            HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2");
            // While the toggle is off, the job run that follows leaves both rows, and the total
            // stays at 6.
            System.setProperty(TOGGLE, "false");
            HostConsole.execute(context, "job documentChatComponentCleanupJob");
            assertEquals(6L, service.getTotalFileSize());

            System.setProperty(TOGGLE, "true");
            assertEquals("job documentChatComponentCleanupJob ended",
                    HostConsole.execute(context, "job documentChatComponentCleanupJob"));
            // When no rows remain, the total is null rather than 0, the same as on the fresh
            // database in rulesOfTheSelections.
            assertNull(service.getTotalFileSize());
            // Both documents report processing again, the answer a first processing call gives,
            // because the purge removed their rows.
            assertEquals("{processed=[], processing=[1, 2], error=[], invalid=[]}",
                    HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2"));
        }
    }

    @Test
    void sizePurgeRemovesTheOldestChattedUntilTheExcessIsCovered() throws Exception {
        try (AnnotationConfigApplicationContext context =
                TestConsole.start("sizePurge", true, "x".repeat(10), "x".repeat(20), "x".repeat(30))) {
            // Documents are processed in id order, one call each, so document 1 is registered
            // first and document 3 last.
            for (int id = 1; id <= 3; id++) {
                HostConsole.execute(context, "documentChatComponentProcessDocuments " + id);
            }
            // 60 bytes against 35 allowed: documents 1 and 2 cover the 25 in excess.
            job(context, context.getBean(DocumentChatComponentRestClient.class), 30, 35).execute(null);
            // With a retention of 30 days, the just-processed documents stay inside the retention,
            // so only the size purge acts. Document 3 keeps its row and reports processed, while 1
            // and 2 report processing as new uploads.
            assertEquals("{processed=[3], processing=[1, 2], error=[], invalid=[]}",
                    HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2,3"));
        }
    }

    @Test
    void rulesOfTheSelections() throws Exception {
        // No texts are given, so this database starts with no rows, and the rows below are
        // inserted directly through the service.
        try (AnnotationConfigApplicationContext context = TestConsole.start("cleanupRules", true)) {
            DocumentChatComponentService service = context.getBean(DocumentChatComponentService.class);
            assertNull(service.getTotalFileSize());

            // Document 1 is the last chatted with, so ids and chat order differ.
            long now = System.currentTimeMillis();
            // Every row here has a size of 1 byte. Rows 2 to 12 are chatted at now minus 4 days
            // minus 100 ms plus the id, so 2 is the oldest and 12 the newest.
            service.createDocumentChatComponentDocument(TestConsole.row(1L, 1L, new Timestamp(now)));
            for (long id = 2; id <= 12; id++) {
                service.createDocumentChatComponentDocument(
                        TestConsole.row(id, 1L, new Timestamp(now - Duration.ofDays(4).toMillis() - 100 + id)));
            }
            // A limit of 0 selects no rows at all.
            assertTrue(service.getOldestChattedWithDocumentsUpToFileSize(0L).isEmpty());
            // With 1-byte rows, the running total reaches the limit of 3 after the three oldest
            // rows, 2, 3 and 4, and the selection stops there.
            assertEquals(List.of(2L, 3L, 4L), appianIds(service.getOldestChattedWithDocumentsUpToFileSize(3L)));
            // A limit of 20 exceeds the 12 bytes in total, so every row comes back, in
            // last-chatted order, with document 1 last.
            assertEquals(List.of(2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 1L),
                    appianIds(service.getOldestChattedWithDocumentsUpToFileSize(20L)));

            // Last chatted just over 4 days ago: past a retention of 4 days, within one of 5.
            assertEquals(11, service.getDocumentChatComponentDocumentBeforeLastChattedOn(4).size());
            // Document 1, chatted just now, is inside both retentions, so the 11 rows past 4 days
            // are ids 2 to 12.
            assertTrue(service.getDocumentChatComponentDocumentBeforeLastChattedOn(5).isEmpty());
        }
    }

    @Test
    void failedDeleteKeepsTheRowsRunsBothPurgesAndFailsTheJob() throws Exception {
        // Counts the refusing client's delete calls, because the job receives that client directly
        // rather than the context's client.
        AtomicInteger deletes = new AtomicInteger();
        // The context's own client still processes document 1. The refusing client is closed at
        // the end of the try, which stops the upload server that every client starts.
        try (AnnotationConfigApplicationContext context = TestConsole.start("cleanupFailure", true, "one");
                DocumentChatComponentRestClient refusingClient = new DocumentChatComponentRestClient() {
                    @Override
                    public KnowledgeBaseFeatureResponse deleteDocuments(List<DocumentChatComponentS3ObjectMetadata> s3Objects) {
                        deletes.incrementAndGet();
                        return new KnowledgeBaseFeatureErrorResponse("refused");
                    }
                }) {
            HostConsole.execute(context, "documentChatComponentProcessDocuments 1");
            // A retention of 0 days and a maximum of 1 byte put the 3-byte document 1 in both
            // purges, and the job ends with JobExecutionException.
            assertThrows(JobExecutionException.class, () -> job(context, refusingClient, 0, 1).execute(null));
            // There are two delete calls, one for each purge: the first purge's failure does not
            // stop the second from running.
            assertEquals(2, deletes.get());
            // The refused delete leaves the row and its 3 bytes in place.
            assertEquals(3L, context.getBean(DocumentChatComponentService.class).getTotalFileSize());
        }
    }

    /**
     * Builds the job outside Spring, with the context's service and the given client. The
     * configuration overrides only the retention and the maximum feature file size; every other
     * getter is the one from DocumentChatComponentConfiguration.
     */
    private static DocumentChatComponentCleanupJob job(AnnotationConfigApplicationContext context,
            DocumentChatComponentRestClient client, int retentionDays, int maxFeatureFileSize) {
        return new DocumentChatComponentCleanupJob(context.getBean(DocumentChatComponentService.class), client,
                new DocumentChatComponentConfiguration() {
                    @Override
                    public Integer getMaxDocumentRetentionDays() {
                        return retentionDays;
                    }

                    @Override
                    public Integer getMaxFeatureFileSize() {
                        return maxFeatureFileSize;
                    }
                });
    }

    /**
     * Keeps the list order, so the assertions also check the order in which the service returns
     * the rows.
     */
    private static List<Long> appianIds(List<DocumentChatComponentDocument> documents) {
        return documents.stream().map(DocumentChatComponentDocument::getAppianDocumentId).toList();
    }
}
