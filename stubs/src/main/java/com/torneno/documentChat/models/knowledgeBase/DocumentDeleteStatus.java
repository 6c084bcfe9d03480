/* Stand-in for the knowledge-base service: whether the object of an id was deleted. */
package com.torneno.documentChat.models.knowledgeBase;

public record DocumentDeleteStatus(String documentUuid, boolean deleted) {
    public String getDocumentUuid() {
        return documentUuid;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
