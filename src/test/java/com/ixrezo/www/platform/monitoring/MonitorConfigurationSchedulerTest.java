/*
 * Checks that MonitorConfigurationScheduler polls only the metrics a configuration names and hands
 * each batch to its observer. A recording observer pushes every batch into a queue, and the test
 * waits for the first batch on a single-thread executor that it shuts down at the end.
 */
package com.ixrezo.www.platform.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.netflix.servo.Metric;
import com.netflix.servo.publish.BaseMetricObserver;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MonitorConfigurationSchedulerTest {

    @Test
    void pollsOnlyTheConfiguredMetrics() throws Exception {
        BlockingQueue<List<Metric>> updates = new LinkedBlockingQueue<>();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            // updateImpl receives the batch from each poll, and the queue lets the test thread
            // wait for it.
            new MonitorConfigurationScheduler(executor, new BaseMetricObserver("recording") {
                @Override
                public void updateImpl(List<Metric> metrics) {
                    updates.add(metrics);
                }
            }).schedule(new MonitorConfigurationLoader().load("classpath:heap-and-started-threads.xml"));

            // poll returns null after ten seconds without a batch, and the stream call below then
            // fails the test.
            List<Metric> metrics = updates.poll(10, TimeUnit.SECONDS);
            // Each metric becomes name/compositePath/type. A missing tag is concatenated as the
            // text "null", which the counter's expected key relies on.
            Set<String> polled = metrics.stream().map(metric -> metric.getConfig().getName() + "/"
                    + metric.getConfig().getTags().getValue("JmxCompositePath") + "/"
                    + metric.getConfig().getTags().getValue("type")).collect(Collectors.toSet());
            // Set equality also fails if any unconfigured metric was polled.
            assertEquals(Set.of("HeapMemoryUsage/used/GAUGE", "TotalStartedThreadCount/null/COUNTER"), polled);
        } finally {
            // shutdownNow cancels the repeating poll task so it does not outlive the test.
            executor.shutdownNow();
        }
    }
}
