/*
 * Wires the component's Spring beans: the service built over the persistence DAO, five expression
 * functions registered under their ids in one FunctionSupplier, two migrations, the configuration
 * and the cleanup job. Several beans receive a supplier that fetches the extended content service
 * as admin each time it is called rather than once at wiring time. The imported configurations
 * provide the persistence, document-chat client and feature-toggle beans these methods take as
 * parameters.
 */
package com.torneNo.documentChatComponent;

import com.torneNo.documentChatComponent.config.DocumentChatComponentConfiguration;
import com.torneNo.documentChatComponent.function.DocumentChatComponentConfigurationFunction;
import com.torneNo.documentChatComponent.function.DocumentChatComponentIsEnabledFunction;
import com.torneNo.documentChatComponent.function.DocumentChatComponentProcessDocumentsFunction;
import com.torneNo.documentChatComponent.function.DocumentChatComponentQueryFunction;
import com.torneNo.documentChatComponent.function.DocumentChatComponentQueryWithZeroSetupFunction;
import com.torneNo.documentChatComponent.migration.DocumentChatComponentDataSourceMigration;
import com.torneNo.documentChatComponent.migration.DocumentChatComponentDocumentFileSizeMigration;
import com.torneno.common.config.AppianPersistenceDaoProvider;
import com.torneno.common.config.AppianPersistenceSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.documentChat.DocumentChatClientSpringConfig;
import com.torneno.documentChat.api.DocumentChatComponentRestClient;
import com.torneno.documentchatcomponent.persistence.DocumentChatComponentDocumentDao;
import com.torneno.features.FeatureToggleClient;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.HttpClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    AppianPersistenceSpringConfig.class,
    DocumentChatClientSpringConfig.class,
    DocumentChatComponentFeatureToggleSpringConfig.class,
})
public class DocumentChatComponentSpringConfig {

    @Bean
    DocumentChatComponentProcessDocumentsFunction documentChatComponentProcessDocumentsFunction (
            DocumentChatComponentService documentChatComponentService,
            DocumentChatComponentRestClient documentChatComponentRestClient,
            LegacyServiceProvider legacyServiceProvider

    ) {
        // The content-service lambda runs getExtendedContentService as admin on every call; the
        // HTTP client is created here and given only to this function.
        return new DocumentChatComponentProcessDocumentsFunction(
                documentChatComponentService, documentChatComponentRestClient,
                () -> SpringSecurityContextHelper.runAsAdmin(legacyServiceProvider::getExtendedContentService),
                HttpClients.createDefault()
        );
    }

    @Bean
    DocumentChatComponentQueryFunction documentChatComponentQueryFunction(
            DocumentChatComponentRestClient documentChatComponentRestClient,
            LegacyServiceProvider legacyServiceProvider
    ) {
        // Gets the same deferred admin content-service supplier as the process function, but no
        // HTTP client.
        return new DocumentChatComponentQueryFunction(
                documentChatComponentRestClient,
                () -> SpringSecurityContextHelper.runAsAdmin(legacyServiceProvider::getExtendedContentService)
        );
    }

    @Bean
    DocumentChatComponentQueryWithZeroSetupFunction documentChatComponentQueryWithZeroSetupFunction(
            DocumentChatComponentRestClient documentChatComponentRestClient,
            LegacyServiceProvider legacyServiceProvider
    ) {
        // Wired the same way as the plain query function, with its own supplier instance.
        return new DocumentChatComponentQueryWithZeroSetupFunction(
                documentChatComponentRestClient,
                () -> SpringSecurityContextHelper.runAsAdmin(legacyServiceProvider::getExtendedContentService)
        );
    }

    @Bean
    DocumentChatComponentIsEnabledFunction documentChatComponentIsEnabledFunction(
            DocumentChatComponentService documentChatComponentService) {
        // Shares the same service bean as the cleanup job, so both apply one enabled check.
        return new DocumentChatComponentIsEnabledFunction(documentChatComponentService);
    }

