/*
 * Declares the operations over locally stored document-chat records: create, update, bulk delete
 * and lookups by platform document identity, by id, by last-chatted age and by file size, plus the
 * check for whether the component is enabled. The cleanup job uses the age and size queries, the
 * delete and the enabled check; the AI skill configuration can be replaced through the setter.
 */
package com.torneNo.documentChatComponent;

import com.torneno.documentChatAuth.DocumentChatAuthService;
import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocument;
import com.torneno.object.remote.aiskill.AiSkillConfiguration;
import com.torneno.suiteapi.knowledge.Document;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

public interface DocumentChatComponentService extends DocumentChatAuthService {
    void setAiSkillConfiguration(AiSkillConfiguration aiSkillConfiguration);
    DocumentChatComponentDocument createDocumentChatComponentDocument(
            DocumentChatComponentDocument documentChatComponentDocument);
    DocumentChatComponentDocument updateDocumentChatComponentDocument(
            DocumentChatComponentDocument documentChatComponentDocument);
    void deleteDocumentChatComponentDocuments(Set<Long> ids);
    /**
     * Matches on id, version and creation time together and can return more than one record.
     */
    List<DocumentChatComponentDocument> getDocumentsFromAppianDocument(Long id, Long version, Timestamp createdOn);
    DocumentChatComponentDocument getDocumentChatComponentDocumentByDocument(Document document);
    DocumentChatComponentDocument getDocumentChatComponentDocumentById(long documentChatComponentDocumentId);
    /**
     * The argument is a retention window in days; the cleanup job passes the configured maximum
     * retention.
     */
    List<DocumentChatComponentDocument> getDocumentChatComponentDocumentBeforeLastChattedOn(int numberOfDays);
    Boolean isDocumentChatComponentEnabled();
    List<DocumentChatComponentDocument> getOldestChattedWithDocumentsUpToFileSize(Long fileSize);
    List<DocumentChatComponentDocument> getDocumentsWithNoFileSize();
    /**
     * May return null, which the cleanup job reads as no document having a file size.
     */
    Long getTotalFileSize();
}
