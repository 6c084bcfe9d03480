/*
 * Answers a user question over a set of documents through the knowledge-base service. Document ids
 * are resolved to their current downloadable versions, and ids that fail to download are dropped.
 * The remaining documents are described by id, latest version and creation time in one
 * knowledge-base query. A successful reply becomes a map of answer text, source passages and query
 * method. Any other reply becomes a map with the error message as text and no sources. Usage
 * metrics are recorded for every call and for each failure.
 */
package com.torneNo.documentChatComponent.function;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.documentChat.api.DocumentChatComponentRestClient;
import com.torneno.documentChat.models.documentChatComponent.DocumentChatComponentS3ObjectMetadata;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureErrorResponse;
import com.torneno.documentChat.models.knowledgeBase.KnowledgeBaseFeatureResponse;
import com.torneno.documentChat.models.knowledgeBase.QuerySuccessResponse;
import com.torneno.documentChat.models.knowledgeBase.QueryType;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class DocumentChatComponentQueryFunction extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "documentChatComponentQuery");

    private final DocumentChatComponentRestClient documentChatComponentRestClient;
    /**
     * Resolved once per evaluation so downloads run against the current context's content service.
     */
    private final Supplier<ContentService> contentServiceSupplier;

    public DocumentChatComponentQueryFunction(DocumentChatComponentRestClient documentChatComponentRestClient, Supplier<ContentService> contentServiceSupplier) {
        this.documentChatComponentRestClient = documentChatComponentRestClient;
        this.contentServiceSupplier = contentServiceSupplier;
    }

    @Override
    public Value eval(EvalPath evalPath,
                      Value[] args,
                      AppianScriptContext context) throws ScriptException {

        // Counted before the argument check, so every call is recorded, including ones with bad
        // arguments.
        ProductMetricsAggregatedDataCollector.recordData("documentChatComponent.inference.sendMessage");
        check(args, 2, 2);
        // The first argument is an Integer array of document ids, the second the question, which
        // is read through toString().
        Integer[] documentIds = (Integer[]) args[0].getValue();
        String query = args[1].toString();

        ContentService contentService = contentServiceSupplier.get();
        Map<Integer, Document> validDocuments = new HashMap<>();
        List<Integer> invalidDocumentIds = new ArrayList<>();
        for (Integer documentId : documentIds) {
            try {
                // Only the first document of the current-version download is kept. The three
                // caught exceptions exclude an id from the query; any other exception propagates.
                Document document = contentService.download(documentId.longValue(), Content.VERSION_CURRENT, false)[0];
                validDocuments.put(documentId, document);
            } catch (InvalidContentException | InvalidVersionException | PrivilegeException e) {
                invalidDocumentIds.add(documentId);
            }
        }

        // The triple sent here identifies each document remotely in the same form used when
        // documents are processed for chat.
        List<DocumentChatComponentS3ObjectMetadata> s3Objects = validDocuments.values().stream()
                .map(doc ->
                        new DocumentChatComponentS3ObjectMetadata(doc.getId(), doc.getLatestVersionId().longValue(), doc.getCreatedTimestamp())
                ).collect(Collectors.toList());

        // The query always runs in KNOWLEDGE_BASE mode, which is also reported back in the method
        // field.
        KnowledgeBaseFeatureResponse knowledgeBaseFeatureResponse =
                documentChatComponentRestClient.query(query, s3Objects, QueryType.KNOWLEDGE_BASE);

        if (knowledgeBaseFeatureResponse instanceof QuerySuccessResponse successResponse) {

            // Source file names have the form "<documentId>-<version>"
            ImmutableDictionary[] sources = successResponse.getRetrievalResults().stream()
                    .map(result -> {
                        // getName keeps only the last path segment of the location. For a location
                        // ending in 123-4, the id is 123 and the version is 4; the name must have
                        // integers on both sides of its first hyphen or parsing throws.
                        String documentIdWithVersion = new File(result.getLocation()).getName();
                        Integer id = Integer.parseInt(documentIdWithVersion.split("-")[0]);
                        Integer version = Integer.parseInt(documentIdWithVersion.split("-")[1]);
                        // Each retrieval result becomes one source entry, in the order the service
                        // returned them.
                        return ImmutableDictionary.of(
                                "sourceText", Type.STRING.valueOf(result.getText()),
                                "pageNumber", Type.INTEGER.valueOf(result.getPageNumber()),
                                "appianDocumentId", Type.INTEGER.valueOf(id),
                                "appianDocumentVersion", Type.INTEGER.valueOf(version)
                        );
                    }).toList().toArray(new ImmutableDictionary[0]);

            return Type.MAP.valueOf(ImmutableDictionary.of(
                    "text", Type.STRING.valueOf(successResponse.getAnswer()),
                    "sources", Type.LIST_OF_MAP.valueOf(sources),
                    "method", Type.STRING.valueOf(QueryType.KNOWLEDGE_BASE.toString())
            ));
        }
        // Recorded for every reply that is not a QuerySuccessResponse.
        ProductMetricsAggregatedDataCollector.recordData("documentChatComponent.inference.messageFailure");
        // Treats any non-success reply as a KnowledgeBaseFeatureErrorResponse; a reply of another
        // type would throw ClassCastException here. The error message takes the place of the
        // answer text so callers get the same map shape either way.
        return Type.MAP.valueOf(ImmutableDictionary.of(
                "text", Type.STRING.valueOf(((KnowledgeBaseFeatureErrorResponse) knowledgeBaseFeatureResponse).getError().getMessage()),
                "sources", Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[]{}),
                "method", Type.STRING.valueOf(QueryType.KNOWLEDGE_BASE.toString())
        ));
    }

}
