package com.ixrezo.www.platform.monitoring.jmx;

/**
 * The platform MBean server finds this interface by the name of the implementing class plus the
 * MBean suffix, so it must keep that name.
 */
public interface OperatingSystemMBean {
	/**
	 * Gets the process CPU usage in percentage since the previous call.
	 * 
	 * @return the process CPU usage in percentage
	 */
	float getProcessCpuUsage();

}
