/*
 * Validates a list of images and returns a list of string-keyed maps; implementations may throw
 * any exception.
 */
package com.ixrezo.content.media.processing.services.validator;

import com.ixrezo.content.media.processing.services.util.json.Image;

import java.util.List;
import java.util.Map;

public interface MapMessageValidator {

    List<Map<String, String>> validateImages(List<Image> images) throws Exception;

}
