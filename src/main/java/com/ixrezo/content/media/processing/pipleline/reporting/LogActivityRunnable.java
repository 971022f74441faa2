/*
 * Queued task that writes one LogEntry for the given file name, activity, time and image type,
 * with a null catalog id.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;

import java.net.URL;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogActivityRunnable  implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogActivityRunnable.class);

    private final URL filenameUrl;
    private final Activity activity;
    private final Date timestamp;
    private final Reporting reporting;
    private final ImageType imageType;
    private String fileName;

    public LogActivityRunnable(URL filenameUrl, String fileName, Activity activity, Date timestamp, Reporting reporting, ImageType imageType) {
        this.filenameUrl = filenameUrl;
        this.fileName = fileName;
        this.activity = activity;
        this.reporting = reporting;
        // Copies the Date so later changes to the caller's Date can't alter the time logged when
        // the task runs; a null timestamp throws here, on the caller's thread.
        this.timestamp = new Date(timestamp.getTime());
        this.imageType = imageType;
    }


    @Override
    public void run() {
        try {
            LogEntry logEntry = new LogEntry(fileName, activity, timestamp, null, imageType);
            LOGGER.info("++> {}", logEntry);
            reporting.writeLogEntry(logEntry);
        } catch (Exception ex) {
            // Failures in building or writing the entry are logged with the URL, not rethrown from
            // the pool task.
            LOGGER.error("Failed to log activity " + activity.getName() + " for file URL " + filenameUrl.toString(), ex);
        }

    }

}
