/* Stand-in for the knowledge-base service: the response to a request that failed. */
package com.torneno.documentChat.models.knowledgeBase;

public class KnowledgeBaseFeatureErrorResponse implements KnowledgeBaseFeatureResponse {
    private final ErrorDetail error;

    public KnowledgeBaseFeatureErrorResponse(String message) {
        this.error = new ErrorDetail(message);
    }

    public ErrorDetail getError() {
        return error;
    }

    /** What went wrong. */
    public static class ErrorDetail {
        private final String message;

        ErrorDetail(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
