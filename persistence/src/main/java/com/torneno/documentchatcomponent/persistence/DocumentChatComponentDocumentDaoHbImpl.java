/*
 * Hibernate Criteria implementation of the document DAO, where each query builds a Criteria on the
 * entity using the session from the generic base class. Lookups compare stored millisecond fields
 * rather than dates, so timestamps are converted with getTime before comparison. The size-based
 * selection pages through documents ordered by last chat time, ten at a time, through a private
 * helper, and adds up their sizes until a target is met.
 */
package com.torneno.documentchatcomponent.persistence;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class DocumentChatComponentDocumentDaoHbImpl extends
        GenericDaoHbImpl<DocumentChatComponentDocument , Long> implements
        DocumentChatComponentDocumentDao {

    private static final Logger LOG = Logger.getLogger(DocumentChatComponentDocumentDaoHbImpl.class);

    public DocumentChatComponentDocumentDaoHbImpl(DaoContext daoContext)
    {
        super(daoContext);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DocumentChatComponentDocument> getDocumentsFromAppianDocument(
            Long appianDocumentId, Long appianDocumentVersionId, Timestamp appianDocumentCreatedOn) {
        Session s = this.getSession();
        
        Criteria criteria = s.createCriteria(getEntityName());
        criteria.add(Restrictions.eq("appianDocumentId", appianDocumentId));
        criteria.add(Restrictions.eq("appianDocumentVersionId", appianDocumentVersionId));
        // The creation time is matched as epoch milliseconds, so the argument must be non-null and
        // equal to the stored value down to the millisecond.
        criteria.add(Restrictions.eq("appianDocumentCreatedOnLong", appianDocumentCreatedOn.getTime()));
        criteria.addOrder(Order.desc("id"));
        return criteria.list();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<DocumentChatComponentDocument> getDocumentsBeforeLastChattedOn(int maxTimeToStore) {
        Calendar calendar = Calendar.getInstance();
        // Moves the current time back maxTimeToStore days; with 30 the threshold is thirty days
        // ago, and le also keeps documents last chatted exactly at that instant.
        calendar.add(Calendar.DATE, maxTimeToStore*-1);
        Date dateThreshold = calendar.getTime();
        Session s = this.getSession();
        Criteria criteria = s.createCriteria(getEntityName());
        criteria.add(Restrictions.le("lastChattedOnLong", dateThreshold.getTime()));
        criteria.addOrder(Order.desc("id"));
        return criteria.list();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<DocumentChatComponentDocument> getOldestChattedWithDocumentsUpToFileSize(Long amountOfDataToRemove) {
        Long currentSize = 0L;
        List<DocumentChatComponentDocument> output = new ArrayList<>();
        // Collects documents in batches, oldest chatted first, until their total size reaches the requested amount
        while (currentSize < amountOfDataToRemove) {
            // The offset is output.size(), which equals the number of documents already read
            // because each full batch is added before the next query; an empty batch ends the loop
            // once rows run out.
            List<DocumentChatComponentDocument> currentBatch = this.getOldestChattedWithDocumentsAfter(output.size());
            if (currentBatch.isEmpty()) {
                break;
            }
            for (DocumentChatComponentDocument currentDocument : currentBatch) 
            {
                currentSize += currentDocument.getAppianDocumentFileSize();
                output.add(currentDocument);
                // Stops as soon as the target is met, so the result can overshoot by one document:
                // a target of 25 with sizes 10, 10, 10 returns three documents totalling 30.
                if (currentSize >= amountOfDataToRemove) {
                    break;
                }
            }
        }
        return output;
    }
    
    private List<DocumentChatComponentDocument> getOldestChattedWithDocumentsAfter(int documentsTaken) {
        Session s = this.getSession();
        Criteria criteria = s.createCriteria(getEntityName());
        // Ordering by id after lastChattedOnLong gives ties a fixed order, so consecutive pages
        // neither repeat nor skip rows.
        criteria.addOrder(Order.asc("lastChattedOnLong"));
        criteria.addOrder(Order.asc("id"));
        criteria.setFirstResult(documentsTaken);
        criteria.setMaxResults(10);
        return criteria.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DocumentChatComponentDocument> getDocumentsWithNoFileSize() {
        Session s = this.getSession();
        Criteria criteria = s.createCriteria(getEntityName());
        criteria.add(Restrictions.eq("appianDocumentFileSize", 0L));
        return criteria.list();
    }

    @Override
    public Long getTotalFileSize() {
        Session s = this.getSession();
        Criteria criteria = s.createCriteria(getEntityName());
        criteria.setProjection( Projections.sum( "appianDocumentFileSize" ) );
        // SQL SUM over no rows yields null, so callers may receive null instead of zero.
        return (Long)criteria.uniqueResult();
    }
    
}
