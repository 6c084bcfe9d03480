/*
 * Fills in missing file sizes, as a step run from the constructor when the component is enabled.
 * Running as admin, it loads the records the service returns as having no file size. For each one
 * it downloads the stored document version, copies that document's size onto the record and saves
 * it.
 */
package com.torneNo.documentChatComponent.migration;

import com.torneNo.documentChatComponent.DocumentChatComponentService;
import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocument;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;

import java.util.List;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

public class DocumentChatComponentDocumentFileSizeMigration {
    private static final Logger LOG = Logger.getLogger(DocumentChatComponentDocumentFileSizeMigration.class);
    private final DocumentChatComponentService documentChatComponentService;
    private final Supplier<ContentService> contentServiceSupplier;

    public DocumentChatComponentDocumentFileSizeMigration(DocumentChatComponentService documentChatComponentService, Supplier<ContentService> contentServiceSupplier) {
        this.documentChatComponentService = documentChatComponentService;
        this.contentServiceSupplier = contentServiceSupplier;
        // The fields must be set before this call because doMigration reads both of them.
        doMigration();
    }

    private void doMigration() {
        if (documentChatComponentService.isDocumentChatComponentEnabled()) {
            try {
                SpringSecurityContextHelper.runRunnableAsAdminWithException(() -> {
                    ContentService contentService = contentServiceSupplier.get();
                    List<DocumentChatComponentDocument> documents = documentChatComponentService.getDocumentsWithNoFileSize();
                    for (DocumentChatComponentDocument dccDocument : documents) {
                        // The download uses the record's stored document id and its version id
                        // narrowed to int, not the current version.
                        Document document = contentService.download(dccDocument.getAppianDocumentId(), dccDocument.getAppianDocumentVersionId().intValue(), false)[0];
                        dccDocument.setAppianDocumentFileSize(document.getSize().longValue());
                        // Each record is saved on its own, so records saved before a failure keep
                        // their new size.
                        documentChatComponentService.updateDocumentChatComponentDocument(dccDocument);
                    }
                });
            } catch (Exception e) {
                // The first exception ends the loop, so the records after it are not updated in
                // this run.
                LOG.error("Failed to update dcc_processed_document with file sizes", e);
            }
        }
    }
}
