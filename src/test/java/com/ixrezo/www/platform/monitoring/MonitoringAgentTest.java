/*
 * Runs the agent through premain as the JVM would, with its properties file named by a system
 * property. It first checks that a missing file is rejected. It then points the agent at a
 * LocalStatsdServer and waits for prefixed gauge and counter lines to arrive.
 */
package com.ixrezo.www.platform.monitoring;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrezo.www.commons.io.LocalStatsdServer;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitoringAgentTest {

    @Test
    void theAgentStartedFromPremainSendsTheConfiguredMetricsToStatsd(@TempDir Path dir) throws Exception {
        // The file does not exist, so premain must throw instead of starting without settings.
        System.setProperty("monitoring.agent.properties", dir.resolve("missing.properties").toString());
        assertThrows(IllegalArgumentException.class, () -> MonitoringAgent.premain(null));

        try (LocalStatsdServer statsd = new LocalStatsdServer()) {
            Path properties = Files.writeString(dir.resolve("agent.properties"), String.join("\n",
                    "application.name=agent-test",
                    "configuration.urls=classpath:heap-and-started-threads.xml",
                    "statsd.hostname=" + statsd.host(),
                    "statsd.port=" + statsd.port()));
            // The property is reset to the real file before the second premain call, which reads
            // it again.
            System.setProperty("monitoring.agent.properties", properties.toString());

            MonitoringAgent.premain(null);

            // ProcessCpuUsage and ThreadCount are not from the classpath file: they come from the
            // default configuration, which is not disabled here.
            statsd.receiveMatching("agent-test\\.OperatingSystem\\.ProcessCpuUsage:[0-9.]+\\|g");
            statsd.receiveMatching("agent-test\\.Memory\\.HeapMemoryUsage\\.used:[0-9]+\\|g");
            statsd.receiveMatching("agent-test\\.Threading\\.ThreadCount:[0-9]+\\|g");
            String counter = statsd.receiveMatching("agent-test\\.Threading\\.TotalStartedThreadCount:.*");
            // The regex keeps only the signed number between the last colon and "|c", so
            // "...Count:3|c" gives 3.
            long increase = Long.parseLong(counter.replaceAll(".*:(-?[0-9]+)\\|c", "$1"));
            // The counter is sent as the increase since the previous poll, so it is non-negative
            // and smaller than the JVM's running total.
            assertTrue(increase >= 0 && increase < ManagementFactory.getThreadMXBean().getTotalStartedThreadCount(), counter);
        }
    }
}
