/* Stand-in for the knowledge-base service: the states of the objects asked for. */
package com.torneno.documentChat.models.knowledgeBase;

import java.util.List;

public record GetDocumentsStatusSuccessResponse(List<DocumentStatus> documentStatuses)
        implements KnowledgeBaseFeatureResponse {

    public List<DocumentStatus> getDocumentStatuses() {
        return documentStatuses;
    }
}
