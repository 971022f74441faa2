/*
 * Tests how MonitoringAgentConfiguration reads the agent's properties: the application name with
 * the process id appended, the comma-separated configuration URLs, falling back to the default
 * configuration, and the required statsd port. Passing the properties as a map lets the test
 * remove keys between cases.
 */
package com.ixrezo.www.platform.monitoring.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixrezo.www.platform.monitoring.MonitorConfigurationLoader;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MonitoringAgentConfigurationTest {

    private final MonitorConfigurationLoader loader = new MonitorConfigurationLoader();

    @Test
    void readsTheAgentsProperties() {
        // The map must be mutable for the removals below. The URL value has padding and a trailing
        // comma, and the single loaded configuration shows blanks are trimmed and empty entries
        // dropped.
        Map<String, String> properties = new HashMap<>(Map.of("application.name", "app",
                "application.append.process.id", "true", "configuration.disable.default", "true",
                "configuration.urls", " classpath:heap-and-started-threads.xml , ",
                "statsd.hostname", "localhost", "statsd.port", "8125"));
        MonitoringAgentConfiguration config = new MonitoringAgentConfiguration(properties, loader);

        // With application.append.process.id set to true, the name becomes "app." plus this
        // process's pid.
        assertEquals("app." + ProcessHandle.current().pid(), config.getApplicationName());
        MonitorConfiguration[] loaded = config.loadConfigurations();
        assertEquals(1, loaded.length);
        assertEquals("java.lang:*", loaded[0].getPublishList().get(0).getName());

        properties.remove("configuration.disable.default");
        properties.remove("configuration.urls");
        // With no URLs and the default not disabled, the first configuration is the default one,
        // with its three publish entries.
        assertEquals(3, new MonitoringAgentConfiguration(properties, loader).loadConfigurations()[0].getPublishList().size());

        properties.remove("statsd.port");
        // Validation happens in the constructor, so a missing port fails before any configuration
        // is loaded.
        assertThrows(IllegalArgumentException.class, () -> new MonitoringAgentConfiguration(properties, loader));
    }
}
