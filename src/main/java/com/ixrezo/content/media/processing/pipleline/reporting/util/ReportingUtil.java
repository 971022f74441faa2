package com.ixrezo.content.media.processing.pipleline.reporting.util;

/**
 * Helpers for reading reporting data out of media file names.
 */
public final class ReportingUtil {

    private ReportingUtil() {}

    /**
     * Extracts the ID that a media file's name starts with, before its first '_': "123_1_t.jpg"
     * gives 123. A supplemental path before the last '/' is not part of the name.
     *
     * @throws NumberFormatException If the name does not start with a number.
     */
    public static int extractExpediaID(String fileName) {
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int end = name.indexOf('_');
        return Integer.parseInt(end < 0 ? name : name.substring(0, end));
    }
}
