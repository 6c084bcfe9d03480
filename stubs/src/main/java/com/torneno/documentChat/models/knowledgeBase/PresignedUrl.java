/* Stand-in for the knowledge-base service: where to upload the object of a path. */
package com.torneno.documentChat.models.knowledgeBase;

public record PresignedUrl(String s3SubPath, String url) {
    public String getS3SubPath() {
        return s3SubPath;
    }

    public String getUrl() {
        return url;
    }
}
