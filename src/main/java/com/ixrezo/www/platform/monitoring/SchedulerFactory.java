/*
 * Hands one executor to both the polling scheduler and the statsd writer stack, so polls and sends
 * share its single thread. The UDP client targets the configured statsd host and port.
 */
package com.ixrezo.www.platform.monitoring;

import com.ixrezo.www.commons.io.AsynchronousDatagramWriter;
import com.ixrezo.www.commons.io.SynchronousDatagramWriter;
import com.ixrezo.www.commons.io.UDPClient;
import com.ixrezo.www.commons.statsd.StatsdClient;
import com.ixrezo.www.commons.util.ErrorHandlers;
import com.ixrezo.www.platform.monitoring.configuration.MonitoringAgentConfiguration;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.LoggerFactory;

/**
 * Builds the monitoring agent's scheduler: polls run, and their metrics go to statsd, on one daemon
 * thread, so the agent never keeps its JVM alive.
 */
public class SchedulerFactory {

    public MonitorConfigurationScheduler getInstance(MonitoringAgentConfiguration config) {
        // Guava numbers the threads through %d, from 0, so the one thread is named
        // monitoring-agent-0.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setDaemon(true).setNameFormat("monitoring-agent-%d").build());
        UDPClient udpClient = new UDPClient(new InetSocketAddress(config.getStatsdHostname(), config.getStatsdPort()));
        // statsdClient writes through the asynchronous writer, which runs on executor, to the
        // synchronous writer, which sends through udpClient and reports errors to a handler that
        // logs under this class's logger.
        StatsdClient statsdClient = new StatsdClient(new AsynchronousDatagramWriter(
                new SynchronousDatagramWriter(udpClient,
                        new ErrorHandlers.LoggingErrorHandler(LoggerFactory.getLogger(SchedulerFactory.class))),
                executor));
        // The observer prefixes every metric name with the application name, which may already end
        // in the process ID.
        return new MonitorConfigurationScheduler(executor,
                new StatsdMetricObserver(config.getApplicationName(), statsdClient));
    }
}
