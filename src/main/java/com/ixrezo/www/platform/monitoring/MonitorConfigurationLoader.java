package com.ixrezo.www.platform.monitoring;

import com.ixrezo.www.platform.monitoring.configuration.MetricConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.MonitorConfiguration;
import com.ixrezo.www.platform.monitoring.configuration.PublishConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Loads MonitoringAgent XML configurations from a given URL.
 */
public class MonitorConfigurationLoader {
    /**
     * The root relative to the classpath for additional resources for monitoring.
     */
    public static final String RESOURCE_ROOT = "platform/monitoring/";

    /**
     * The name of the monitor configuration XSD file.
     */
    public static final String MONITOR_CONFIG_XSD = RESOURCE_ROOT + "monitor.configuration.xsd";

    /**
     * URL prefix indicating to the MonitorConfigurationLoader to obtain the resource using classpath resources.
     */
    private static final String URL_CLASSPATH_PREFIX = "classpath:";

    /**
     * The classpath resource location of the default configuration.
     */
    private static final String DEFAULT_CONFIGURATION = URL_CLASSPATH_PREFIX + RESOURCE_ROOT + "defaults.xml";

    private final ClassLoader classLoader;

    public MonitorConfigurationLoader() {
        // Uses the system class loader. This can miss resources visible only to the caller's
        // loader, so MonitoringAgent passes its own.
        this(ClassLoader.getSystemClassLoader());
    }

    /**
     * Creates a new loader that looks up URLs of type "classpath:" using the given ClassLoader.
     *
     * @param classLoader The ClassLoader to use for classpath lookups.
     */
    public MonitorConfigurationLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Loads a MonitoringAgent XML configuration from the given URL.  This method will validate the XML against the
     * XSD first.
     *
     * @param url The URL to load.
     * @return The MonitorConfiguration instance.
     * @throws IllegalArgumentException If any part of loading and converting to POJOs fails for any reason.
     */
    public MonitorConfiguration load(final String url) {
        Validate.notEmpty(url);

        // The stream is closed on every path. Lookup failures are already raised as
        // IllegalArgumentException by getInputStream.
        try (InputStream configIn = getInputStream(url)) {
            JAXBContext context = JAXBContext.newInstance(MonitorConfiguration.class);
            Unmarshaller um = context.createUnmarshaller();
            // The schema is reloaded on every call, and unmarshalling rejects any document that
            // does not match it.
            um.setSchema(loadXsdSchema());

            // Parse without resolving external entities or DTDs
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness is needed for the XML to bind and validate against the
            // namespaced XSD.
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();

            MonitorConfiguration config = (MonitorConfiguration) um.unmarshal(
                    new SAXSource(xmlReader, new InputSource(configIn)));
            // These checks run after XSD validation for rules the schema cannot express.
            validateMonitorConfiguration(config);
            return config;
        } catch (IOException | JAXBException | ParserConfigurationException | SAXException e) {
            // Checked failures from every step are rethrown as one IllegalArgumentException
            // carrying the URL.
            throw new IllegalArgumentException("Failed to read configuration from URL: " + url, e);
        }
    }

    /**
     * A convenience method to use when building new agents that defaults the URL to {@link #DEFAULT_CONFIGURATION}.
     *
     * @return The full MonitorConfiguration of all defaults.
     */
    public MonitorConfiguration loadDefaultConfiguration() {
        return load(DEFAULT_CONFIGURATION);
    }

    /**
     * Loads the monitor configuration XSD.
     *
     * @return The loaded Schema.
     */
    private Schema loadXsdSchema() {
        try {
            URL xsdURL = classLoader.getResource(MonitorConfigurationLoader.MONITOR_CONFIG_XSD);
            if (xsdURL == null) {
                // A missing XSD is a packaging error, so it is reported as IllegalStateException,
                // not as a bad argument.
                throw new IllegalStateException("Monitor configuration XSD could not be found: " +
                        MonitorConfigurationLoader.MONITOR_CONFIG_XSD);
            }

            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            return schemaFactory.newSchema(xsdURL);
        } catch (SAXException e) {
            throw new IllegalStateException("Could not load monitor configuration XSD", e);
        }
    }

    /**
     * Gets an InputStream for the given url.  If the url starts with "classpath:", then a classpath resource is looked
     * up.  Otherwise, a URL input stream is opened.
     *
     * @param url The url to retrieve.
     * @return The InputStream for the resource.
     */
    private InputStream getInputStream(String url) {
        try {
            if (url.startsWith(URL_CLASSPATH_PREFIX)) {
                // Everything after the "classpath:" prefix is used as the resource path. For
                // example, "classpath:platform/monitoring/defaults.xml" looks up
                // "platform/monitoring/defaults.xml".
                InputStream in = classLoader.getResourceAsStream(url.substring(URL_CLASSPATH_PREFIX.length()));
                if (in == null) {
                    throw new IllegalArgumentException("Classpath resource not found for URL: " + url);
                }

                return in;
            }

            // Any other string must be a valid URL. A malformed one raises MalformedURLException,
            // which is an IOException and is wrapped below.
            return new URL(url).openStream();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to get input stream for URL: " + url, e);
        }
    }

    /**
     * Validates the given monitor configuration.  This is used for validations not easily encoded in the XSD.
     *
     * @param config The config to validate.
     * @throws IllegalArgumentException If the monitor configuration is invalid.
     */
    private void validateMonitorConfiguration(MonitorConfiguration config) {
        // The publish list is assumed to be non-null. A publish entry without an include section
        // is skipped.
        for (PublishConfiguration publish : config.getPublishList()) {
            if (publish.getInclude() != null) {
                for (MetricConfiguration metricConfig : publish.getInclude().getMetrics()) {
                    //Validate that all counter metrics have a valid attribute set.
                    if (metricConfig.getIsCounter()) {
                        // Counter metrics need an attribute, because the scheduler keys counter
                        // prefixes by attribute name.
                        if (StringUtils.isEmpty(metricConfig.getAttribute())) {
                            throw new IllegalArgumentException("Attribute must be set for counter metrics: " +
                                    ToStringBuilder.reflectionToString(metricConfig,
                                            ToStringStyle.SHORT_PREFIX_STYLE));
                        }
                    }
                }
            }
        }
    }
}
