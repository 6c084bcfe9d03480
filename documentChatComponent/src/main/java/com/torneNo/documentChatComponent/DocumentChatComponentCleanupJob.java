/*
 * Runs a daily background job that removes document-chat documents from the remote knowledge base
 * and then deletes their local records. It makes two passes in order: first documents whose last
 * chat is older than the configured retention days, then, if the total stored file size is over
 * the configured feature limit, the oldest-chatted documents that cover the excess. Both passes go
 * through unprocessDocuments, which sends one delete request and removes local rows only for
 * documents the response reports as deleted. Each pass runs as admin, and a failure in one does
 * not stop the other.
 */
package com.torneNo.documentChatComponent;

import com.torneNo.documentChatComponent.config.DocumentChatComponentConfiguration;
import com.torneno.documentChat.api.DocumentChatComponentRestClient;
import com.torneno.documentChat.models.documentChatComponent.DocumentChatComponentS3ObjectMetadata;
import com.torneno.documentChat.models.knowledgeBase.DeleteDocumentsSuccessResponse;
import com.torneno.documentChat.models.knowledgeBase.DocumentDeleteStatus;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureResponse;
import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocument;
import com.torneno.quartz.BackgroundJob;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz will not start a second run of this job while one is still running, so two runs never
 * delete the same batch at the same time.
 */
@DisallowConcurrentExecution
public class DocumentChatComponentCleanupJob implements BackgroundJob {

    private static final Logger LOG = LoggerFactory.getLogger(DocumentChatComponentCleanupJob.class);

    /**
     * Field injection fills these three collaborators when the no-argument constructor is used;
     * the three-argument constructor sets the same fields directly.
     */
    @Autowired
    private DocumentChatComponentService documentChatComponentService;

    @Autowired
    private DocumentChatComponentRestClient documentChatComponentRestClient;

    @Autowired
    private DocumentChatComponentConfiguration documentChatComponentConfiguration;

    /**
     * Leaves all three collaborators null until field injection runs, so calling execute before
     * then would fail on the service.
     */
    public DocumentChatComponentCleanupJob() {}

    public DocumentChatComponentCleanupJob(
            DocumentChatComponentService documentChatComponentService,
            DocumentChatComponentRestClient documentChatComponentRestClient,
            DocumentChatComponentConfiguration documentChatComponentConfiguration) {
        this.documentChatComponentService = documentChatComponentService;
        this.documentChatComponentRestClient = documentChatComponentRestClient;
        this.documentChatComponentConfiguration = documentChatComponentConfiguration;
    }

    @Override
    public boolean isEnabled() {
        // Read again on each run, so turning the toggle off or moving to an unsupported region
        // stops cleanup without rescheduling the job.
        return documentChatComponentService.isDocumentChatComponentEnabled();
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        if (!isEnabled()) {
            LOG.info("Skipping cleanup of Document Chat Component documents");
            return;
        }

        // Failures are collected rather than rethrown so the size-limit pass still runs when the
        // retention pass fails.
        List<Exception> exceptions = new ArrayList<>();

        try {
            purgeOldDocuments();
        } catch (Exception e) {
            LOG.error("Error cleanup of old Document Chat Component documents");
            LOG.error(e.toString());
            exceptions.add(e);
        }

        try {
            enforceFeatureFileSizeLimit();
        } catch (Exception e) {
            LOG.error("Error purging Document Chat Component documents to enforce feature file size limit");
            LOG.error(e.toString());
            exceptions.add(e);
        }

        if (!exceptions.isEmpty()) {
            // Quartz sees one failure for the whole run; the details of each failed pass are only
            // in the log lines above.
            throw new JobExecutionException();
        }

    }

