/* Stand-in for the knowledge-base service: the processing state of a document. */
package com.torneno.documentChat.models.knowledgeBase;

public enum DocStatus {
    SUCCESS,
    FAILED
}
