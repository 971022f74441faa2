/*
 * Records meters, timers and counters around executions of methods that carry the Meter, Timer or
 * Counter annotation, using AspectJ around advice. Each advice reads the annotation and the target
 * class from the join point and asks the shared helper for the matching metric. It then runs the
 * method through proceed and records the outcome in a catch or finally block, so calls that throw
 * are recorded too. The helper is built in the constructor from the registry that
 * MetricRegistrySingleton returns, and setMetricRegistry can replace it.
 */
package com.ixrezo.content.metrics.aspects;

import com.codahale.metrics.MetricRegistry;
import com.ixrezo.content.metrics.aspects.annotations.Counter;
import com.ixrezo.content.metrics.aspects.annotations.Meter;
import com.ixrezo.content.metrics.aspects.annotations.Timer;
import com.ixrezo.content.metrics.aspects.util.MetricRegistryHelper;
import com.ixrezo.content.metrics.aspects.util.MetricRegistrySingleton;
import com.ixrezo.content.metrics.aspects.util.ReflectionUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class MetricsAspect {

    private static final Logger LOG = LoggerFactory.getLogger(MetricsAspect.class);
    /**
     * All three advices fetch their metrics through this helper.
     */
    private MetricRegistryHelper metricRegistry;

    /**
     * Without this call metricRegistry would be null and every advice would fail on its first
     * metric lookup.
     */
    public MetricsAspect() {
        LOG.info("Metrics aspect initialized by AspectJ.");
        setMetricRegistry(MetricRegistrySingleton.getMetricRegistry());
    }

    /**
     * Only supports Meter, Timer, and Counter annotations.
     * Any other annotation in the method pointcut will be ignored by the aspect.
     */
    @Around("execution(* *.*(..)) && @annotation(com.ixrezo.content.metrics.aspects.annotations.Meter)")
    public Object metersAdvice(ProceedingJoinPoint joinPoint) throws Throwable {

        Meter meter = ReflectionUtils.retrieveAnnotationFrom(joinPoint, Meter.class);
        LOG.debug("Meter: " + meter.name());
        // The returned array is read at the helper's SUCCESS, FAILURE and TOTAL indexes, so it
        // needs a slot for each.
        com.codahale.metrics.Meter[] meters = metricRegistry.getOrCreateMeters(meter, ReflectionUtils.retrieveTargetClassFrom(joinPoint));

        try {
            Object proceed = joinPoint.proceed();
            // Marked only after proceed returns normally.
            meters[MetricRegistryHelper.SUCCESS_INDEX].mark();
            return proceed;
        } catch (Throwable t) {
            // The failure meter is marked first, then the original throwable is rethrown so the
            // caller still sees it.
            meters[MetricRegistryHelper.FAILURE_INDEX].mark();
            throw t;
        } finally {
            // Total is marked for every call, so it tracks success plus failure.
            meters[MetricRegistryHelper.TOTAL_INDEX].mark();
        }

    }

    /**
     * Only supports Meter, Timer, and Counter annotations.
     * Any other annotation in the method pointcut will be ignored by the aspect.
     */
    @Around("execution(* *.*(..)) && @annotation(com.ixrezo.content.metrics.aspects.annotations.Timer)")
    public Object timersAdvice(ProceedingJoinPoint joinPoint) throws Throwable {

        Timer timer = ReflectionUtils.retrieveAnnotationFrom(joinPoint, Timer.class);
        LOG.debug("Timer: " + timer.name());
        com.codahale.metrics.Timer metricTimer = metricRegistry.getOrCreateTimer(timer,
                ReflectionUtils.retrieveTargetClassFrom(joinPoint));
        // Timing starts before proceed and stops in finally, so calls that throw are timed as
        // well.
        com.codahale.metrics.Timer.Context time = metricTimer.time();
        try {
            return joinPoint.proceed();
        } finally {
            time.stop();
        }
    }

    /**
     * Only supports Meter, Timer, and Counter annotations.
     * Any other annotation in the method pointcut will be ignored by the aspect.
     */
    @Around("execution(* *.*(..)) && @annotation(com.ixrezo.content.metrics.aspects.annotations.Counter)")
    public Object countersAdvice(ProceedingJoinPoint joinPoint) throws Throwable {

        Counter counter = ReflectionUtils.retrieveAnnotationFrom(joinPoint, Counter.class);
        LOG.debug("Counter: " + counter.name());
        com.codahale.metrics.Counter metricCounter = metricRegistry.getOrCreateCounter(counter,
                ReflectionUtils.retrieveTargetClassFrom(joinPoint));

        try {
            return joinPoint.proceed();
        } finally {
            // The counter changes after the method finishes, whether it returned or threw, and the
            // annotation's operation picks the change.
            switch (counter.operation()) {
                case INCREMENT:
                    metricCounter.inc();
                    break;
                case DECREMENT:
                    metricCounter.dec();
                    break;
                // Example: a count of 5 gives dec(5) and ends at 0; a count of -3 gives inc(3) and
                // also ends at 0.
                case RESET: {
                    // sync in case another thread is trying to change the counter
                    synchronized (metricCounter) {
                        // logical reset, i.e. back to zero
                        if (metricCounter.getCount() > 0)
                            metricCounter.dec(metricCounter.getCount());
                        else
                            metricCounter.inc(-metricCounter.getCount());
                    }
                    break;
                }
                // An unknown operation is only logged; the method's result or exception still
                // passes through unchanged.
                default:
                    LOG.error("Unsupported operation on counter: " + counter.operation());
            }
        }
    }

    /**
     * Wraps the given registry in a new helper, replacing the one built in the constructor.
     */
    public void setMetricRegistry(MetricRegistry metricRegistry) {
        this.metricRegistry = new MetricRegistryHelper(metricRegistry);
    }


}
