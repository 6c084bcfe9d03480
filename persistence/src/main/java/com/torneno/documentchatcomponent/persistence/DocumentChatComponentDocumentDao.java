/*
 * Declares the extra queries on stored chat documents: lookup by source document identity, version
 * and creation time, selection by chat age or by size, and a total-size sum.
 */
package com.torneno.documentchatcomponent.persistence;

import com.torneno.common.persistence.GenericDao;

import java.sql.Timestamp;
import java.util.List;

public interface DocumentChatComponentDocumentDao
    extends GenericDao<DocumentChatComponentDocument, Long>
{

  List<DocumentChatComponentDocument> getDocumentsFromAppianDocument(Long appianDocumentId, Long appianDocumentVersionId,
      Timestamp appianDocumentCreatedOn);

  List<DocumentChatComponentDocument> getDocumentsBeforeLastChattedOn(int maxTimeToStore);

  List<DocumentChatComponentDocument> getOldestChattedWithDocumentsUpToFileSize(Long amountOfDataToRemove);

  List<DocumentChatComponentDocument> getDocumentsWithNoFileSize();

  Long getTotalFileSize();

}
