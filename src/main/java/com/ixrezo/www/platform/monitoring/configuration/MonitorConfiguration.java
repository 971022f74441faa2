/*
 * JAXB fills publishList from the root element's publish children. The setter stores the list it
 * is given without copying it.
 */
package com.ixrezo.www.platform.monitoring.configuration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a monitor configuration: the JMX MBeans to publish.
 */
@XmlRootElement(name = "monitorConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class MonitorConfiguration {

    /**
     * Each publish element becomes one PublishConfiguration, in document order.
     */
    @XmlElement(name = "publish")
    private List<PublishConfiguration> publishList;

    public List<PublishConfiguration> getPublishList() {
        return publishList;
    }

    public void setPublishList(List<PublishConfiguration> publishList) {
        this.publishList = publishList;
    }
}
