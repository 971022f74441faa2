/*
 * Queued task that rewrites the given path into its thumbnail form, gets the name to record from
 * Reporting.findName, extracts a numeric id from the thumbnail name, and writes the resulting
 * LogEntry, logging rather than rethrowing any failure.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;
import com.ixrezo.content.media.processing.pipleline.reporting.util.ReportingUtil;

import java.net.URL;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogActivityWithEidNameFindRunnable implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogActivityWithEidNameFindRunnable.class);

    /**
     * Inserted before the extension; if it appears anywhere in the path, the name is used as is.
     */
    private static final String THUMBNAIL_MARK = "_t.";

    private final URL filenameUrl;
    private final Activity activity;
    private final Date timestamp;
    private final Reporting reporting;
    private final ImageType imageType;
    private String supplementalPathWithFileName;

    public LogActivityWithEidNameFindRunnable(URL filenameUrl, String supplementalPathWithFileName, Activity activity, Date timestamp, Reporting reporting, ImageType imageType) {
        this.filenameUrl = filenameUrl;
        this.supplementalPathWithFileName = supplementalPathWithFileName;
        this.activity = activity;
        this.reporting = reporting;
        this.timestamp = new Date(timestamp.getTime());
        this.imageType = imageType;
    }

    @Override
    public void run() {
        try {
            String fileName = supplementalPathWithFileName;
            // Example: "dir/999_02.jpg" has no mark, so the text up to the last dot, plus "_t.",
            // plus the extension gives "dir/999_02_t.jpg"; a path with no dot makes substring
            // throw, which the catch below logs.
            if (supplementalPathWithFileName.indexOf(THUMBNAIL_MARK) < 0) {
                fileName = supplementalPathWithFileName.substring(0, supplementalPathWithFileName.lastIndexOf(".")) + THUMBNAIL_MARK +
                        supplementalPathWithFileName.substring(supplementalPathWithFileName.lastIndexOf(".") + 1);
            }
            String fileNameToLog = reporting.findName(fileName);
            // The id comes from the thumbnail name, not from the findName result.
            int expediaID = ReportingUtil.extractExpediaID(fileName);
            LogEntry logEntry = new LogEntry(fileNameToLog, activity, timestamp, expediaID, imageType);
            LOGGER.info("++> {}", logEntry);
            reporting.writeLogEntry(logEntry);
        } catch (Exception ex) {
            LOGGER.error("Failed to log activity " + activity.getName() + " for file URL " + filenameUrl.toString(), ex);
        }

    }

}
