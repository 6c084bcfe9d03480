/* Stand-in for the knowledge-base service: the processing state of one object, by its object id. */
package com.torneno.documentChat.models.knowledgeBase;

public record DocumentStatus(String uuid, DocStatus status) {
    public String getUuid() {
        return uuid;
    }

    public DocStatus getStatus() {
        return status;
    }
}
