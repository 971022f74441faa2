/*
 * Tests the JMXToMonitorConfiguration tool against this JVM's own platform MBean server, exported
 * over an RMI connector on a free local port. The tool's printed output is captured, written to a
 * file and loaded back, which proves it is a valid configuration holding the heap-used metric. A
 * run without a port must print the usage text.
 */
package com.ixrezo.www.platform.monitoring.tool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrezo.www.platform.monitoring.MonitorConfigurationLoader;
import com.ixrezo.www.platform.monitoring.configuration.MonitorConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JMXToMonitorConfigurationTest {

    /**
     * Swaps System.out for a buffer and restores it in finally even if main throws, then decodes
     * the captured bytes as UTF-8.
     */
    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            JMXToMonitorConfiguration.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    @Test
    void printsAConfigurationOfTheRemoteJvmsMBeans(@TempDir Path dir) throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once releases it for the
        // registry.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The registry must listen on the port named in the JNDI part of the service URL, or the
        // tool cannot look up "jmxrmi".
        LocateRegistry.createRegistry(port);
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"), null,
                ManagementFactory.getPlatformMBeanServer());
        server.start();
        try {
            // The output goes to a file because the loader takes a URL and not a string.
            Path printed = Files.writeString(dir.resolve("printed.xml"), run("localhost", String.valueOf(port)));

            MonitorConfiguration config = new MonitorConfigurationLoader().load(printed.toUri().toString());
            assertTrue(config.getPublishList().stream().anyMatch(publish -> publish.getName().equals("java.lang:type=Memory")
                    && publish.getInclude().getMetrics().stream().anyMatch(metric ->
                    "HeapMemoryUsage".equals(metric.getAttribute()) && "used".equals(metric.getCompositeEntry()))));
        } finally {
            server.stop();
        }
        // One argument alone makes the tool print usage starting with its class name.
        assertTrue(run("localhost").startsWith("Usage: " + JMXToMonitorConfiguration.class.getName()));
    }
}
