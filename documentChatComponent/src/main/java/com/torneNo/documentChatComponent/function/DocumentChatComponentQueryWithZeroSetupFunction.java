/*
 * Runs an expression function that takes an array of document ids and a query string. It downloads
 * the current version of each document through the content service and passes metadata for the
 * documents it could read to the REST client as a zero-setup query. A success response becomes a
 * map holding the answer text, at most one source parsed from the retrieval results, and the query
 * type. Any other response is read as an error response: its message becomes the text and the
 * source list is empty. A metric is recorded on every call and again on failure.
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
import java.io.Serial;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class DocumentChatComponentQueryWithZeroSetupFunction extends Function {
    @Serial
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "documentChatComponentQueryWithZeroSetup");
    private final DocumentChatComponentRestClient documentChatComponentRestClient;
    /**
     * The supplier is called on each evaluation, so the content service is fetched when the
     * function runs, not when it is constructed.
     */
    private final Supplier<ContentService> contentServiceSupplier;

    public DocumentChatComponentQueryWithZeroSetupFunction(DocumentChatComponentRestClient documentChatComponentRestClient,
                                                           Supplier<ContentService> contentServiceSupplier) {
        this.documentChatComponentRestClient = documentChatComponentRestClient;
        this.contentServiceSupplier = contentServiceSupplier;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        ProductMetricsAggregatedDataCollector.recordData("documentChatComponent.inference.sendMessage");
        // The lower and upper bounds are both 2, so the function accepts exactly two arguments.
        check(args, 2, 2);
        // The cast expects the first argument to hold an Integer array; any other runtime type
        // throws ClassCastException.
        Integer[] documentIds = (Integer[]) args[0].getValue();
        String query = args[1].toString();

        ContentService contentService = contentServiceSupplier.get();
        // Keyed by id, so a duplicated input id gives one entry; HashMap iteration also means the
        // metadata list does not follow input order.
        Map<Integer, Document> validDocuments = new HashMap<>();
        List<Integer> invalidDocumentIds = new ArrayList<>();
        for (Integer documentId : documentIds) {
            try {
                // Only the first element of the array that download returns is used.
                Document document = contentService.download(documentId.longValue(), Content.VERSION_CURRENT, false)[0];
                validDocuments.put(documentId, document);
            } catch (InvalidContentException | InvalidVersionException | PrivilegeException e) {
                // Only these three exception types drop a document from the query; any other
                // exception leaves eval.
                invalidDocumentIds.add(documentId);
            }
        }

        // Each metadata entry carries the document id, its latest version id widened to long, and
        // its creation timestamp.
        List<DocumentChatComponentS3ObjectMetadata> s3Objects = validDocuments.values().stream()
                .map(document -> new DocumentChatComponentS3ObjectMetadata(document.getId(), document.getLatestVersionId().longValue(), document.getCreatedTimestamp()))
                .collect(Collectors.toList());

        KnowledgeBaseFeatureResponse knowledgeBaseFeatureResponse = documentChatComponentRestClient.query(query, s3Objects, QueryType.ZERO_SETUP);
        if (knowledgeBaseFeatureResponse instanceof QuerySuccessResponse successResponse) {
            ImmutableDictionary[] sources = successResponse.getRetrievalResults().stream().map(result -> {
                // The last path segment of the location is split on hyphens into id and version: a
                // name of "123-4" gives id 123 and version 4. A name without a hyphen throws.
                String documentIdWithVersion = new File(result.getLocation()).getName();
                Integer appianDocumentId = Integer.parseInt(documentIdWithVersion.split("-")[0]);
                Integer documentVersion = Integer.parseInt(documentIdWithVersion.split("-")[1]);
                return ImmutableDictionary.of(
                        "pageNumber", Type.INTEGER.valueOf(result.getPageNumber()),
                        "appianDocumentId", Type.INTEGER.valueOf(appianDocumentId),
                        "appianDocumentVersion", Type.INTEGER.valueOf(documentVersion)
                );
            }).toList().toArray(new ImmutableDictionary[0]);
            // Every result is parsed before the trim, so a location that cannot be parsed throws
            // even if it is not the first result. With three results, the array keeps only the
            // first.
            sources = sources.length > 0 ? new ImmutableDictionary[]{ sources[0] } : sources; // Return only the first source
            return Type.MAP.valueOf(ImmutableDictionary.of(
                    "text", Type.STRING.valueOf(successResponse.getAnswer()),
                    "sources", Type.LIST_OF_MAP.valueOf(sources),
                    "method", Type.STRING.valueOf(QueryType.ZERO_SETUP.toString())
            ));
        }
        // The cast below assumes that every response that is not a success is a
        // KnowledgeBaseFeatureErrorResponse.
        ProductMetricsAggregatedDataCollector.recordData("documentChatComponent.inference.messageFailure");
        return Type.MAP.valueOf(ImmutableDictionary.of(
                "text", Type.STRING.valueOf(((KnowledgeBaseFeatureErrorResponse) knowledgeBaseFeatureResponse).getError().getMessage()),
                "sources", Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]),
                "method", Type.STRING.valueOf(QueryType.ZERO_SETUP.toString())
        ));
    }
}
