/*
 * Creates the data source through the REST client when the component is enabled, as a step run
 * from the constructor. The call runs as admin. An error response is logged with its message, and
 * any exception thrown during the call is caught and logged, so building the object never fails
 * because of the migration.
 */
package com.torneNo.documentChatComponent.migration;

import com.torneNo.documentChatComponent.DocumentChatComponentService;
import com.torneno.documentChat.api.DocumentChatComponentRestClient;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureErrorResponse;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureResponse;
import com.torneno.security.auth.SpringSecurityContextHelper;

import org.apache.log4j.Logger;

public class DocumentChatComponentDataSourceMigration {
    private static final Logger LOG = Logger.getLogger(DocumentChatComponentDataSourceMigration.class);
    private final DocumentChatComponentRestClient documentChatComponentRestClient;
    private final DocumentChatComponentService documentChatComponentService;

    public DocumentChatComponentDataSourceMigration(DocumentChatComponentRestClient documentChatComponentRestClient,
                                                    DocumentChatComponentService documentChatComponentService) {
        this.documentChatComponentRestClient = documentChatComponentRestClient;
        this.documentChatComponentService = documentChatComponentService;
        // The fields are assigned first because doMigration reads them; the migration runs again
        // every time an instance is built.
        doMigration();
    }

    private void doMigration() {
        if (documentChatComponentService.isDocumentChatComponentEnabled()) {
            try {
                // The lambda runs with admin rights; anything it throws is caught by the catch
                // block below.
                SpringSecurityContextHelper.runRunnableAsAdminWithException(() -> {
                    KnowledgeBaseFeatureResponse response = documentChatComponentRestClient.createDatasource();
                    if (response instanceof KnowledgeBaseFeatureErrorResponse) {
                        LOG.error(String.format("Failed to create the document chat component data source: %s", ((KnowledgeBaseFeatureErrorResponse) response).getError().getMessage()));
                    }
                });
            } catch (Exception e) {
                LOG.error("Failed to create the document chat component data source", e);
            }
        }
    }
}
