package com.torneNo.documentChatComponent;

import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocument;
import com.torneno.host.HostConsole;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the component as the console does, on an in-memory database of the given name, in a
 * supported region of a cloud site, with the texts as documents 1, 2, ...
 */
final class TestConsole {

    /**
     * Holds only static helpers.
     */
    private TestConsole() {}

    /**
     * The system properties set here last for the whole JVM, so each start resets the ones that
     * tests change.
     */
    static AnnotationConfigApplicationContext start(String database, boolean enabled, String... texts)
            throws Exception {
        // DB_CLOSE_DELAY=-1 keeps an in-memory database until the JVM exits. A later start with
        // the same name sees its rows, so each test uses its own name.
        System.setProperty("host.database.url", "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
        System.setProperty("ae.document-chat.document-chat-component", String.valueOf(enabled));
        System.setProperty("aiskill.region", "eu");
        System.setProperty("aiskill.supportedRegions", "us,eu");
        System.setProperty("suite.cloudSite", "true");
        String[] files = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            Path file = Files.createTempFile("document", ".txt");
            // The temporary files are removed only when the JVM exits.
            file.toFile().deleteOnExit();
            files[i] = Files.writeString(file, texts[i]).toString();
        }
        return HostConsole.start(files);
    }

    /** A row for version 1 of the document, created and last chatted with at the given time. */
    static DocumentChatComponentDocument row(Long documentId, Long fileSize, Timestamp lastChattedOn) {
        // All three times are the same, so the row counts as created and chatted with at that
        // moment.
        return DocumentChatComponentDocument.builder()
                .setAppianDocumentId(documentId)
                .setAppianDocumentVersionId(1L)
                .setAppianDocumentCreatedOn(lastChattedOn)
                .setCreatedOn(lastChattedOn)
                .setLastChattedOn(lastChattedOn)
                .setAppianDocumentFileSize(fileSize)
                .build();
    }
}
