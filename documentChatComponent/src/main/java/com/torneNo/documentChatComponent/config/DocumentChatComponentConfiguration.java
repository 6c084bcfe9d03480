/*
 * Exposes the document chat component's settings, each read by key from the
 * conf.documentChat.component resource bundle with a built-in default when unset. Sizes are in
 * bytes and times in seconds or days.
 */
package com.torneNo.documentChatComponent.config;

import com.torneno.common.config.AbstractConfiguration;

public class DocumentChatComponentConfiguration extends AbstractConfiguration {
    private static final String RESOURCE_BUNDLE = "conf.documentChat.component";

    public DocumentChatComponentConfiguration() {
        super(RESOURCE_BUNDLE, true);
    }

    public Integer getMaxDocumentRetentionDays() {
        // Documents are kept 30 days unless the bundle sets another value.
        return getInt("maxDocumentRetentionDays", 30);
    }

    // Defaults to a 25 MB total file size
    public Integer getMaxTotalDocumentFileSize() {
        // Math.pow returns a double, so the product is cast back: 25 * 1024^2 = 26214400 bytes.
        return getInt("maxTotalDocumentFileSize", (int) (25 * Math.pow(1024, 2)));
    }

    // Defaults to 20 seconds
    public Integer getProcessingTimeLimitSeconds() {
        return getInt("processingTimeLimitSeconds", 20);
    }

    // Defaults to 2 GB
    public Integer getMaxFeatureFileSize() {
        // 2 * 1024^3 = 2147483648 is one above Integer.MAX_VALUE, so the double-to-int cast yields
        // 2147483647 as the default.
        return getInt("maxFeatureFileSize", (int) (2 * Math.pow(1024, 3)));
    }

}
