/*
 * Wires metrics reporting into Spring: it exposes a registry bean, publishes that registry over
 * JMX, and builds a MonitoringAgent for StatsD only when a host and port are set. Its property
 * values come from placeholders with empty or fixed defaults, which a lenient placeholder
 * configurer resolves. Component scanning covers the aspects package. EnableSpringConfigured turns
 * on injection into Configurable objects that are created outside the container.
 */
package com.ixrezo.content.metrics.aspects;

import com.codahale.metrics.JmxReporter;
import com.codahale.metrics.MetricRegistry;
import com.ixrezo.content.metrics.aspects.util.MetricRegistrySingleton;
import com.ixrezo.www.platform.monitoring.MonitoringAgent;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.aspectj.EnableSpringConfigured;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

@Configuration
@EnableSpringConfigured
@ComponentScan("com.ixrezo.content.metrics.aspects")
public class MetricsMonitoringConfig
{
   private static final Logger LOGGER = LoggerFactory.getLogger(MetricsMonitoringConfig.class);

   /**
    * Empty by default; an empty host or port disables the monitoring agent below.
    */
   @Value("${statsd.hostname:}")
   private String metricsStatsdHostname;

   @Value("${statsd.port:}")
   private String metricsStatsdPort;

   @Value("${metrics.config.url:}")
   private String metricsConfigURL;

   @Value("${metrics.application.name:metric-support.dummy}")
   private String metricsApplicationName;

   /**
    * Resolves the placeholders above: this configuration is created early, for the post-processor's
    * registry, before Spring's default placeholder resolver is in place.
    */
   @Bean
   public static PropertySourcesPlaceholderConfigurer metricsPlaceholderConfigurer() {
      PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
      // Unresolvable placeholders are left as they are instead of failing context startup.
      configurer.setIgnoreUnresolvablePlaceholders(true);
      return configurer;
   }

   @Bean
   public MetricRegistry metricRegistry() {
      // The registry is obtained the same way as in MetricsAspect's constructor.
      return MetricRegistrySingleton.getMetricRegistry();
   }

   /**
    * Spring calls start after creation and stop on shutdown, so JMX registration follows the
    * context lifecycle.
    */
   @Bean(initMethod = "start", destroyMethod = "stop")
   public JmxReporter jmxReporter(MetricRegistry metricRegistry) {
      return JmxReporter.forRegistry(metricRegistry).build();
   }

   @Bean(initMethod = "start")
   public MonitoringAgent monitoringAgent() {

      // Host and port must both be non-empty; the config URL is passed on even when empty.
      if (!metricsStatsdHostname.isEmpty() && !metricsStatsdPort.isEmpty()) {
         Map<String, String> monitoringProperties = Maps.newHashMap();
         monitoringProperties.put("application.name", metricsApplicationName);
         monitoringProperties.put("application.append.process.id", "false");
         monitoringProperties.put("configuration.disable.default", "false");
         monitoringProperties.put("configuration.urls", metricsConfigURL);
         monitoringProperties.put("statsd.hostname", metricsStatsdHostname);
         monitoringProperties.put("statsd.port", metricsStatsdPort);
         LOGGER.info("Publishing Metrics to {}:{}", metricsStatsdHostname, metricsStatsdPort);
         return new MonitoringAgent(monitoringProperties);
      } else {
         LOGGER.info("No Metrics configuration found, disabling monitoring agent to publish to graphite");
         // Returns null instead of an agent, so no StatsD publishing is set up.
         return null;
      }
   }

}
