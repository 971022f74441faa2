package com.ixrezo.www.platform.monitoring;

import com.ixrezo.www.platform.monitoring.configuration.MonitoringAgentConfiguration;
import com.ixrezo.www.platform.monitoring.jmx.OperatingSystem;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Agent for loading and configuring monitoring for a JVM based on a passed in XML configuration.
 */
public class MonitoringAgent {
	private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringAgent.class);

	private static final String MONITORING_AGENT_PROPS = "monitoring.agent.properties";

	private final MonitoringAgentConfiguration config;
	private final MonitorConfigurationScheduler scheduler;

	private final OperatingSystem operatingSystem;

	/**
	 * Configures a new agent using the given configuration map.  The map of name/value pairs will be stored to a
	 * MonitoringAgentConfiguration for various settings about the monitoring agent.
	 *
	 * @param properties The map of configuration name/value pairs.
	 */
	public MonitoringAgent(Map<String, String> properties) {
		this(new SchedulerFactory(),
				new MonitoringAgentConfiguration(properties,
						new MonitorConfigurationLoader(MonitoringAgent.class.getClassLoader())),
				OperatingSystem.getInstance());
	}

	/**
	 * Sets up a new agent with a scheduler obtained from the given SchedulerFactory and the given
	 * MonitoringAgentConfiguration.
	 *
	 * @param schedulerFactory  The factory from which to obtain an execution scheduler.
	 * @param config            The monitoring agent configuration
	 * @param operatingSystem   The OperatingSystem bean to configure.
	 */
	public MonitoringAgent(SchedulerFactory schedulerFactory,
						   MonitoringAgentConfiguration config,
						   OperatingSystem operatingSystem) {

		Validate.notNull(schedulerFactory, "MonitoringAgent required a valid scheduler");
		Validate.notNull(config, "An instance of MonitoringAgentConfiguration is required");
		Validate.notNull(operatingSystem, "An instance of OperatingSystem is required");

		this.config = config;
		// The scheduler is built here, so a bad configuration fails at construction rather than at
		// start.
		scheduler = schedulerFactory.getInstance(config); // fail fast
		this.operatingSystem = operatingSystem;
	}

	/**
	 * JVM agent entry point. agentArgs is ignored, and the settings come from the file named by
	 * the monitoring.agent.properties system property.
	 */
	public static void premain(String agentArgs) throws Exception {
		// getting the properties file path
		String filePath = System.getProperty(MONITORING_AGENT_PROPS);
		Properties properties = new Properties();

		// looking for 'monitoring.agent.properties'
		Validate.notEmpty(filePath, "File does not exits");

		// validate if it is a proper file name
		File file = new File( filePath );
		// The file must exist, be a regular file and be readable. Otherwise
		// IllegalArgumentException stops the agent before the application runs.
		Validate.isTrue(file.exists() && file.isFile() && file.canRead(),
				"File '" + file.toString() + "' does not exist or it is not a file or it is not readable");

		// load the settings
		try (FileInputStream fis = new FileInputStream(file)) {
			properties.load(fis);
		}

		// convert properties to Map
		Map<String, String> map = new HashMap<>();
		// stringPropertyNames skips entries whose key or value is not a String.
		for(String key :properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}

		MonitoringAgent agent = new MonitoringAgent(map);
		agent.start();
	}


	/**
	 * Starts the monitoring agent: registers the OperatingSystem MBean and schedules the loaded configurations.
	 *
	 * @throws Exception If registering the MBean or loading and scheduling the configurations fails.
	 */
	public void start() throws Exception {
		LOGGER.info("Starting monitoring agent with config ... " + config);
		// The MBean is registered before scheduling, so pollers targeting it find it on their
		// first, immediate poll.
		operatingSystem.registerMBean();
		scheduler.schedule(config.loadConfigurations());
	}
}