    /**
     * Deletes the given records from the remote store and then from the local table, in that
     * order, so a local row is removed only after the remote side confirms the deletion. Documents
     * the response does not mark as deleted stay in the table and can be selected again by a later
     * run.
     */
    private void unprocessDocuments(List<DocumentChatComponentDocument> documents) throws Exception {
        SpringSecurityContextHelper.runRunnableAsAdminWithException(() -> {
            // Each local record becomes one metadata entry keyed by platform document id, version
            // id and creation time, the same three values used to find local rows again below.
            List<DocumentChatComponentS3ObjectMetadata> s3Objects = documents.stream()
                    .map(
                            document -> new DocumentChatComponentS3ObjectMetadata(
                                    document.getAppianDocumentId(), document.getAppianDocumentVersionId(),
                                    document.getAppianDocumentCreatedOn()
                            )
                    )
                    .collect(Collectors.toList());

            // The whole batch goes out in a single request.
            KnowledgeBaseFeatureResponse response = documentChatComponentRestClient.deleteDocuments(s3Objects);

            if (response instanceof DeleteDocumentsSuccessResponse) {
                Set<Long> deletedDocumentIds = ((DeleteDocumentsSuccessResponse) response).getDocumentStatuses()
                        .stream()
                        .filter(DocumentDeleteStatus::isDeleted)
                        .flatMap(documentDeleteStatus -> {
                            // The returned uuid is split on "-" into id, version and creation time
                            // in epoch milliseconds; for example "42-3-1700000000000" gives id 42
                            // and version 3, and its third part is turned into the createdOn
                            // timestamp. A uuid that does not parse throws here, before any local
                            // row is deleted.
                            String[] splitUuid = documentDeleteStatus.getDocumentUuid().split("-");
                            Long documentId = Long.valueOf(splitUuid[0]);
                            Long documentVersion = Long.valueOf(splitUuid[1]);
                            Timestamp createdOn = Timestamp.from(Instant.ofEpochMilli(Long.parseLong(splitUuid[2])));

                            // One remote document can match several local rows, and all of their
                            // ids are collected; the set drops ids seen twice.
                            return documentChatComponentService.getDocumentsFromAppianDocument(documentId,
                                    documentVersion, createdOn)
                                    .stream()
                                    .map(
                                            DocumentChatComponentDocument::getId
                                    );
                        })
                        .collect(Collectors.toSet());

                documentChatComponentService.deleteDocumentChatComponentDocuments(deletedDocumentIds);
            } else {
                LOG.error("Unsuccessful DeleteDocument response while unprocessing documents");
                // On any response other than success, no local rows are deleted and the exception
                // reaches the catch in execute.
                throw new JobExecutionException();
            }
        });
    }

    /**
     * Selects records whose last chat is older than the configured number of retention days and
     * unprocesses them.
     */
    public void purgeOldDocuments() throws Exception {
        SpringSecurityContextHelper.runRunnableAsAdminWithException(() -> {
            LOG.info("Getting documents for cleanup of old Document Chat Component documents");
            List<DocumentChatComponentDocument> documents = documentChatComponentService
                    .getDocumentChatComponentDocumentBeforeLastChattedOn(
                            documentChatComponentConfiguration.getMaxDocumentRetentionDays());

            // Skips the remote call entirely when nothing is past retention.
            if (!documents.isEmpty()) {
                LOG.info("Started cleanup of old Document Chat Component documents");
                unprocessDocuments(documents);
                LOG.info("Completed cleanup of old Document Chat Component documents");
            }
        });
    }

    public void enforceFeatureFileSizeLimit() throws Exception {
        SpringSecurityContextHelper.runRunnableAsAdminWithException(() -> {
            LOG.info("Getting current and max file size for Document Chat Component documents");
            // Null means no document has a recorded file size, which the check below treats as
            // nothing to enforce.
            Long totalFileSize = documentChatComponentService.getTotalFileSize();

            if (totalFileSize == null) {
                return; // No file size associated with any documents so no need to enforce the feature file size limit
            }

            Long maxFeatureFileSize = documentChatComponentConfiguration.getMaxFeatureFileSize().longValue();
            // For example, a total of 1200 against a limit of 1000 gives an excess of 200, which
            // is passed as the size the oldest-chatted documents are selected up to.
            long excessFileSize = totalFileSize - maxFeatureFileSize;

            // A total equal to or under the limit gives zero or a negative excess and purges
            // nothing.
            if (excessFileSize > 0) {
                LOG.info("Started purging of Document Chat Component documents to enforce feature file size limit");
                List<DocumentChatComponentDocument> documentsToUnprocess = documentChatComponentService
                        .getOldestChattedWithDocumentsUpToFileSize(excessFileSize);
                unprocessDocuments(documentsToUnprocess);
                LOG.info(
                        "Completed purging of old Document Chat Component documents to enforce feature file size limit");
            }
        });
    }

    @Override
    public String getCronExpression() {
        // Quartz cron fields are seconds, minutes, hours, day of month, month and day of week, so
        // this fires every day at 00:30:00; the "?" leaves day of week unconstrained.
        String cronExpression = "0 30 0 * * ?"; // midnight 30m
        LOG.info(String.format("Schedule for Document Chat Component cleanup job is (%s)", cronExpression));
        return cronExpression;
    }
}
