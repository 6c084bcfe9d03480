/*
 * Stand-in for the remote knowledge-base service and its REST client: the service's work is done in
 * process. Uploaded objects are kept in memory by path; uploads arrive by HTTP PUT on an endpoint
 * that the client serves on 127.0.0.1.
 */
package com.torneno.documentChat.api;

import com.torneno.documentChat.models.documentChatComponent.DocumentChatComponentS3ObjectMetadata;
import com.torneno.documentChat.models.knowledgeBase.DeleteDocumentsSuccessResponse;
import com.torneno.documentChat.models.knowledgeBase.DocStatus;
import com.torneno.documentChat.models.knowledgeBase.DocumentDeleteStatus;
import com.torneno.documentChat.models.knowledgeBase.DocumentStatus;
import com.torneno.documentChat.models.knowledgeBase.GetDocumentsStatusSuccessResponse;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureErrorResponse;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureResponse;
import com.torneno.documentChat.models.knowledgeBase.PresignedUrl;
import com.torneno.documentChat.models.knowledgeBase.PresignedUrlSuccessResponse;
import com.torneno.documentChat.models.knowledgeBase.QuerySuccessResponse;
import com.torneno.documentChat.models.knowledgeBase.QuerySuccessResponse.RetrievalResult;
import com.torneno.documentChat.models.knowledgeBase.QueryType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class DocumentChatComponentRestClient implements AutoCloseable {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer uploadServer;
    private volatile boolean datasourceCreated;

    public DocumentChatComponentRestClient() {
        try {
            uploadServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        uploadServer.createContext("/", this::upload);
        uploadServer.start();
    }

    /** "id-version-createdOnMillis". */
    public static String getDocumentChatComponentS3ObjectId(Long id, Long version, Timestamp createdOn) {
        return id + "-" + version + "-" + createdOn.getTime();
    }

    /** A path unique to the three, whose last segment is "id-version". */
    public static String getDocumentChatComponentS3ObjectPath(Long id, Long version, Timestamp createdOn) {
        return "documents/" + getDocumentChatComponentS3ObjectId(id, version, createdOn) + "/" + id + "-" + version;
    }

    public KnowledgeBaseFeatureResponse createDatasource() {
        datasourceCreated = true;
        return new KnowledgeBaseFeatureResponse() {};
    }

    /** SUCCESS for each object whose bytes were uploaded, else FAILED. */
    public KnowledgeBaseFeatureResponse getDocumentStatus(List<DocumentChatComponentS3ObjectMetadata> s3Objects) {
        if (!datasourceCreated) {
            return noDatasource();
        }
        return new GetDocumentsStatusSuccessResponse(s3Objects.stream()
                .map(object -> new DocumentStatus(
                        objectId(object), objects.containsKey(path(object)) ? DocStatus.SUCCESS : DocStatus.FAILED))
                .toList());
    }

    public KnowledgeBaseFeatureResponse getPresignedUrls(List<DocumentChatComponentS3ObjectMetadata> s3Objects) {
        if (!datasourceCreated) {
            return noDatasource();
        }
        String endpoint = "http://127.0.0.1:" + uploadServer.getAddress().getPort() + "/";
        return new PresignedUrlSuccessResponse(
                s3Objects.stream().map(object -> new PresignedUrl(path(object), endpoint + path(object))).toList(),
                Map.of("Content-Type", "application/octet-stream"));
    }

    /** Deleting is idempotent, so every object is reported deleted. */
    public KnowledgeBaseFeatureResponse deleteDocuments(List<DocumentChatComponentS3ObjectMetadata> s3Objects) {
        s3Objects.forEach(object -> objects.remove(path(object)));
        return new DeleteDocumentsSuccessResponse(
                s3Objects.stream().map(object -> new DocumentDeleteStatus(objectId(object), true)).toList());
    }

    /**
     * Ranks the pages (split at form feeds) of the listed objects that were uploaded by how many of
     * the query's words they hold; the best page is the answer.
     */
    public KnowledgeBaseFeatureResponse query(
            String query, List<DocumentChatComponentS3ObjectMetadata> s3Objects, QueryType queryType) {
        if (queryType == QueryType.KNOWLEDGE_BASE && !datasourceCreated) {
            return noDatasource();
        }
        Set<String> queryWords = words(query);
        Map<RetrievalResult, Long> matches = new LinkedHashMap<>();
        boolean uploaded = false;
        for (DocumentChatComponentS3ObjectMetadata object : s3Objects) {
            byte[] bytes = objects.get(path(object));
            if (bytes == null) {
                continue;
            }
            uploaded = true;
            String[] pages = new String(bytes, StandardCharsets.UTF_8).split("\f");
            for (int page = 0; page < pages.length; page++) {
                Set<String> pageWords = words(pages[page]);
                long score = queryWords.stream().filter(pageWords::contains).count();
                if (score > 0) {
                    matches.put(new RetrievalResult("knowledge-base/" + path(object), pages[page].trim(), page + 1), score);
                }
            }
        }
        if (!uploaded) {
            return new KnowledgeBaseFeatureErrorResponse("None of the documents has been uploaded to the knowledge base");
        }
        List<RetrievalResult> results = matches.entrySet().stream()
                .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .map(Map.Entry::getKey)
                .toList();
        return new QuerySuccessResponse(
                results.isEmpty() ? "No page of the documents matches the query" : results.get(0).getText(), results);
    }

    @Override
    public void close() {
        uploadServer.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        try {
            if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(exchange.getRequestURI().getPath().substring(1), exchange.getRequestBody().readAllBytes());
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static KnowledgeBaseFeatureResponse noDatasource() {
        return new KnowledgeBaseFeatureErrorResponse("The knowledge-base data source has not been created");
    }

    private static String objectId(DocumentChatComponentS3ObjectMetadata object) {
        return getDocumentChatComponentS3ObjectId(object.id(), object.version(), object.createdOn());
    }

    private static String path(DocumentChatComponentS3ObjectMetadata object) {
        return getDocumentChatComponentS3ObjectPath(object.id(), object.version(), object.createdOn());
    }

    private static Set<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
                .filter(word -> !word.isEmpty())
                .collect(Collectors.toSet());
    }
}
