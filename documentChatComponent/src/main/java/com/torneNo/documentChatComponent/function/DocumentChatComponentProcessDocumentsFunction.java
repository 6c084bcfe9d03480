/*
 * Prepares a set of documents for chat by checking their state with a remote knowledge-base
 * service and uploading again any that failed there. Document ids are first split into
 * downloadable documents and invalid ids. Each valid document then gets a tracking record created
 * or refreshed through the component service. One status request covers all valid documents.
 * FAILED ones are sent again through presigned URLs with the shared HTTP client. The result is a
 * map of four id lists: processed, processing, error and invalid. If the status request does not
 * succeed, every valid document is reported as an error.
 */
package com.torneNo.documentChatComponent.function;

import com.torneNo.documentChatComponent.DocumentChatComponentService;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.documentChat.api.DocumentChatComponentRestClient;
import com.torneno.documentChat.models.documentChatComponent.DocumentChatComponentS3ObjectMetadata;
import com.torneno.documentChat.models.knowledgeBase.DocStatus;
import com.torneno.documentChat.models.knowledgeBase.DocumentStatus;
import com.torneno.documentChat.models.knowledgeBase.GetDocumentsStatusSuccessResponse;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureResponse;
import com.torneno.documentChat.models.knowledgeBase.PresignedUrl;
import com.torneno.documentChat.models.knowledgeBase.PresignedUrlSuccessResponse;
import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocument;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;

