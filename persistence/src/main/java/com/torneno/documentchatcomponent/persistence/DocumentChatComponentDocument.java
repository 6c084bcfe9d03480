/*
 * A JPA entity for table dcc_processed_document that holds one document version registered for
 * chat. Its times are stored in primitive long fields and converted to and from Timestamp at the
 * accessors. New instances come from the Builder, which fills in a single object. The database
 * assigns the id, and only the last-chatted time, the file size and the id can be changed after
 * the object is built.
 */
package com.torneno.documentchatcomponent.persistence;

import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A document version registered for chat. Times are stored as epoch milliseconds, and a file size
 * of 0 means the size is not known yet.
 */
@Entity
@Table(name = "dcc_processed_document")
public class DocumentChatComponentDocument {

    /**
     * The database generates the identity on insert, so the id is null until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long appianDocumentId;
    private Long appianDocumentVersionId;
    /**
     * The primitive time fields hold 0, the epoch, when the builder is not given a time.
     */
    private long appianDocumentCreatedOnLong;
    private long createdOnLong;
    private long lastChattedOnLong;
    /**
     * This field is primitive, so passing a null Long to either setter throws
     * NullPointerException, and the getter never returns null.
     */
    private long appianDocumentFileSize;

    /**
     * JPA needs this constructor. Code outside the package creates instances through builder().
     */
    protected DocumentChatComponentDocument() {}

    public static Builder builder() {
        return new Builder();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAppianDocumentId() {
        return appianDocumentId;
    }

    public Long getAppianDocumentVersionId() {
        return appianDocumentVersionId;
    }

    /**
     * Each call returns a new Timestamp, so changing the returned value leaves the entity
     * unchanged.
     */
    public Timestamp getAppianDocumentCreatedOn() {
        return new Timestamp(appianDocumentCreatedOnLong);
    }

    /**
     * Keeps only the milliseconds, so a null argument throws NullPointerException.
     */
    public void setLastChattedOn(Timestamp lastChattedOn) {
        this.lastChattedOnLong = lastChattedOn.getTime();
    }

    public Long getAppianDocumentFileSize() {
        return appianDocumentFileSize;
    }

    public void setAppianDocumentFileSize(Long appianDocumentFileSize) {
        this.appianDocumentFileSize = appianDocumentFileSize;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, and build() returns that same instance.
         * Setting a value after build() therefore changes the document that was already returned.
         */
        private final DocumentChatComponentDocument document = new DocumentChatComponentDocument();

        public Builder setAppianDocumentId(Long appianDocumentId) {
            document.appianDocumentId = appianDocumentId;
            return this;
        }

        public Builder setAppianDocumentVersionId(Long appianDocumentVersionId) {
            document.appianDocumentVersionId = appianDocumentVersionId;
            return this;
        }

        public Builder setAppianDocumentCreatedOn(Timestamp appianDocumentCreatedOn) {
            document.appianDocumentCreatedOnLong = appianDocumentCreatedOn.getTime();
            return this;
        }

        public Builder setCreatedOn(Timestamp createdOn) {
            document.createdOnLong = createdOn.getTime();
            return this;
        }

        public Builder setLastChattedOn(Timestamp lastChattedOn) {
            // Goes through the entity's own setter, so an update after building and a value set
            // while building are stored the same way.
            document.setLastChattedOn(lastChattedOn);
            return this;
        }

        public Builder setAppianDocumentFileSize(Long appianDocumentFileSize) {
            document.appianDocumentFileSize = appianDocumentFileSize;
            return this;
        }

        public DocumentChatComponentDocument build() {
            return document;
        }
    }
}
