/*
 * Keeps the six columns of one media record in final fields that only the constructor sets, and
 * hands them back through plain getters.
 */
package com.ixrezo.content.media.processing.pipleline.reporting.sql;

/**
 * Immutable row of the media lookup done by SQLMediaSelectSproc.
 */
public final class Media {

    private final String mediaID;
    /**
     * The only primitive column, so unlike the five string columns it can never be null.
     */
    private final int skuGroupCatalogItemID;
    private final String mediaFormatID;
    private final String contentProviderID;
    private final String contentProviderMediaName;
    private final String statusCode;

    /**
     * Arguments come in the same order as the columns of the test's Media inserts: ID, SKU group
     * catalog item, format, provider, provider's media name and status.
     */
    public Media(String mediaID, int skuGroupCatalogItemID, String mediaFormatID, String contentProviderID,
                 String contentProviderMediaName, String statusCode) {
        this.mediaID = mediaID;
        this.skuGroupCatalogItemID = skuGroupCatalogItemID;
        this.mediaFormatID = mediaFormatID;
        this.contentProviderID = contentProviderID;
        this.contentProviderMediaName = contentProviderMediaName;
        this.statusCode = statusCode;
    }

    public String getMediaID() {
        return mediaID;
    }

    public int getSkuGroupCatalogItemID() {
        return skuGroupCatalogItemID;
    }

    public String getMediaFormatID() {
        return mediaFormatID;
    }

    public String getContentProviderID() {
        return contentProviderID;
    }

    public String getContentProviderMediaName() {
        return contentProviderMediaName;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
