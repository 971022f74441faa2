/*
 * Selects a component of any type for an image category, looking it up in a map keyed by the
 * category's display string, such as "Cars" for CARS. A missing component is logged and then
 * raised as an unchecked InvalidImageTypeException.
 */
package com.ixrezo.content.media.processing.domain;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageTypeComponentPicker<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImageTypeComponentPicker.class);

    private final Map<String, T> imageTypeComponentMap;

    public ImageTypeComponentPicker(Map<String, T> imageTypeComponentMap) {
        this.imageTypeComponentMap = imageTypeComponentMap;
    }

    public T getImageTypeComponent(ImageType imageType) throws InvalidImageTypeException {
        // Keys must be display strings, not constant names: a map keyed by "VT" misses
        // VirtualTour. A null imageType throws NullPointerException here.
        T component = imageTypeComponentMap.get(imageType.getImageType());
        // A key mapped to null counts as absent.
        if (component != null) {
            return component;
        }
        LOGGER.error("ERROR - Failed to find a proper component for type[{}].", imageType.getImageType());
        throw new InvalidImageTypeException("ERROR - Failed to find a proper component for type[" + imageType.getImageType() + "]");
    }
}
