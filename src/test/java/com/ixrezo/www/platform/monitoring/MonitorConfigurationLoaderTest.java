/*
 * Tests MonitorConfigurationLoader on three sources (a classpath resource, a file URL in a
 * temporary directory, and the built-in defaults) and on inputs it must refuse with
 * IllegalArgumentException. The file variants are made by filling one XML template, so each case
 * differs from a valid document in one spot only.
 */
package com.ixrezo.www.platform.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixrezo.www.platform.monitoring.configuration.MetricConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.MonitorConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.PublishConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitorConfigurationLoaderTest {

    /**
     * Two placeholders: the publish delay, and the raw attribute text of its single metric
     * element.
     */
    private static final String DOCUMENT = "<monitorConfiguration xmlns=\"http://www.ixrezo.com/platform/monitoring/configuration\">"
            + "<publish name=\"java.lang:type=Memory\" delay=\"%s\" unit=\"SECONDS\"><include><metric %s/></include></publish>"
            + "</monitorConfiguration>";

    private final MonitorConfigurationLoader loader = new MonitorConfigurationLoader();

    @TempDir
    Path dir;

    /**
     * The file name joins the delay and the metric's hash, so variants written in one test get
     * separate files. For example delay "5" gives "config5" followed by the hash and ".xml". The
     * returned file URI string is what load accepts.
     */
    private String file(String delay, String metric) throws Exception {
        return Files.writeString(dir.resolve("config" + delay + metric.hashCode() + ".xml"),
                String.format(DOCUMENT, delay, metric)).toUri().toString();
    }

    private static List<String> publishNames(MonitorConfiguration config) {
        return config.getPublishList().stream().map(PublishConfiguration::getName).collect(Collectors.toList());
    }

    @Test
    void loadsFromTheClasspathAFileUrlAndTheDefaults() throws Exception {
        PublishConfiguration publish = loader.load("classpath:heap-and-started-threads.xml").getPublishList().get(0);
        // The name, delay and unit are checked together as one list, so any mismatch shows all
        // three.
        assertEquals(List.of("java.lang:*", 1, "seconds"), List.of(publish.getName(), publish.getDelay(), publish.getUnit()));
        MetricConfiguration counter = publish.getInclude().getMetrics().get(1);
        assertEquals(List.of("Threading", "TotalStartedThreadCount", true),
                List.of(counter.getType(), counter.getAttribute(), counter.getIsCounter()));

        // This metric sets no isCounter attribute, and the test expects it to read as false.
        MetricConfiguration used = loader.load(file("5", "attribute=\"HeapMemoryUsage\" compositeEntry=\"used\""))
                .getPublishList().get(0).getInclude().getMetrics().get(0);
        assertEquals(List.of("HeapMemoryUsage", "used", false),
                List.of(used.getAttribute(), used.getCompositeEntry(), used.getIsCounter()));

        // The defaults must hold exactly these three publish names, in this order.
        assertEquals(List.of("com.ixrezo.www.platform.monitoring.jmx:type=OperatingSystem", "java.lang:type=Memory",
                "java.lang:type=Threading"), publishNames(loader.loadDefaultConfiguration()));
    }

    @Test
    void rejectsWhatItCannotLoad() throws Exception {
        // Each variant breaks one rule: a counter with no attribute, a zero delay, and an
        // attribute the schema does not know.
        String counterWithoutAttribute = file("5", "type=\"Memory\" isCounter=\"true\"");
        String zeroDelay = file("0", "attribute=\"HeapMemoryUsage\"");
        String unknownAttribute = file("5", "attribute=\"HeapMemoryUsage\" unknown=\"x\"");

        assertThrows(IllegalArgumentException.class, () -> loader.load(counterWithoutAttribute));
        assertThrows(IllegalArgumentException.class, () -> loader.load(zeroDelay));
        assertThrows(IllegalArgumentException.class, () -> loader.load(unknownAttribute));
        // A missing classpath resource is reported with the same exception type as invalid
        // content.
        assertThrows(IllegalArgumentException.class, () -> loader.load("classpath:no/such/configuration.xml"));
    }
}
