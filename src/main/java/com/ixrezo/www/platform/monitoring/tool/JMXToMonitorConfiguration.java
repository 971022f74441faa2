/*
 * Connects to a remote JVM over JMX RMI, reads the attributes of every MBean in every domain, and
 * prints a formatted XML monitor configuration with one publish entry per MBean. main checks the
 * arguments and calls run, which opens the connector and fills the publishes map while connected.
 * The connector is closed in a finally block, and only then is the map marshalled, so printing
 * never needs the connection. Each publish entry holds one metric per plain attribute, or one per
 * item of a composite attribute.
 */
package com.ixrezo.www.platform.monitoring.tool;

import com.ixrezo.www.platform.monitoring.configuration.IncludeConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.MetricConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.MonitorConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.PublishConfiguration;

import java.io.IOException;
import java.io.NotSerializableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * The JMX to Monitor Configuration application connects to an application and examines the MBeans present in the
 * application. Each MBean is examined for attributes and added to the list of publish configurations, which are
 * printed out so that a developer can copy/paste the configurations.
 * <p>
 * This should help build up the publish configurations without having to memorize the mbeans present in an
 * application.
 * <p>
 * In order for this to work successfully, the target application needs to enable <em>remote jmx</em>. This can be
 * accomplished with the following system properties.
 * 
 * <pre>
 *   -Dcom.sun.management.jmxremote.port=1234
 *   -Dcom.sun.management.jmxremote.authenticate=false
 *   -Dcom.sun.management.jmxremote.ssl=false
 * </pre>
 * 
 * 
 */
public class JMXToMonitorConfiguration {
    private final String jmxHost;

    private final int jmxPort;

    /**
     * Keyed by the ObjectName string, so the printed list comes out sorted by name and each name
     * gets a single entry. getPublishConfiguration is the only code that adds to it.
     */
    private final Map<String, PublishConfiguration> publishes = new TreeMap<String, PublishConfiguration>();

    public static void main(String[] args) throws Exception {
        // Any argument count other than two only prints usage. A non-numeric port makes
        // Integer.valueOf throw NumberFormatException out of main.
        if (args.length == 2) {
            String host = args[0];
            int port = Integer.valueOf(args[1]);
            new JMXToMonitorConfiguration(host, port).run();
        } else {
            logInfo("Usage: " + JMXToMonitorConfiguration.class.getName() + " <host> <port>");
            logInfo("To enable remote JMX, add this system property: ");
            logInfo("-Dcom.sun.management.jmxremote.port=1234 -Dcom.sun.management.jmxremote.authenticate=false -Dcom.sun.management.jmxremote.ssl=false");
        }
    }

    private static void logInfo(String message) {
        System.out.println(message);
    }

    private static void logError(String message, Throwable t) {
        System.err.println(message);
        t.printStackTrace();
    }

    public JMXToMonitorConfiguration(String jmxHost, int jmxPort) {
        this.jmxHost = jmxHost;
        this.jmxPort = jmxPort;
    }

    public void run() throws Exception {
        final String url = "service:jmx:rmi:///jndi/rmi://" + jmxHost + ":" + jmxPort + "/jmxrmi";
        final JMXServiceURL serviceUrl = new JMXServiceURL(url);
        final JMXConnector jmxConnector = JMXConnectorFactory.connect(serviceUrl, null);
        try {
            buildPublishEntriesFromMBeans(jmxConnector.getMBeanServerConnection());
        } finally {
            jmxConnector.close();
        }
        // Runs after close because it reads only the local publishes map.
        printPublishConfigurations();
    }

