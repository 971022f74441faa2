package com.ixrezo.www.platform.monitoring.configuration;

import com.netflix.servo.monitor.MonitorConfig;
import com.netflix.servo.publish.MetricFilter;

/**
 * Poller filter that lets through only the metrics of a publish entry's include list.
 */
public class IncludeMetricFilter implements MetricFilter {

    private final MetricConfigurationMatcher matcher;

    public IncludeMetricFilter(MetricConfigurationMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public boolean matches(MonitorConfig config) {
        return matcher.matches(config);
    }
}
