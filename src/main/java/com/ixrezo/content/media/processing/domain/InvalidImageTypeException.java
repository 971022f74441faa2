/*
 * Unchecked exception raised when an image type has no registered component.
 */
package com.ixrezo.content.media.processing.domain;

public class InvalidImageTypeException extends RuntimeException {

    public InvalidImageTypeException(String message) {
        super(message);
    }
}
