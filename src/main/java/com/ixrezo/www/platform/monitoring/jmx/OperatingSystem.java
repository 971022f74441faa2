package com.ixrezo.www.platform.monitoring.jmx;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The OperatingSystem exposes process CPU usage as an MBean object for remote JMX access.
 * 
 */
public class OperatingSystem implements OperatingSystemMBean {
	private final static OperatingSystem INSTANCE = new OperatingSystem();
	private final RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
	/**
	 * The cast needs the com.sun.management extension, which is the one that provides process CPU
	 * time.
	 */
	private final OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	private long processCpuUsageTime;
	private long runtimeUpTime;
	
	private OperatingSystem() {
		// to prevent from being instantiated outside class
	}

	/**
	 * Gets the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static OperatingSystem getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Registers the operating system as an mbean. This method must be called to activate remote jmx support for this
	 * class.
	 * 
	 * @throws JMException
	 *             if registration fails
	 */
	public void registerMBean() throws JMException {
		final String objectName = "com.ixrezo.www.platform.monitoring.jmx:type=OperatingSystem";
		final ObjectName mbeanName = new ObjectName(objectName);
		final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// Registration fails if this name is already registered, so this must run at most once per
		// MBean server.
		server.registerMBean(getInstance(), mbeanName);
	}

	/* (non-Javadoc)
	 * @see com.ixrezo.www.platform.monitoring.jmx.OperatingSystemMBean#getProcessCpuUsage()
	 */
	@Override
	public float getProcessCpuUsage() {
		float cpuUsage = 0.0f;
		// Previous samples are read before being overwritten, so each call measures the interval
		// since the last call. Concurrent callers share and overwrite these fields.
		final long lastProcessCpuUsageTime = processCpuUsageTime;
		final long lastRuntimeUpTime = runtimeUpTime;
		processCpuUsageTime = operatingSystemMXBean.getProcessCpuTime();
		runtimeUpTime = runtimeMXBean.getUptime();
		final int nCPUs = operatingSystemMXBean.getAvailableProcessors();
		// The first call only records a baseline and returns 0, because runtimeUpTime starts at 0.
		// A call that sees no uptime progress also returns 0.
		if ((lastRuntimeUpTime != 0) && (lastRuntimeUpTime < runtimeUpTime)) {
			final long elapsedCpu = processCpuUsageTime - lastProcessCpuUsageTime;
			final long elapsedTime = runtimeUpTime - lastRuntimeUpTime;
			// Process CPU time is in nanoseconds and uptime in milliseconds, so dividing by
			// elapsedTime * 10000 * nCPUs gives a percentage of all processors. For example,
			// 500,000,000 ns over 1,000 ms on 2 CPUs gives 25.0. The result is capped at 99.
			cpuUsage = Math.min(99F, elapsedCpu / (elapsedTime * 10000F * nCPUs));
		}
		return cpuUsage;
	}
}