    private void buildPublishEntriesFromMBeans(final MBeanServerConnection mbeanConn) throws Exception {
        for (String domain : mbeanConn.getDomains()) {
            // The pattern domain:* matches every MBean in the domain, and the null query
            // expression applies no further filter.
            final Set<ObjectInstance> mbeans = mbeanConn.queryMBeans(new ObjectName(domain + ":*"), null);
            for (ObjectInstance mbean : mbeans) {
                final ObjectName objectName = mbean.getObjectName();
                final MBeanInfo info = mbeanConn.getMBeanInfo(objectName);
                final List<String> attributeNames = new ArrayList<String>();
                for (MBeanAttributeInfo attrInfo : info.getAttributes()) {
                    attributeNames.add(attrInfo.getName());
                }
                // All names are requested in one call. getAttributes can return fewer attributes
                // than were requested, so metrics are built only from the attributes that actually
                // come back.
                String[] attributeNamesArray = attributeNames.toArray(new String[attributeNames.size()]);
                // The publish entry is created only after getAttributes succeeds, so an MBean
                // whose read fails leaves no entry. NotSerializableException is a subclass of
                // IOException, so its catch must come first to get its own message.
                try {
                    final AttributeList attributes = mbeanConn.getAttributes(objectName, attributeNamesArray);
                    final PublishConfiguration publish = getPublishConfiguration(objectName.toString());
                    for (Attribute attr : attributes.asList()) {
                        addMetrics(publish.getInclude().getMetrics(), objectName, attr);
                    }
                } catch (NotSerializableException e) {
                    logError("MBean has attributes that can not be serialized over remote connection: " + objectName, e);
                } catch (IOException ioException) {
                    logError(String.format("An I/O exception have occurred while extracting mbean attributes for [ %s ]", objectName), ioException);                                
                }
            }
        }
    }

    /**
     * Creates the entry on first use, with a 30 SECONDS delay and an empty, mutable metrics list.
     * Later calls with the same name return the same object, so metrics added by the caller
     * accumulate in the stored entry.
     */
    private PublishConfiguration getPublishConfiguration(String objectName) {
        PublishConfiguration pc = publishes.get(objectName);
        if (pc == null) {
            pc = new PublishConfiguration();
            pc.setName(objectName);
            pc.setDelay(30);
            pc.setUnit("SECONDS");
            final IncludeConfiguration include = new IncludeConfiguration();
            include.setMetrics(new ArrayList<MetricConfiguration>());
            pc.setInclude(include);
            publishes.put(objectName, pc);
        }
        return pc;
    }

    private void addMetrics(List<MetricConfiguration> metrics, ObjectName objectName, Attribute attr) {
        final String name = attr.getName();
        final Object value = attr.getValue();
        // type and name come from the ObjectName key properties and are null when a key is absent.
        // For example, java.lang:type=Memory gives type Memory and name null.
        if (value instanceof CompositeData) {
            addCompositeMetric(metrics, objectName, name, (CompositeData) value);
        } else {
            final MetricConfiguration mc = new MetricConfiguration();
            mc.setAttribute(name);
            mc.setType(objectName.getKeyProperty("type"));
            mc.setName(objectName.getKeyProperty("name"));
            metrics.add(mc);
        }
    }

    private void addCompositeMetric(List<MetricConfiguration> metrics, ObjectName objectName, final String name, final CompositeData value) {
        // Each item key of the composite type becomes its own metric, with the key as
        // compositeEntry. For example, a composite with keys committed, init, max and used yields
        // four metrics for one attribute.
        for (String itemName : value.getCompositeType().keySet()) {
            final MetricConfiguration mc = new MetricConfiguration();
            mc.setAttribute(name);
            mc.setType(objectName.getKeyProperty("type"));
            mc.setName(objectName.getKeyProperty("name"));
            mc.setCompositeEntry(itemName);
            metrics.add(mc);
            final Object itemValue = value.get(itemName);
            // The recursion keeps the outer attribute name, so items of a nested composite are
            // recorded under that attribute with only their own item name as compositeEntry.
            if (itemValue instanceof CompositeData) {
                addCompositeMetric(metrics, objectName, name, (CompositeData) itemValue);
            }
        }
    }

    private void printPublishConfigurations() throws Exception {
        final MonitorConfiguration mc = new MonitorConfiguration();
        // The copied values keep the TreeMap's name order. JAXB_FORMATTED_OUTPUT indents the XML
        // so it can be copied as is.
        mc.setPublishList(new ArrayList<PublishConfiguration>(publishes.values()));
        final JAXBContext context = JAXBContext.newInstance(MonitorConfiguration.class);
        final Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.marshal(mc, System.out);
    }
}
