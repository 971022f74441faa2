/*
 * The constructor checks and parses the agent's property map once into final fields.
 * loadConfigurations then asks the loader for the default configuration and each listed URL's.
 * SchedulerFactory reads the application name, statsd host and statsd port from here.
 */
package com.ixrezo.www.platform.monitoring.configuration;

import com.ixrezo.www.platform.monitoring.MonitorConfigurationLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * The monitoring agent's settings, read from its name/value properties.
 */
public class MonitoringAgentConfiguration {

    /**
     * Only the application name and the two statsd keys are required; when the others are absent
     * they give false or an empty URL list.
     */
    private static final String APPLICATION_NAME = "application.name";
    private static final String APPLICATION_APPEND_PROCESS_ID = "application.append.process.id";
    private static final String CONFIGURATION_DISABLE_DEFAULT = "configuration.disable.default";
    private static final String CONFIGURATION_URLS = "configuration.urls";
    private static final String STATSD_HOSTNAME = "statsd.hostname";
    private static final String STATSD_PORT = "statsd.port";

    private final MonitorConfigurationLoader loader;
    private final String applicationName;
    private final boolean disableDefault;
    private final String[] configurationUrls;
    private final String statsdHostname;
    private final int statsdPort;

    /**
     * @throws IllegalArgumentException If the application name, statsd host name or statsd port is missing.
     */
    public MonitoringAgentConfiguration(Map<String, String> properties, MonitorConfigurationLoader loader) {
        Validate.notNull(properties, "Monitoring agent properties are required");
        Validate.notNull(loader, "An instance of MonitorConfigurationLoader is required");
        // notEmpty rejects both a missing key and an empty value. A port that is not a number
        // fails later in parseInt, whose NumberFormatException is also an
        // IllegalArgumentException.
        Validate.notEmpty(properties.get(APPLICATION_NAME), APPLICATION_NAME + " is required");
        Validate.notEmpty(properties.get(STATSD_HOSTNAME), STATSD_HOSTNAME + " is required");
        Validate.notEmpty(properties.get(STATSD_PORT), STATSD_PORT + " is required");

        this.loader = loader;
        // parseBoolean ignores case, so with application.append.process.id set to TRUE an
        // application named app becomes, for example, app.4242, and each process's metrics get
        // their own prefix.
        this.applicationName = Boolean.parseBoolean(properties.get(APPLICATION_APPEND_PROCESS_ID))
                ? properties.get(APPLICATION_NAME) + "." + ProcessHandle.current().pid()
                : properties.get(APPLICATION_NAME);
        this.disableDefault = Boolean.parseBoolean(properties.get(CONFIGURATION_DISABLE_DEFAULT));
        // A missing key becomes an empty string, which splits into no entries. split treats
        // repeated commas as one, and stripAll trims each entry: "a, b,,c " gives a, b and c,
        // while "a, ,b" leaves an empty entry between them.
        this.configurationUrls = StringUtils.stripAll(StringUtils.split(
                StringUtils.defaultString(properties.get(CONFIGURATION_URLS)), ','));
        this.statsdHostname = properties.get(STATSD_HOSTNAME);
        // trim lets the port carry surrounding spaces, as in " 8125 ".
        this.statsdPort = Integer.parseInt(properties.get(STATSD_PORT).trim());
    }

    /**
     * Loads the default configuration, unless it is disabled, then each configured URL's.
     *
     * @return The configurations to schedule.
     * @throws IllegalArgumentException If a configuration fails to load.
     */
    public MonitorConfiguration[] loadConfigurations() {
        List<MonitorConfiguration> configurations = new ArrayList<MonitorConfiguration>();
        // When it is loaded, the default configuration is always the first element of the returned
        // array.
        if (!disableDefault) {
            configurations.add(loader.loadDefaultConfiguration());
        }
        for (String url : configurationUrls) {
            // Skips entries that stripping has left empty, such as the middle one of "a, ,b".
            if (!url.isEmpty()) {
                // A failing load ends the call here, so none of the configurations are returned.
                configurations.add(loader.load(url));
            }
        }
        return configurations.toArray(new MonitorConfiguration[configurations.size()]);
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getStatsdHostname() {
        return statsdHostname;
    }

    public int getStatsdPort() {
        return statsdPort;
    }

    @Override
    public String toString() {
        // The loader is left out, and ToStringBuilder prints the contents of configurationUrls
        // rather than the array's identity.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("applicationName", applicationName)
                .append("disableDefault", disableDefault)
                .append("configurationUrls", configurationUrls)
                .append("statsdHostname", statsdHostname)
                .append("statsdPort", statsdPort)
                .toString();
    }
}
