package com.ixrezo.content.media.processing.pipleline.reporting;

/**
 * A processing step of a media file, as recorded in a LogEntry.
 */
public final class Activity {

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
