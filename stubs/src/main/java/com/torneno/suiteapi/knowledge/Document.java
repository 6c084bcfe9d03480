/* Stand-in for the host's content store: one document version and its bytes. */
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.common.exceptions.AppianStorageException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;

public class Document {
    private final Long id;
    private final Integer latestVersionId;
    private final Timestamp createdTimestamp;
    private final byte[] bytes;

    public Document(Long id, Integer latestVersionId, Timestamp createdTimestamp, byte[] bytes) {
        this.id = id;
        this.latestVersionId = latestVersionId;
        this.createdTimestamp = createdTimestamp;
        this.bytes = bytes;
    }

    public Long getId() {
        return id;
    }

    public Integer getLatestVersionId() {
        return latestVersionId;
    }

    public Timestamp getCreatedTimestamp() {
        return createdTimestamp;
    }

    /** The size in bytes. */
    public Integer getSize() {
        return bytes.length;
    }

    public InputStream getInputStream() throws AppianStorageException {
        return new ByteArrayInputStream(bytes);
    }
}
