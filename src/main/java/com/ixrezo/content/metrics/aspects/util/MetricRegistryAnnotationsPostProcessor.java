package com.ixrezo.content.metrics.aspects.util;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * Custom Spring <code>BeanPostProcessor</code>.
 * Standard Spring Beans lifecycle interface that allows to intercept beans instantiations.
 * This particular implementation takes a pointer to a MetricRegistry and, for each bean,
 * registers in it the metrics declared through method annotations.
 */
@Component
public class MetricRegistryAnnotationsPostProcessor implements BeanPostProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(MetricRegistryAnnotationsPostProcessor.class);

    private final MetricRegistryHelper metricRegistry;

    @Autowired
    public MetricRegistryAnnotationsPostProcessor(MetricRegistry metricRegistry) {
        // Every lookup goes through the helper, so metrics already registered under a name are
        // reused rather than replaced.
        this.metricRegistry = new MetricRegistryHelper(metricRegistry);
    }






    /** {@inheritDoc} */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        LOG.debug("Inspecting bean {} for annotations", beanName);
        //From each bean we collect all the metrics used and register them in the metric registry
        Map<String, Metric[]> discoveredMetrics = metricRegistry.scanClassAndDiscoverMetrics(bean.getClass());
        // Registration already happened inside the scan; this loop only logs each metric, up to
        // three per name for meters.
        for(String metricName : discoveredMetrics.keySet()){
            Metric[] metrics = discoveredMetrics.get(metricName);
            for(Metric metric : metrics){
                LOG.debug("Registering: {} => {}", metricName, metric.getClass().getSimpleName());
            }
        }
        // The bean is returned unchanged, so its metrics exist before its init callbacks run and
        // no wrapper is introduced here.
        return bean;
    }



    /** {@inheritDoc} */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        return bean;
    }
}
