/*
 * Checks the answers of the two query functions for documents that are split into pages by form
 * feeds. The knowledge-base query returns every page that matches, best first, with its text. The
 * zero-setup query returns only the first source, without its text. A query over documents that
 * were never uploaded returns the error message as text and no sources.
 */
package com.torneNo.documentChatComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.host.HostConsole;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DocumentChatComponentQueryFunctionsTest {
    /**
     * The form feed splits the handbook into two pages, and the vacation sentence is page 2.
     */
    private static final String HANDBOOK = "Onboarding of new employees.\fVacation policy: twenty days of paid leave.";
    private static final String MENU = "Lunch is served at noon.";

    @Test
    void knowledgeBaseQueryAnswersWithEveryMatchingPage() throws Exception {
        try (AnnotationConfigApplicationContext context = TestConsole.start("query", true, HANDBOOK, MENU)) {
            HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2");
            // For the query "paid vacation lunch", handbook page 2 matches two words, the menu
            // matches one and handbook page 1 matches none. The matching pages are therefore
            // listed best first, and the best page is the answer.
            assertEquals("{text=Vacation policy: twenty days of paid leave., sources=[{sourceText=Vacation policy: "
                            + "twenty days of paid leave., pageNumber=2, appianDocumentId=1, appianDocumentVersion=1}, "
                            + "{sourceText=Lunch is served at noon., pageNumber=1, appianDocumentId=2, "
                            + "appianDocumentVersion=1}], method=KNOWLEDGE_BASE}",
                    HostConsole.execute(context, "documentChatComponentQuery 1,2 paid vacation lunch"));
        }
    }

    @Test
    void zeroSetupQueryAnswersWithTheFirstSourceOnly() throws Exception {
        try (AnnotationConfigApplicationContext context = TestConsole.start("zeroSetupQuery", true, HANDBOOK, MENU)) {
            HostConsole.execute(context, "documentChatComponentProcessDocuments 1,2");
            // The answer text is the same, but only the first source is kept, without its
            // sourceText, and the method reads ZERO_SETUP.
            assertEquals("{text=Vacation policy: twenty days of paid leave., sources=[{pageNumber=2, "
                            + "appianDocumentId=1, appianDocumentVersion=1}], method=ZERO_SETUP}",
                    HostConsole.execute(context, "documentChatComponentQueryWithZeroSetup 1,2 paid vacation lunch"));
        }
    }

    @Test
    void errorResponseGivesItsMessageAndNoSources() throws Exception {
        try (AnnotationConfigApplicationContext context = TestConsole.start("queryError", true, HANDBOOK)) {
            // The start was enabled, so the data source exists. Nothing was processed, though, so
            // the error is that no document was uploaded.
            assertEquals("{text=None of the documents has been uploaded to the knowledge base, sources=[], "
                            + "method=KNOWLEDGE_BASE}",
                    HostConsole.execute(context, "documentChatComponentQuery 1 vacation"));
        }
    }
}
