/*
 * Picks, per instance, which id-carrying runnable the inherited pool runs for each log call. When
 * findName is set, the name written comes from Reporting.findName applied to a thumbnail-style
 * name; otherwise the given name is written as is.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;

import java.net.URL;
import java.util.Date;

public class LodgingLogActivityProcess extends ThreadLogActivityProcess {

    /**
     * Fixed at construction; the one-argument constructor sets it to true.
     */
    private final Boolean findName;

    public LodgingLogActivityProcess(int logThreadPoolSize) {
        super(logThreadPoolSize);
        findName = true;
    }

    public LodgingLogActivityProcess(int logThreadPoolSize, boolean findName) {
        super(logThreadPoolSize);
        this.findName = findName;
    }

    @Override
    protected Runnable buildRunnable(URL fileUri, String fileName, Activity activity, Date date, Reporting reporting, ImageType imageType) {
        if (findName) {
            return new LogActivityWithEidNameFindRunnable(fileUri, fileName, activity, date, reporting, imageType);
        } else {
            return new LogActivityWithEidRunnable(fileUri, fileName, activity, date, reporting, imageType);
        }
    }
}
