package com.ixrezo.content.media.processing.pipeline.archive;

/**
 * Checked failure to archive a source image, keeping the original cause.
 */
public class ArchiveImageException extends Exception {

    public ArchiveImageException(String message, Throwable th) {
        super(message, th);
    }
}
