/* Stand-in for the knowledge-base service: what names the object of one document version. */
package com.torneno.documentChat.models.documentChatComponent;

import java.sql.Timestamp;

public record DocumentChatComponentS3ObjectMetadata(Long id, Long version, Timestamp createdOn) {
}
