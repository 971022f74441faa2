/*
 * Supplies the thread-pooled logger with a plain LogActivityRunnable, so each log call writes an
 * entry with no id and with the file name unchanged.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;

import java.net.URL;
import java.util.Date;

public class CarsLogActivityProcess extends ThreadLogActivityProcess {

    public CarsLogActivityProcess(int logThreadPoolSize) {
        super(logThreadPoolSize);
    }

    @Override
    protected Runnable buildRunnable(URL fileUri, String fileName, Activity activity, Date date, Reporting reporting, ImageType imageType) {
        return new LogActivityRunnable(fileUri, fileName, activity, date, reporting, imageType);
    }
}
