/*
 * updateImpl receives each batch of polled servo metrics and skips values that are not numbers or
 * not finite. It builds a dotted name from the application name and the metric's JMX tags, then
 * sends counters through incrementCount and any other number through gauge. The only state is
 * lastCounterValues, keyed by that dotted name, which holds each counter's last reading so the
 * next poll can send the difference.
 */
package com.ixrezo.www.platform.monitoring;

import com.ixrezo.www.commons.statsd.StatsdClient;
import com.ixrezo.www.platform.monitoring.configuration.MetricConfigurationMatcher;
import com.google.common.base.Joiner;
import com.netflix.servo.Metric;
import com.netflix.servo.annotations.DataSourceType;
import com.netflix.servo.publish.BaseMetricObserver;
import com.netflix.servo.tag.TagList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends polled JMX metrics to statsd, named
 * application.[Jmx.type.][Jmx.name.]attribute[.JmxCompositePath]. Counters go out as the increase
 * since their previous poll, everything else as gauges.
 */
public class StatsdMetricObserver extends BaseMetricObserver {

    private final String applicationName;
    private final StatsdClient statsdClient;
    private final Map<String, Long> lastCounterValues = new ConcurrentHashMap<String, Long>();

    public StatsdMetricObserver(String applicationName, StatsdClient statsdClient) {
        super("statsd-" + applicationName);
        this.applicationName = applicationName;
        this.statsdClient = statsdClient;
    }

    @Override
    public void updateImpl(List<Metric> metrics) {
        for (Metric metric : metrics) {
            // NaN and infinity have no statsd form either.
            if (!metric.hasNumberValue() || !Double.isFinite(metric.getNumberValue().doubleValue())) {
                continue;
            }
            String name = statsdName(metric);
            Number value = metric.getNumberValue();
            // A metric counts as a counter only when its DataSourceType tag holds COUNTER's value;
            // an untagged metric is sent as a gauge.
            if (DataSourceType.COUNTER.getValue().equals(metric.getConfig().getTags().getValue(DataSourceType.KEY))) {
                // The first poll only takes the starting value.
                Long last = lastCounterValues.put(name, value.longValue());
                if (last != null) {
                    // Readings of 100 and then 130 send 30; a drop from 130 to 120 sends -10. The
                    // long difference is cast to int.
                    statsdClient.incrementCount(name, (int) (value.longValue() - last));
                }
            } else if (value instanceof Double || value instanceof Float) {
                statsdClient.gauge(name, value.doubleValue());
            } else {
                statsdClient.gauge(name, value.longValue());
            }
        }
    }

    private String statsdName(Metric metric) {
        TagList tags = metric.getConfig().getTags();
        // skipNulls drops absent tags: for application app, type Memory, no name tag, attribute
        // HeapMemoryUsage and composite path used, the name is app.Memory.HeapMemoryUsage.used.
        return Joiner.on('.').skipNulls().join(applicationName, tags.getValue(MetricConfigurationMatcher.TYPE_TAG),
                tags.getValue(MetricConfigurationMatcher.NAME_TAG),
                metric.getConfig().getName(), tags.getValue(MetricConfigurationMatcher.COMPOSITE_PATH_TAG));
    }
}