    @Bean
    DocumentChatComponentConfigurationFunction documentChatComponentConfigurationFunction(
        DocumentChatComponentConfiguration documentChatComponentConfiguration) {
        return new DocumentChatComponentConfigurationFunction(documentChatComponentConfiguration);
    }

    @Bean
    public FunctionSupplier documentChatComponentFunctions(
            DocumentChatComponentQueryFunction documentChatComponentQueryFunction,
            DocumentChatComponentProcessDocumentsFunction documentChatComponentProcessDocumentsFunction,
            DocumentChatComponentIsEnabledFunction documentChatComponentIsEnabledFunction,
            DocumentChatComponentConfigurationFunction documentChatComponentConfigurationFunction,
            DocumentChatComponentQueryWithZeroSetupFunction documentChatComponentQueryWithZeroSetupFunction) {

        // Each function is keyed by its own FN_ID; two functions sharing an id would silently
        // overwrite each other in this map.
        Map<Id, Function> functions = new HashMap<>();
        functions.put(DocumentChatComponentQueryFunction.FN_ID, documentChatComponentQueryFunction);
        functions.put(
                DocumentChatComponentProcessDocumentsFunction.FN_ID, documentChatComponentProcessDocumentsFunction);
        functions.put(DocumentChatComponentIsEnabledFunction.FN_ID, documentChatComponentIsEnabledFunction);
        functions.put(DocumentChatComponentConfigurationFunction.FN_ID, documentChatComponentConfigurationFunction);
        functions.put(
                DocumentChatComponentQueryWithZeroSetupFunction.FN_ID,
                documentChatComponentQueryWithZeroSetupFunction);

        // The supplier wraps the map, so a function not added above is not part of it.
        return new FunctionSupplier(functions);
    }

    @Bean
    public DocumentChatComponentService documentChatComponentService(
            AppianPersistenceDaoProvider appianPersistenceDaoProvider,
            FeatureToggleClient featureToggleClient,
            FeatureToggleConfiguration featureToggleConfiguration) {
        // The DAO comes from the persistence provider; the implementation loads its AI skill
        // configuration itself in its constructor.
        return new DocumentChatComponentServiceImpl(
                appianPersistenceDaoProvider.getDao(DocumentChatComponentDocumentDao.class), featureToggleClient,
                featureToggleConfiguration);
    }

    @Bean
    public DocumentChatComponentDataSourceMigration documentChatComponentDataSourceMigration(
            DocumentChatComponentRestClient documentChatComponentRestClient,
            DocumentChatComponentService documentChatComponentService) {
        // Receives the same service bean used by the functions and the cleanup job.
        return new DocumentChatComponentDataSourceMigration(
                documentChatComponentRestClient, documentChatComponentService);
    }

    @Bean
    public DocumentChatComponentDocumentFileSizeMigration documentChatComponentDocumentFileSizeMigration(
            DocumentChatComponentService documentChatComponentService,
            LegacyServiceProvider legacyServiceProvider) {
        // Like the functions, it looks up the content service as admin only when the supplier is
        // called.
        return new DocumentChatComponentDocumentFileSizeMigration(
                documentChatComponentService,
                () -> SpringSecurityContextHelper.runAsAdmin(legacyServiceProvider::getExtendedContentService)
        );
    }

    @Bean
    public DocumentChatComponentConfiguration documentChatComponentConfiguration() {
        // One configuration instance, shared by the configuration function and the cleanup job,
        // which reads retention days and the feature file size limit from it.
        return new DocumentChatComponentConfiguration();
    }

    @Bean
    public DocumentChatComponentCleanupJob documentChatComponentCleanupJob(
        DocumentChatComponentService documentChatComponentService,
        DocumentChatComponentRestClient documentChatComponentRestClient,
        DocumentChatComponentConfiguration documentChatComponentConfiguration) {
        // Built through the three-argument constructor, so its fields are set here from the
        // service, REST client and configuration beans.
        return new DocumentChatComponentCleanupJob(
                documentChatComponentService,
                documentChatComponentRestClient,
                documentChatComponentConfiguration);
    }
}
