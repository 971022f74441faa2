package com.ixrezo.www.platform.monitoring.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One polled JMX ObjectName (which may be a pattern), its polling delay and unit, and optionally
 * the metrics to include; without an include every attribute is polled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PublishConfiguration {

    @XmlAttribute(required = true)
    private String name;

    @XmlAttribute(required = true)
    private int delay;

    /**
     * A TimeUnit name, in any case.
     */
    @XmlAttribute(required = true)
    private String unit;

    private IncludeConfiguration include;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public IncludeConfiguration getInclude() {
        return include;
    }

    public void setInclude(IncludeConfiguration include) {
        this.include = include;
    }
}
