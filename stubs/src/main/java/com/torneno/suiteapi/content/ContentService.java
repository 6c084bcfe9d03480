/*
 * Stand-in for the host's content store: documents kept in memory, each added as version 1 of a new
 * id, created at the time it is added.
 */
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentService {
    private final Map<Long, Document> documents = new ConcurrentHashMap<>();

    /**
     * Used by the host to add a file's bytes; returns the new document's id.
     */
    public synchronized Long add(byte[] bytes) {
        long id = documents.size() + 1L;
        documents.put(id, new Document(id, 1, new Timestamp(System.currentTimeMillis()), bytes));
        return id;
    }

    /**
     * The document at the given version, or at its latest with {@link Content#VERSION_CURRENT}. The
     * stand-in's single user may read every document, so PrivilegeException is never thrown.
     */
    public Document[] download(long id, int version, boolean withContent)
            throws InvalidContentException, InvalidVersionException, PrivilegeException {
        Document document = documents.get(id);
        if (document == null) {
            throw new InvalidContentException("No document with id " + id);
        }
        if (version != Content.VERSION_CURRENT && version != document.getLatestVersionId()) {
            throw new InvalidVersionException("Document " + id + " has no version " + version);
        }
        return new Document[] {document};
    }
}
