/*
 * Checks that the picker returns the component mapped under a type's display text, and that
 * findImageType maps "Cars" to CARS.
 */
package com.ixrezo.content.media.processing.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ImageTypeComponentPickerTest {

    @Test
    void picksTheComponentMappedUnderTheTypesDisplayValue() {
        ImageTypeComponentPicker<String> picker = new ImageTypeComponentPicker<>(
                Map.of("Lodging", "lodging component", "Cars", "cars component"));

        assertEquals("lodging component", picker.getImageTypeComponent(ImageType.findImageType("Lodging")));
        assertEquals(ImageType.CARS, ImageType.findImageType("Cars"));
        // VT has no entry in the picker's map, so asking for it throws InvalidImageTypeException.
        assertThrows(InvalidImageTypeException.class, () -> picker.getImageTypeComponent(ImageType.VT));
    }
}
