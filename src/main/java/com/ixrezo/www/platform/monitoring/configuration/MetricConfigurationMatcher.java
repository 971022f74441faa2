package com.ixrezo.www.platform.monitoring.configuration;

import com.netflix.servo.monitor.MonitorConfig;
import com.netflix.servo.tag.TagList;

import java.util.List;

/**
 * Tells whether a metric polled by servo's JmxMetricPoller is one of the configured metrics.
 */
public class MetricConfigurationMatcher {

    public static final String TYPE_TAG = "Jmx.type";
    public static final String NAME_TAG = "Jmx.name";
    public static final String COMPOSITE_PATH_TAG = "JmxCompositePath";

    private final List<MetricConfiguration> metrics;

    public MetricConfigurationMatcher(List<MetricConfiguration> metrics) {
        this.metrics = metrics;
    }

    /**
     * The poller asks first with the attribute's name alone, then, for a composite value, once per
     * item with its JmxCompositePath tag; a configured composite entry is only checked on the
     * latter.
     */
    public boolean matches(MonitorConfig config) {
        TagList tags = config.getTags();
        for (MetricConfiguration metric : metrics) {
            if (matches(metric.getAttribute(), config.getName())
                    && matches(metric.getType(), tags.getValue(TYPE_TAG))
                    && matches(metric.getName(), tags.getValue(NAME_TAG))
                    && (!tags.containsKey(COMPOSITE_PATH_TAG)
                        || matches(metric.getCompositeEntry(), tags.getValue(COMPOSITE_PATH_TAG)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A part that is not configured matches anything; only counters must name their attribute.
     */
    private static boolean matches(String configured, String actual) {
        return configured == null || configured.equals(actual);
    }
}