public class DocumentChatComponentProcessDocumentsFunction extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "documentChatComponentProcessDocuments");

    private final DocumentChatComponentService documentChatComponentService;
    private final DocumentChatComponentRestClient documentChatComponentRestClient;
    /**
     * A supplier rather than a ContentService, so the service is fetched at evaluation time for
     * the current context.
     */
    private final Supplier<ContentService> contentServiceSupplier;
    /**
     * Shared client for the PUT uploads to presigned URLs. This class closes each response but
     * never the client.
     */
    private final CloseableHttpClient httpClient;

    public DocumentChatComponentProcessDocumentsFunction(
            DocumentChatComponentService documentChatComponentService,
            DocumentChatComponentRestClient documentChatComponentRestClient,
            Supplier<ContentService> contentServiceSupplier,
            CloseableHttpClient httpClient
    ) {
        this.documentChatComponentService = documentChatComponentService;
        this.documentChatComponentRestClient = documentChatComponentRestClient;
        this.contentServiceSupplier = contentServiceSupplier;
        this.httpClient = httpClient;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) {
        check(args, 1, 1);
        // The single argument is taken as an Integer array of document ids.
        Integer[] documentIds = (Integer[]) args[0].getValue();
        ContentService contentService = contentServiceSupplier.get();

        // Keyed by id, so an id given twice yields one document, while invalidDocumentIds keeps
        // every failing occurrence.
        Map<Integer, Document> validDocuments = new HashMap<>();
        List<Integer> invalidDocumentIds = new ArrayList<>();
        for (Integer documentId : documentIds) {
            try {
                // Downloads the current version and keeps the first returned document. Only
                // missing content, a bad version or lacking privileges mark an id invalid; other
                // exceptions propagate.
                Document document = contentService.download(documentId.longValue(), Content.VERSION_CURRENT, false)[0];
                validDocuments.put(documentId, document);
            } catch (InvalidContentException | InvalidVersionException | PrivilegeException e) {
                invalidDocumentIds.add(documentId);
            }
        }

        // One timestamp for the whole call, so a new record's createdOn and lastChattedOn are
        // equal, and all records touched in one call share it.
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());

        // Records are written before any remote call, so they are created or refreshed even when
        // the status request later fails.
        for (Document document : validDocuments.values()) {
            DocumentChatComponentDocument dccDoc = documentChatComponentService
                    .getDocumentChatComponentDocumentByDocument(document);
            // When the service returns null, a new record is built from the document's id, latest
            // version, creation time and size.
            if (dccDoc == null) {
                dccDoc = DocumentChatComponentDocument.builder()
                        .setAppianDocumentId(document.getId())
                        .setAppianDocumentVersionId(document.getLatestVersionId().longValue())
                        .setAppianDocumentCreatedOn(document.getCreatedTimestamp())
                        .setCreatedOn(currentTimestamp)
                        .setLastChattedOn(currentTimestamp)
                        .setAppianDocumentFileSize(document.getSize().longValue())
                        .build();
                documentChatComponentService.createDocumentChatComponentDocument(dccDoc);
            } else {
                // An existing record keeps its identity fields; only the chat time and file size
                // are refreshed.
                dccDoc.setLastChattedOn(currentTimestamp);
                dccDoc.setAppianDocumentFileSize(document.getSize().longValue());
                documentChatComponentService.updateDocumentChatComponentDocument(dccDoc);
            }
        }

        // The (id, latest version id, created timestamp) triple identifies each document remotely,
        // and the uuid and S3 path computed below come from the same triple.
        List<DocumentChatComponentS3ObjectMetadata> getDocumentStatusS3Objects = validDocuments.values().stream()
                .map(doc -> new DocumentChatComponentS3ObjectMetadata(
                        doc.getId(),
                        doc.getLatestVersionId().longValue(),
                        doc.getCreatedTimestamp())
                ).toList();

        KnowledgeBaseFeatureResponse getDocumentStatusKnowledgeBaseFeatureResponse =
                documentChatComponentRestClient.getDocumentStatus(getDocumentStatusS3Objects);

        // Any response of another type skips the sorting and reaches the final return, which puts
        // all valid documents in error.
        if (getDocumentStatusKnowledgeBaseFeatureResponse instanceof GetDocumentsStatusSuccessResponse getDocumentStatusSuccessResponse) {

            // Collectors.toMap throws IllegalStateException if the response repeats a uuid.
            Map<String, DocumentStatus> documentStatusMap = getDocumentStatusSuccessResponse.getDocumentStatuses().stream()
                    .collect(Collectors.toMap(DocumentStatus::getUuid, documentStatus -> documentStatus));

            // Sort the valid documents by their processing status: SUCCESS goes to the "processed" group,
            // FAILED documents are uploaded again, and any other status is reported as still "processing".
            List<Document> processedDocuments = new ArrayList<>();
            // FAILED documents go here as candidates for upload. unsuccessfulDocuments collects
            // only documents whose upload attempt failed.
            List<Document> unprocessedDocuments = new ArrayList<>();
            List<Document> unsuccessfulDocuments = new ArrayList<>();
            List<Document> processingDocuments = new ArrayList<>();
            for (Document document : validDocuments.values()) {
                // The uuid is derived from the same triple sent in the status request, so it
                // matches the key the response uses for that document.
                String uuid = DocumentChatComponentRestClient.getDocumentChatComponentS3ObjectId(document.getId(), document.getLatestVersionId().longValue(), document.getCreatedTimestamp());
                if (documentStatusMap.get(uuid).getStatus().equals(DocStatus.SUCCESS)) {
                    processedDocuments.add(document);
                } else if (documentStatusMap.get(uuid).getStatus().equals(DocStatus.FAILED)) {
                    unprocessedDocuments.add(document);
                } else {
                    // Any status other than SUCCESS or FAILED is reported as still "processing" in
                    // the processingDocuments list.
                    processingDocuments.add(document);
                }
            }

            // Unprocessed documents are uploaded again through presigned URLs.
            if (!unprocessedDocuments.isEmpty()) {
                List<DocumentChatComponentS3ObjectMetadata> presignedUrlS3Objects = unprocessedDocuments.stream()
                        .map(doc -> new DocumentChatComponentS3ObjectMetadata(
                                doc.getId(),
                                doc.getLatestVersionId().longValue(),
                                doc.getCreatedTimestamp()))
                        .toList();
                // Only FAILED documents are presigned, in one request for the whole group.
                KnowledgeBaseFeatureResponse getPresignedKnowledgeBaseFeatureResponse
                        = documentChatComponentRestClient.getPresignedUrls(presignedUrlS3Objects);

                // If the presign request succeeds, each document is uploaded to its presigned URL.
                // Otherwise all unprocessed documents are added to the unsuccessful documents group.
                if (getPresignedKnowledgeBaseFeatureResponse instanceof PresignedUrlSuccessResponse presignedUrlSuccessResponse) {
                    // These are keyed by S3 sub-path, a different key from the uuid used for
                    // statuses.
                    Map<String, String> presignedUrlMapping = presignedUrlSuccessResponse.getPresignedUrls().stream()
                            .collect(Collectors.toMap(PresignedUrl::getS3SubPath, PresignedUrl::getUrl));

                    for (Document currentDocument : unprocessedDocuments) {
                        // The sub-path is recomputed from the document's triple to find its own
                        // URL in the mapping.
                        String s3SubPath = DocumentChatComponentRestClient.getDocumentChatComponentS3ObjectPath(
                                currentDocument.getId(),
                                currentDocument.getLatestVersionId().longValue(),
                                currentDocument.getCreatedTimestamp());
                        String url = presignedUrlMapping.get(s3SubPath);
                        HttpPut request = new HttpPut(url);
                        try {
                            // The same headers from the presign response are set on every upload.
                            for (Map.Entry<String, String> header : presignedUrlSuccessResponse.getHeaders().entrySet()) {
                                request.setHeader(header.getKey(), header.getValue());
                            }
                            // The body streams straight from document storage with a
                            // Content-Length of the size as an int.
                            request.setEntity(new InputStreamEntity(currentDocument.getInputStream(), currentDocument.getSize().intValue()));
                            CloseableHttpResponse response = httpClient.execute(request);
                            // Only HTTP 200 counts. An uploaded document is reported as processing
                            // because its status was checked before this upload.
                            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                                processingDocuments.add(currentDocument);
                            } else {
                                unsuccessfulDocuments.add(currentDocument);
                            }
                            // The response is closed after its status code is read.
                            response.close();
                        } catch (AppianStorageException | IOException e) {
                            unsuccessfulDocuments.add(currentDocument);
                        }
                    }
                } else {
                    // A failed presign request sends every FAILED document to error without trying
                    // any upload.
                    unsuccessfulDocuments.addAll(unprocessedDocuments);
                }
            }
            // Ids are narrowed from long to int, and list order follows HashMap iteration, not
            // input order. Example: input [10, 11, 12] where 12 throws PrivilegeException, 10 is
            // SUCCESS and 11 is FAILED but re-uploads with 200 gives processed [10], processing
            // [11], error [], invalid [12].
            return Type.MAP.valueOf(ImmutableDictionary.of(
                    "processed", Type.LIST_OF_INTEGER.valueOf(processedDocuments.stream().map(doc -> doc.getId().intValue()).toArray(Integer[]::new)),
                    "processing", Type.LIST_OF_INTEGER.valueOf(processingDocuments.stream().map(doc -> doc.getId().intValue()).toArray(Integer[]::new)),
                    "error", Type.LIST_OF_INTEGER.valueOf(unsuccessfulDocuments.stream().map(doc -> doc.getId().intValue()).toArray(Integer[]::new)),
                    "invalid", Type.LIST_OF_INTEGER.valueOf(invalidDocumentIds.toArray(Integer[]::new))
            ));
        }

        // If the document status request fails, all valid documents are put into the error group
        return Type.MAP.valueOf(ImmutableDictionary.of(
                "processed", Type.LIST_OF_INTEGER.valueOf(new Integer[]{}),
                "processing", Type.LIST_OF_INTEGER.valueOf(new Integer[]{}),
                "error", Type.LIST_OF_INTEGER.valueOf(validDocuments.values().stream().map(doc -> doc.getId().intValue()).toArray(Integer[]::new)),
                "invalid", Type.LIST_OF_INTEGER.valueOf(invalidDocumentIds.toArray(Integer[]::new))
        ));
    }

}
