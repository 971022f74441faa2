package com.ixrezo.www.platform.monitoring.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One polled attribute. The type and name, where set, must equal the MBean's "type" and "name" key
 * properties; the composite entry, where set, selects one item of a composite value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MetricConfiguration {

    @XmlAttribute
    private String attribute;

    @XmlAttribute
    private String type;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String compositeEntry;

    /**
     * A counter is published as its increase between polls rather than as its value.
     */
    @XmlAttribute
    private Boolean isCounter;

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompositeEntry() {
        return compositeEntry;
    }

    public void setCompositeEntry(String compositeEntry) {
        this.compositeEntry = compositeEntry;
    }

    public boolean getIsCounter() {
        return Boolean.TRUE.equals(isCounter);
    }
}
