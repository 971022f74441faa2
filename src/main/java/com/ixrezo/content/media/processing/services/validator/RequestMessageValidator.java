/*
 * Validates a raw request string and reports a validation status.
 */
package com.ixrezo.content.media.processing.services.validator;

public interface RequestMessageValidator {

    ValidationStatus validate(String requestMessage) throws Exception;

}
