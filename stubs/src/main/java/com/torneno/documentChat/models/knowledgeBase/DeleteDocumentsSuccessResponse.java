/* Stand-in for the knowledge-base service: the outcome of a delete, per object. */
package com.torneno.documentChat.models.knowledgeBase;

import java.util.List;

public record DeleteDocumentsSuccessResponse(List<DocumentDeleteStatus> documentStatuses)
        implements KnowledgeBaseFeatureResponse {

    public List<DocumentDeleteStatus> getDocumentStatuses() {
        return documentStatuses;
    }
}
