/*
 * Unchecked exception that wraps a message with its underlying cause.
 */
package com.ixrezo.content.media.processing.services.util;

public class RequestMessageException extends RuntimeException {

    public RequestMessageException(String message, Throwable th) {
        super(message, th);
    }
}
