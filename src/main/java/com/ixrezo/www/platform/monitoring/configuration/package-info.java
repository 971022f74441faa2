/**
 * JAXB bindings of the monitor configuration XML, in the namespace of monitor.configuration.xsd.
 */
@XmlSchema(namespace = "http://www.ixrezo.com/platform/monitoring/configuration",
        elementFormDefault = XmlNsForm.QUALIFIED)
package com.ixrezo.www.platform.monitoring.configuration;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
