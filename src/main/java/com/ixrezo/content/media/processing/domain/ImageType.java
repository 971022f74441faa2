/*
 * Defines the three image categories, each paired with a display string, and findImageType maps
 * such a string back to its constant.
 */
package com.ixrezo.content.media.processing.domain;

public enum ImageType {
    VT("VirtualTour"),
    CARS("Cars"),
    LODGING("Lodging");

    private String imageType;

    ImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getImageType() {
        return imageType;
    }

    public static ImageType findImageType(String name) {
        for (ImageType type : ImageType.values()) {
            if (type.getImageType().equals(name)) {
                return type;
            }
        }
        // Matching is exact and case-sensitive, so an unknown or null name returns null rather
        // than throwing.
        return null;
    }
}
