/*
 * Marker for configuration types: placing it on a class imports MetricsMonitoringConfig into the
 * Spring context, and runtime retention lets Spring read it.
 */
package com.ixrezo.content.metrics.aspects;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(MetricsMonitoringConfig.class)
public @interface EnableMonitoringAspects
{
}
