/*
 * Holds one MetricRegistry, created when the class is initialized, and returns that same instance
 * to every caller of getMetricRegistry.
 */
package com.ixrezo.content.metrics.aspects.util;

import com.codahale.metrics.MetricRegistry;

public final class MetricRegistrySingleton {

    private static final MetricRegistry INSTANCE = new MetricRegistry();
    /**
     * The private constructor keeps instances from being created, so access goes through the
     * static getter.
     */
    private MetricRegistrySingleton() {}

    /** Gets the unique MetricRegistry instance.
     */
    public static MetricRegistry getMetricRegistry() {
        return INSTANCE;
    }


}
