package com.ixrezo.content.metrics.aspects.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Spring enabled annotation that suggest to collect a Counter metric on the method being invoked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Counter {

    /**
     * Custom unique name of the metric being created.
     */
    String name();

    /**
     * Operation to perform on the Counter
     */
    Operation operation() default Operation.INCREMENT;


    // Registration ignores this value; the same counter is created whichever operation is chosen.
    public enum Operation{
        INCREMENT,
        DECREMENT,
        RESET
    }

}
