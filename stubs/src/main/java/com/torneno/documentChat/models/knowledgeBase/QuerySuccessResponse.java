/* Stand-in for the knowledge-base service: the answer to a query and the passages it rests on, best first. */
package com.torneno.documentChat.models.knowledgeBase;

import java.util.List;

public record QuerySuccessResponse(String answer, List<RetrievalResult> retrievalResults)
        implements KnowledgeBaseFeatureResponse {

    public String getAnswer() {
        return answer;
    }

    public List<RetrievalResult> getRetrievalResults() {
        return retrievalResults;
    }

    /** One page that matches the query; the location ends in the object's path. */
    public record RetrievalResult(String location, String text, Integer pageNumber) {
        public String getLocation() {
            return location;
        }

        public String getText() {
            return text;
        }

        public Integer getPageNumber() {
            return pageNumber;
        }
    }
}
