package com.ixrezo.www.platform.monitoring;

import com.ixrezo.www.platform.monitoring.configuration.IncludeConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.IncludeMetricFilter;
import com.ixrezo.www.platform.monitoring.configuration.MetricConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.MetricConfigurationMatcher;
import com.ixrezo.www.platform.monitoring.configuration.MonitorConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.PublishConfiguration;
import com.google.common.collect.Maps;
import com.netflix.servo.publish.BasicMetricFilter;
import com.netflix.servo.publish.JmxMetricPoller;
import com.netflix.servo.publish.LocalJmxConnector;
import com.netflix.servo.publish.MetricFilter;
import com.netflix.servo.publish.MetricObserver;
import com.netflix.servo.publish.MetricPoller;
import com.netflix.servo.publish.PollRunnable;
import com.netflix.servo.publish.PrefixMetricFilter;

import java.util.Locale;
import java.util.NavigableMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.lang.Validate;

/**
 * Schedules JMX metrics for polling and monitoring.
 */
public class MonitorConfigurationScheduler {
    private final ScheduledExecutorService executorService;
    private final MetricObserver[] observers;

    /**
     * Configures a new scheduled with the given executor service and observers.
     *
     * @param executorService The executor to run scheduled polling tasks.
     * @param observers       The observers to receive all scheduled polled metrics.
     */
    public MonitorConfigurationScheduler(ScheduledExecutorService executorService, MetricObserver... observers) {
        Validate.notNull(executorService);

        // Empty or null observer arrays are rejected, because polled values would otherwise go
        // nowhere.
        Validate.notEmpty(observers, "Must specify at least one observer");
        this.executorService = executorService;
        this.observers = observers;
    }

    /**
     * Schedules the given monitor configurations for JMX metric polling and reporting.  Any properties in JMX that
     * are not specified by the configurations will not be polled or reported.
     *
     * @param configurations The configurations to schedule for polling.
     */
    public void schedule(MonitorConfiguration... configurations) {
        // Every publish entry of every configuration becomes its own independently scheduled poll
        // task.
        Validate.notEmpty(configurations, "Must specify at least one configuration");

        for (MonitorConfiguration monitor : configurations) {
            for (PublishConfiguration publish : monitor.getPublishList()) {
                scheduleJMXMetricPoller(publish);
            }
        }
    }

    /**
     * Configures and schedules the given MonitorConfiguration to be polled at the correct configured intervals.
     *
     * @param publish The PublishTarget JMX configuration element to schedule for polling.
     */
    private void scheduleJMXMetricPoller(PublishConfiguration publish) {
        IncludeConfiguration includeConfig = publish.getInclude();

        //Create the JMX ObjectName for binding to the correct JMX metrics.
        ObjectName jmxObjectName = buildObjectName(publish);

        //Create the counter filter used by the poller to determine which metrics to return as counters vs gauges.
        //Using LocalJmxConnector since we are running in the same JVM.
        MetricFilter counterFilter = buildCounterFilter(includeConfig);

        //The flavor of JMX poller.  Currently only JmxMetricPoller is supported.
        MetricPoller poller = new JmxMetricPoller(new LocalJmxConnector(), jmxObjectName, counterFilter);

        MetricFilter pollerFilter = buildPollerFilter(includeConfig);
        PollRunnable task = new PollRunnable(poller, pollerFilter, observers);

        int delay = publish.getDelay();
        // The unit string must name a TimeUnit constant in any case, such as "seconds" or
        // "SECONDS". Any other value throws IllegalArgumentException.
        TimeUnit sampleUnit = TimeUnit.valueOf(publish.getUnit().toUpperCase(Locale.ENGLISH));
        // The initial delay of 0 polls at once. Fixed delay means the next poll starts a full
        // delay after the previous one ends, so slow polls never overlap.
        executorService.scheduleWithFixedDelay(task, 0, delay, sampleUnit);
    }

    /**
     * Generates a new JMX ObjectName from the given PublishTarget JMX configuration element.
     *
     * @param publish The PublishTarget JMX configuration element for building the ObjectName
     * @return The built JMX ObjectName.
     */
    private ObjectName buildObjectName(PublishConfiguration publish) {
        try {
            // The name may be a pattern, which lets one poller cover several MBeans.
            return new ObjectName(publish.getName());
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("JMX ObjectName has invalid format: " + publish.getName(), e);
        }
    }

    /**
     * Builds a new MetricFilter that can be used to determine which JMX metrics will be returned as counters (see
     * JmxMetricPoller).  This must be done to determine which attributes are Gauges vs. counters that can be
     * incremented.
     *
     * @param include The include configuration element.
     * @return The generated PrefixMetricFilter.
     */
    private MetricFilter buildCounterFilter(IncludeConfiguration include) {
        NavigableMap<String, MetricFilter> counters = Maps.newTreeMap();
        if (include != null && include.getMetrics() != null) {
            for (MetricConfiguration metric : include.getMetrics()) {
                if (metric.getIsCounter()) {
                    // Attribute names act as prefixes. The tree map lets PrefixMetricFilter find
                    // the longest matching prefix.
                    counters.put(metric.getAttribute(), BasicMetricFilter.MATCH_ALL);
                }
            }
        }

        // Attributes matching no counter prefix fall back to MATCH_NONE and so are reported as
        // gauges.
        return new PrefixMetricFilter(null, BasicMetricFilter.MATCH_NONE, counters);
    }

    /**
     * Generates a MetricFilter for use in selecting whether a metric should be polled if it is configured to be so.
     *
     * @param include The include configuration element.
     * @return The generated MetricFilter.
     */
    private MetricFilter buildPollerFilter(IncludeConfiguration include) {
        // Without an include list, every attribute of the matched MBeans is polled.
        if (include != null && include.getMetrics() != null) {
            MetricConfigurationMatcher matcher = new MetricConfigurationMatcher(include.getMetrics());
            return new IncludeMetricFilter(matcher);
        }

        //Default filter matches everything
        return BasicMetricFilter.MATCH_ALL;
    }
}
