package com.ixrezo.www.platform.monitoring.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The metrics of a publish entry that are polled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IncludeConfiguration {

    /**
     * Empty, not null, for an include with no metric: it polls nothing.
     */
    @XmlElement(name = "metric")
    private List<MetricConfiguration> metrics = new ArrayList<MetricConfiguration>();

    public List<MetricConfiguration> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<MetricConfiguration> metrics) {
        this.metrics = metrics;
    }
}
