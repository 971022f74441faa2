/*
 * Queued task that writes one LogEntry under the given file name unchanged, with a numeric id
 * extracted from that same name by ReportingUtil.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;
import com.ixrezo.content.media.processing.pipleline.reporting.util.ReportingUtil;

import java.net.URL;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogActivityWithEidRunnable implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogActivityWithEidRunnable.class);

    private final URL filenameUrl;
    private final Activity activity;
    private final Date timestamp;
    private final Reporting reporting;
    private final ImageType imageType;
    private String fileName;

    public LogActivityWithEidRunnable(URL filenameUrl, String fileName, Activity activity, Date timestamp, Reporting reporting, ImageType imageType) {
        this.filenameUrl = filenameUrl;
        this.fileName = fileName;
        this.activity = activity;
        this.reporting = reporting;
        // Copy made so the logged time is the one passed in, even if the caller's Date changes
        // before the task runs.
        this.timestamp = new Date(timestamp.getTime());
        this.imageType = imageType;
    }

    @Override
    public void run() {
        try {
            // If extraction throws, no entry is written; the catch logs the activity and URL
            // instead.
            int expediaId = ReportingUtil.extractExpediaID(fileName);
            LogEntry logEntry = new LogEntry(fileName, activity, timestamp, expediaId, imageType);
            LOGGER.info("++> {}", logEntry);
            reporting.writeLogEntry(logEntry);
        } catch (Exception ex) {
            // Logged on the pool thread, so the caller never sees the failure.
            LOGGER.error("Failed to log activity " + activity.getName() + " for file URL " + filenameUrl.toString(), ex);
        }

    }

}
