/* Stand-in for the host's service provider: hands out the content store stand-in. */
package com.torneno.common.config;

import com.torneno.suiteapi.content.ContentService;

public class LegacyServiceProvider {
    private final ContentService contentService = new ContentService();

    public ContentService getExtendedContentService() {
        return contentService;
    }
}
