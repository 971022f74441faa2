package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;

import java.net.URL;
import java.util.Date;

/**
 * Records one processing step of a media file; implementations decide whether the write happens on
 * the caller's thread.
 */
public interface LogActivityProcess {

    /**
     * Log the processing step for the specified activity during the specified date/time.
     * @param fileUri
     *            File being uploaded.
     * @param supplementalPathWithFileName
     *            Filename that the uploaded file is being renamed.
     * @param activity
     *            Processing step for the specified media file.
     * @param timestamp
     *            Date-Time the processing step occurred.
     * @param reporting
     *            Reporting service
     * @param imageType       
     *            the ImageType
     */
     void log(URL fileUri,
                     String supplementalPathWithFileName,
                     Activity activity,
                     Date timestamp,
                     Reporting reporting,
                     ImageType imageType
    );
}
