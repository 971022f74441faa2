/*
 * Runs each log call asynchronously on a fixed-size pool. log returns at once after queuing the
 * Runnable a subclass builds, so entries are written later, possibly out of call order when the
 * pool has several threads.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;

import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadLogActivityProcess implements LogActivityProcess {

    private final ExecutorService threadPool;

    public ThreadLogActivityProcess(int logThreadPoolSize) {
        // A size of zero or less throws IllegalArgumentException.
        threadPool = Executors.newFixedThreadPool(logThreadPoolSize);
    }

    @Override
    public void log(URL fileUri, String fileName, Activity activity, Date date, Reporting reporting, ImageType imageType) {
        threadPool.execute(buildRunnable(fileUri, fileName, activity, date, reporting, imageType));
    }

    protected abstract Runnable buildRunnable(URL fileUri, String fileName, Activity activity, Date date, Reporting reporting, ImageType imageType);
}
