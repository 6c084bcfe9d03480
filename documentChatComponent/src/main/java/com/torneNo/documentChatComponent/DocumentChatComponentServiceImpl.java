/*
 * Implements the service by handing each persistence call to the DAO inside a transaction, and
 * decides the enabled state from the feature toggle, the AI skill region settings and the site or
 * engineering flag. The AI skill configuration is loaded from ConfigurationFactory when the object
 * is built and can be replaced later through the setter; the region checks read whichever instance
 * is current.
 */
package com.torneNo.documentChatComponent;

import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocument;
import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocumentDao;
import com.torneno.features.FeatureToggleClient;
import com.torneno.object.remote.aiskill.AiSkillConfiguration;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.knowledge.Document;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

public class DocumentChatComponentServiceImpl implements DocumentChatComponentService {

    private final DocumentChatComponentDocumentDao documentChatComponentDocumentDao;
    private final FeatureToggleClient featureToggleClient;
    private final FeatureToggleConfiguration featureToggleConfiguration;
    /**
     * Not final because setAiSkillConfiguration can replace the instance loaded in the
     * constructor.
     */
    private AiSkillConfiguration aiSkillConfiguration;

    public DocumentChatComponentServiceImpl(
            DocumentChatComponentDocumentDao documentChatComponentDocumentDao,
            FeatureToggleClient featureToggleClient,
            FeatureToggleConfiguration featureToggleConfiguration) {
        this.documentChatComponentDocumentDao = documentChatComponentDocumentDao;
        this.featureToggleClient = featureToggleClient;
        this.featureToggleConfiguration = featureToggleConfiguration;
        this.aiSkillConfiguration = ConfigurationFactory.getConfiguration(AiSkillConfiguration.class);
    }

    @Override
    public void setAiSkillConfiguration(AiSkillConfiguration aiSkillConfiguration) {
        this.aiSkillConfiguration = aiSkillConfiguration;
    }

    public String getEnterpriseCopilotRegion() {
        return aiSkillConfiguration.getEnterpriseCopilotRegion();
    }

    /**
     * True only when the configured region appears in the supported list; for example, a region
     * "eu" with a supported list of "us" and "eu" gives true.
     */
    public boolean isEnterpriseCopilotRegionSupported() {
        String configurationRegion = getEnterpriseCopilotRegion();
        List<String> supportedConfigurationRegions = aiSkillConfiguration.getSupportedEnterpriseCopilotRegions();
        return supportedConfigurationRegions.contains(configurationRegion);
    }

    @Override
    public Boolean isDocumentChatComponentEnabled() {
        // All three conditions must hold, and && stops at the first false, so region and site
        // settings are read only when the toggle is on. The last condition passes when the
        // engineering flag (default false) is set or the site is a cloud site.
        return (featureToggleClient.isFeatureEnabled("ae.document-chat.document-chat-component")
                && isEnterpriseCopilotRegionSupported()
                && (featureToggleConfiguration.getBoolean("appian-engineering", false)
                        || ConfigurationFactory.getConfiguration(SuiteConfiguration.class).isCloudSite()));
    }

    @Override
    @Transactional
    public DocumentChatComponentDocument createDocumentChatComponentDocument(
            DocumentChatComponentDocument documentChatComponentDocument) {
        // The DAO returns the generated id, which is set on the caller's object; that same
        // instance is returned, not a fresh copy from the store.
        Long id = documentChatComponentDocumentDao.create(documentChatComponentDocument);
        documentChatComponentDocument.setId(id);
        return documentChatComponentDocument;
    }

    @Override
    @Transactional
    public DocumentChatComponentDocument updateDocumentChatComponentDocument(
            DocumentChatComponentDocument documentChatComponentDocument) {
        // Returns the argument as passed, without reloading it from the store.
        documentChatComponentDocumentDao.update(documentChatComponentDocument);
        return documentChatComponentDocument;
    }

    @Override
    @Transactional
    public void deleteDocumentChatComponentDocuments(Set<Long> ids) {
        documentChatComponentDocumentDao.delete(ids);
    }

    @Override
    @Transactional
    public List<DocumentChatComponentDocument> getDocumentsFromAppianDocument(Long id, Long version,
            Timestamp createdOn) {
        return documentChatComponentDocumentDao.getDocumentsFromAppianDocument(id, version, createdOn);
    }

    @Override
    @Transactional
    public DocumentChatComponentDocument getDocumentChatComponentDocumentByDocument(Document document) {
        // Looks up by the document's latest version, so a record stored for an older version of
        // the same document is not found here.
        List<DocumentChatComponentDocument> results = documentChatComponentDocumentDao.getDocumentsFromAppianDocument(
                document.getId(), document.getLatestVersionId().longValue(), document.getCreatedTimestamp());

        if (!results.isEmpty()) {
            // When several records match, the first in the DAO's order is returned.
            return results.get(0);
        }

        // Callers get null, not an exception, when no record exists for the document.
        return null;
    }

    @Override
    @Transactional
    public DocumentChatComponentDocument getDocumentChatComponentDocumentById(long documentChatComponentDocumentId) {
        return documentChatComponentDocumentDao.get(documentChatComponentDocumentId);
    }

    @Override
    @Transactional
    public List<DocumentChatComponentDocument> getDocumentChatComponentDocumentBeforeLastChattedOn(int numberOfDays) {
        return documentChatComponentDocumentDao.getDocumentsBeforeLastChattedOn(numberOfDays);
    }

    @Override
    @Transactional
    public List<DocumentChatComponentDocument> getOldestChattedWithDocumentsUpToFileSize(Long fileSize) {
        return documentChatComponentDocumentDao.getOldestChattedWithDocumentsUpToFileSize(fileSize);
    }

    @Override
    @Transactional
    public List<DocumentChatComponentDocument> getDocumentsWithNoFileSize() {
        return documentChatComponentDocumentDao.getDocumentsWithNoFileSize();
    }

    @Override
    @Transactional
    public Long getTotalFileSize() {
        return documentChatComponentDocumentDao.getTotalFileSize();
    }
}
