/* Stand-in for the knowledge-base service: the upload URLs asked for and the headers to send with each upload. */
package com.torneno.documentChat.models.knowledgeBase;

import java.util.List;
import java.util.Map;

public record PresignedUrlSuccessResponse(List<PresignedUrl> presignedUrls, Map<String, String> headers)
        implements KnowledgeBaseFeatureResponse {

    public List<PresignedUrl> getPresignedUrls() {
        return presignedUrls;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
