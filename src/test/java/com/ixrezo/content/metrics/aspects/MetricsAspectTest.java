/*
 * Starts a Spring context with EnableMonitoringAspects and one MeteredService bean, calls its
 * annotated methods and reads the shared MetricRegistry to see what was recorded. Metric names are
 * the simple class name, a dot and the annotation's name; a Meter also gets .success and .failure
 * meters, and metrics also appear as MBeans. The second test checks that the right overload's
 * annotation is used, including for a null argument, and that a call whose argument fits two
 * overloads fails with a NoSuchMethodException cause.
 */
package com.ixrezo.content.metrics.aspects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.ixrezo.content.metrics.aspects.annotations.Counter;
import com.ixrezo.content.metrics.aspects.annotations.Meter;
import com.ixrezo.content.metrics.aspects.annotations.Timer;
import com.ixrezo.content.metrics.aspects.util.ReflectionUtils;
import com.ixrezo.www.platform.monitoring.MonitoringAgent;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class MetricsAspectTest {

    @Configuration
    @EnableMonitoringAspects
    static class TestConfig {
        @Bean
        public MeteredService meteredService() {
            return new MeteredService();
        }
    }

    /**
     * Public and static, so MetricsMonitoringConfigTest can fetch the bean by this class.
     */
    public static class MeteredService {
        @Meter(name = "save")
        public String save(boolean fail) {
            if (fail) {
                throw new IllegalStateException("save failed");
            }
            return "saved";
        }

        @Timer(name = "load")
        public void load() {
        }

        @Counter(name = "jobs")
        public void start() {
        }

        /**
         * The three counter methods share the name jobs, so increment, decrement and reset all act
         * on one counter.
         */
        @Counter(name = "jobs", operation = Counter.Operation.DECREMENT)
        public void finish() {
        }

        @Counter(name = "jobs", operation = Counter.Operation.RESET)
        public void clear() {
        }

        @Meter(name = "byId")
        public void find(int id) {
        }

        @Meter(name = "byName")
        public void find(String name) {
        }

        @Meter(name = "byType")
        public void find(Class<?> type, int limit) {
        }

        @Meter(name = "anything")
        public void describe(Object value) {
        }

        @Meter(name = "text")
        public void describe(CharSequence value) {
        }
    }

    @Test
    void annotatedMethodsAreMeasuredInTheSharedRegistry() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TestConfig.class)) {
            MetricRegistry registry = context.getBean(MetricRegistry.class);
            // This context holds no MonitoringAgent bean.
            assertTrue(context.getBeansOfType(MonitoringAgent.class).isEmpty());
            // These metrics exist as soon as the context starts, before any call: save's three
            // meters, load's timer and the jobs counter.
            assertTrue(registry.getNames().containsAll(Set.of("MeteredService.save", "MeteredService.save.success",
                    "MeteredService.save.failure", "MeteredService.load", "MeteredService.jobs")));

            MeteredService service = context.getBean(MeteredService.class);
            assertEquals("saved", service.save(false));
            // The method's own exception, message included, reaches the caller unchanged, and the
            // call is still counted as a failure.
            IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> service.save(true));
            assertEquals("save failed", thrown.getMessage());
            service.load();
            service.start();
            service.start();
            service.start();
            service.finish();

            // save ran twice, once succeeding and once failing, so the overall meter shows 2 and
            // each outcome shows 1.
            assertEquals(2, registry.meter("MeteredService.save").getCount());
            assertEquals(1, registry.meter("MeteredService.save.success").getCount());
            assertEquals(1, registry.meter("MeteredService.save.failure").getCount());
            assertEquals(1, registry.timer("MeteredService.load").getCount());
            // Three increments less one decrement leave 2; clear then sets the counter to 0 rather
            // than decrementing it.
            assertEquals(2, registry.counter("MeteredService.jobs").getCount());
            service.clear();
            assertEquals(0, registry.counter("MeteredService.jobs").getCount());
            // Each registry metric is also registered as an MBean named metrics:name= followed by
            // the metric's name.
            assertTrue(ManagementFactory.getPlatformMBeanServer()
                    .isRegistered(new ObjectName("metrics:name=MeteredService.save.failure")));
        }
    }

    @Test
    void theAnnotatedMethodIsFoundAmongOverloads() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(TestConfig.class)) {
            MetricRegistry registry = context.getBean(MetricRegistry.class);
            MeteredService service = context.getBean(MeteredService.class);

            service.find(7);
            service.find("name");
            // A null cast to String still selects find(String), so byName counts both this call
            // and the previous one.
            service.find((String) null);
            service.find(String.class, 10);
            assertEquals(1, registry.meter("MeteredService.byId").getCount());
            assertEquals(2, registry.meter("MeteredService.byName").getCount());
            assertEquals(1, registry.meter("MeteredService.byType").getCount());

            // "text" fits both describe(Object) and describe(CharSequence), so the call fails with
            // a RuntimeException whose cause is NoSuchMethodException.
            RuntimeException ambiguous = assertThrows(RuntimeException.class, () -> service.describe("text"));
            assertInstanceOf(NoSuchMethodException.class, ambiguous.getCause());

            // Spring subclasses configuration classes under generated names containing $$;
            // unproxifyClass maps such a subclass back to TestConfig.
            Class<?> proxied = context.getBean(TestConfig.class).getClass();
            assertTrue(proxied.getName().contains("$$"));
            assertSame(TestConfig.class, ReflectionUtils.unproxifyClass(proxied));
        }
    }
}
