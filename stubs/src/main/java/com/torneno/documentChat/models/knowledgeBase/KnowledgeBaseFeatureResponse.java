/* Stand-in for the knowledge-base service: a response of the service. */
package com.torneno.documentChat.models.knowledgeBase;

public interface KnowledgeBaseFeatureResponse {
}
