package com.ixrezo.content.metrics.aspects.util;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Utility class that takes a MetricRegistry and provides various ways to initialize metrics
 * that are immediately ready to be used by the registry.
 * A metric is only created in the registry if it is not already registered under the same name.
 */
public class MetricRegistryHelper {

    public static final String SUCCESS_SUFFIX = ".success";
    public static final String FAILURE_SUFFIX = ".failure";
    /**
     * Positions in the array from getOrCreateMeters: the base name first, then its success and
     * failure variants.
     */
    public static final int TOTAL_INDEX = 0;
    public static final int SUCCESS_INDEX = 1;
    public static final int FAILURE_INDEX = 2;
    private static final int METERS_PER_BASE_NAME = 3;

    /**
     * The wrapped MetricRegistry.
     */
    private final MetricRegistry metricRegistry;

    /**
     * The registry is held by reference, so metrics created here are visible to every other holder
     * of it.
     */
    public MetricRegistryHelper(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    /**
     * Builds a complete name for a metric based off the declaring class and a custom metric name.
     */
    public String getMetricName(Class<?> clazz, String metricName){
        // Uses the simple name, e.g. class OrderService and name "save" give "OrderService.save";
        // same-named classes in different packages share metrics.
        return new StringBuilder(clazz.getSimpleName())
                .append(".")
                .append(metricName).toString();
    }

    /**
     * Returns the string representation of the given metric.
     */
    public String getMetricName(Metric metric){
        return metric.toString();
    }

    /**
     * Gets the list of Meters associated with the input @Meter annotation.
     * Some metrics have more than one element associated (like say the number of successes and failures meters).
     */
    public Meter[] getOrCreateMeters(com.ixrezo.content.metrics.aspects.annotations.Meter meter, Class<?> clazz) {
        // Proxy classes are mapped back to the user class so proxied and plain instances resolve
        // to the same name.
        Class<?> unproxifiedClass = ReflectionUtils.unproxifyClass(clazz);
        return getOrCreateMeters(getMetricName(unproxifiedClass, meter.name()));
    }

    /** Gets or creates a Timer based off the input annotation .*/
    public Timer getOrCreateTimer(com.ixrezo.content.metrics.aspects.annotations.Timer timer, Class<?> clazz) {
        Class<?> unproxifiedClass = ReflectionUtils.unproxifyClass(clazz);
        return getOrCreateTimer(getMetricName(unproxifiedClass, timer.name()));
    }

    /** Gets or creates a Counter based off the input annotation. */
    public Counter getOrCreateCounter(com.ixrezo.content.metrics.aspects.annotations.Counter counter, Class<?> clazz) {
        Class<?> unproxifiedClass = ReflectionUtils.unproxifyClass(clazz);
        return getOrCreateCounter(getMetricName(unproxifiedClass, counter.name()));
    }

    /** Gets or creates a series of Meters (total, successes, failures) based off the input base name. */
    public Meter[] getOrCreateMeters(String meterBaseName) {
        // For base "A.b" the three meters are "A.b", "A.b.success" and "A.b.failure".
        Meter[] result = new Meter[METERS_PER_BASE_NAME];
        result[TOTAL_INDEX] = getOrCreateMeter(meterBaseName);
        result[SUCCESS_INDEX] = getOrCreateMeter(meterBaseName + SUCCESS_SUFFIX);
        result[FAILURE_INDEX] = getOrCreateMeter(meterBaseName + FAILURE_SUFFIX);
        return result;
    }

    /** Gets or creates a Meter based off the input string. */
    public Meter getOrCreateMeter(String meterName) {
        // The registry call is only made when the name is absent; the result is always read back
        // from the registry map.
        if (!metricRegistry.getMeters().containsKey(meterName)) {
            metricRegistry.meter(meterName);
        }
        return metricRegistry.getMeters().get(meterName);
    }

    /** Gets or creates a Timer based off the input string. */
    public Timer getOrCreateTimer(String timerName) {
        if (!metricRegistry.getTimers().containsKey(timerName)) {
            metricRegistry.timer(timerName);
        }
        return metricRegistry.getTimers().get(timerName);
    }

    /** Gets or creates a Counter based off the input string. */
    public Counter getOrCreateCounter(String counterName) {
        if (!metricRegistry.getCounters().containsKey(counterName)) {
            metricRegistry.counter(counterName);
        }
        return metricRegistry.getCounters().get(counterName);
    }


    /**
     * Scans the input class for method annotation elements.
     * @param clazz Class object to scan.
     * @return A string map of the metrics discovered. The map keys are user defined metric names.
     *         Values are pointers to the metrics that can be now found in the MetricRegistry.
     */
    public Map<String, Metric[]>scanClassAndDiscoverMetrics(Class<?> clazz){
        Class<?> unproxifiedClass = ReflectionUtils.unproxifyClass(clazz);
        // Insertion order keeps meters, then timers, then counters. Keys are the bare annotation
        // names, so a later annotation with the same name replaces the earlier entry in the
        // returned map.
        Map<String, Metric[]> metrics = Maps.newLinkedHashMap();

        List<com.ixrezo.content.metrics.aspects.annotations.Meter> meters = ReflectionUtils.scanClassMethodsForAnnotation(unproxifiedClass, com.ixrezo.content.metrics.aspects.annotations.Meter.class);
        for(com.ixrezo.content.metrics.aspects.annotations.Meter meter : meters){
            // Each meter annotation yields an array of three; timers and counters yield a
            // single-element array.
            metrics.put(meter.name(), getOrCreateMeters(meter, unproxifiedClass));
        }

        List<com.ixrezo.content.metrics.aspects.annotations.Timer> timers = ReflectionUtils.scanClassMethodsForAnnotation(unproxifiedClass, com.ixrezo.content.metrics.aspects.annotations.Timer.class);
        for(com.ixrezo.content.metrics.aspects.annotations.Timer timer : timers){
            metrics.put(timer.name(), new Metric[]{getOrCreateTimer(timer, unproxifiedClass)});
        }

        List<com.ixrezo.content.metrics.aspects.annotations.Counter> counters = ReflectionUtils.scanClassMethodsForAnnotation(unproxifiedClass, com.ixrezo.content.metrics.aspects.annotations.Counter.class);
        for(com.ixrezo.content.metrics.aspects.annotations.Counter counter : counters){
            metrics.put(counter.name(), new Metric[]{getOrCreateCounter(counter, unproxifiedClass)});
        }

        return metrics;
    }


}
