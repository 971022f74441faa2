package com.ixrezo.www.platform.monitoring.configuration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The metrics of a publish entry that are polled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IncludeConfiguration {

    @XmlElement(name = "metric")
    private List<MetricConfiguration> metrics;

    public List<MetricConfiguration> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<MetricConfiguration> metrics) {
        this.metrics = metrics;
    }
}
