/*
 * Validates one image message and reports the outcome as a validation status.
 */
package com.ixrezo.content.media.processing.services.validator;

import com.ixrezo.content.media.processing.domain.ImageMessage;

public interface MediaMessageValidator {

    ValidationStatus validate(ImageMessage message) throws Exception;

}
