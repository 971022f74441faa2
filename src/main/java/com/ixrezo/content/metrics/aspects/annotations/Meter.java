package com.ixrezo.content.metrics.aspects.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Spring enabled annotation that suggest to collect Meter metrics (rate of invocation) on the method being called.
 * Element <code>name()</code> represents a custom UNIQUE name to assign to the metric being created.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Meter {

    /**
     * Custom unique name of the metric being created.
     */
    String name();

}
