/*
 * Enumerates two media service endpoints, each holding a relative path string returned by getUrl.
 */
package com.ixrezo.content.media.processing.services.util;

public enum MediaServiceUrl {

    ACQUIREMEDIA("/acquireMedia"),
    MEDIASTATUS("/media/v1/lateststatus");

    private String url;

    MediaServiceUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
