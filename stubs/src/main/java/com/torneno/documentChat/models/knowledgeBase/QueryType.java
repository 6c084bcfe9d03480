/* Stand-in for the knowledge-base service: how a query is answered. */
package com.torneno.documentChat.models.knowledgeBase;

public enum QueryType {
    KNOWLEDGE_BASE,
    ZERO_SETUP
}
