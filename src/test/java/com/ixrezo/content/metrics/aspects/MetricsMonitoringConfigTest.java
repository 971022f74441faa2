/*
 * Points statsd at a LocalStatsdServer and the metrics configuration at all-metrics.xml through
 * system properties, then starts the aspect test's context and calls the timed load method once.
 */
package com.ixrezo.content.metrics.aspects;

import com.ixrezo.www.commons.io.LocalStatsdServer;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MetricsMonitoringConfigTest {

    @Test
    void theAgentThatTheContextStartsSendsTheRegistrysMetrics() throws Exception {
        try (LocalStatsdServer statsd = new LocalStatsdServer()) {
            System.setProperty("statsd.hostname", statsd.host());
            System.setProperty("statsd.port", String.valueOf(statsd.port()));
            System.setProperty("metrics.config.url", "classpath:all-metrics.xml");
            System.setProperty("metrics.application.name", "aspects-test");

            try (AnnotationConfigApplicationContext context =
                         new AnnotationConfigApplicationContext(MetricsAspectTest.TestConfig.class)) {
                context.getBean(MetricsAspectTest.MeteredService.class).load();

                // Waits for a gauge line, in the form name:value|g, carrying the load timer's
                // Count of 1 under the aspects-test prefix.
                statsd.receiveMatching("aspects-test\\.MeteredService\\.load\\.Count:1\\|g");
            }
        }
    }
}
