/*
 * Formats counter, gauge and timer metrics as statsd text lines, encodes each line as UTF-8 and
 * hands it to a DatagramWriter as one payload. Every public metric method rejects a null or empty
 * name through Validate before formatting. Closing the client closes the writer.
 */
package com.ixrezo.www.commons.statsd;

import com.ixrezo.www.commons.io.DatagramWriter;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsdClient implements Closeable {
	private static final Logger LOGGER = LoggerFactory.getLogger(StatsdClient.class);
	private final DatagramWriter datagramWriter;

	public StatsdClient(DatagramWriter datagramWriter) {
		Validate.notNull(datagramWriter, "An instance of DatagramWriter is required");
		this.datagramWriter = datagramWriter;
	}

	// @formatter:off
	/**
	 * Format for counter is <counter_bucket>:<increase>|c.
	 */
	private static final String COUNTER_FORMAT = "%s:%s|c";

	/**
	 * Format for gauge is <gauge_bucket>:<value>|g.
	 */
	private static final String GAUGE_FORMAT = "%s:%s|g";

	/**
	 * Format for timer is <timer_bucket>:<duration>|ms.
	 */
	private static final String TIMER_FORMAT = "%s:%d|ms";
	// @formatter:on

	public void increment(String counterName) {
		this.incrementCount(counterName, 1);
	}

	public void decrement(String counterName) {
		this.incrementCount(counterName, -1);
	}

	public void incrementCount(String counterName, int delta) {
		Validate.notEmpty(counterName);
		// For example, increment("hits") sends "hits:1|c" and decrement("hits") sends "hits:-1|c".
		send(String.format(Locale.US, COUNTER_FORMAT, counterName, delta));
	}

	public void gauge(String gaugeName, long gaugeValue) {
		Validate.notEmpty(gaugeName);
		// For example, gauge("mem", 512L) sends "mem:512|g".
		send(String.format(Locale.US, GAUGE_FORMAT, gaugeName, gaugeValue));
	}

	public void gauge(String gaugeName, double gaugeValue) {
		// A double may be formatted in scientific notation (X.XXXXEY), which statsd does not support. Going through
		// BigDecimal and toPlainString produces the plain decimal representation instead.
		Validate.notEmpty(gaugeName);
		// For example, 1.0E-5 becomes "0.000010" and 1.0E10 becomes "10000000000". NaN or an
		// infinite value makes BigDecimal.valueOf throw NumberFormatException.
		String gaugeValueAsString = BigDecimal.valueOf(gaugeValue).toPlainString();
		send(String.format(Locale.US, GAUGE_FORMAT, gaugeName, gaugeValueAsString));
	}

	public void duration(String eventName, long durationInMilliseconds) {
		Validate.notEmpty(eventName);
		// Negative durations are clamped to zero, so duration("req", -3) sends "req:0|ms".
		long value = (durationInMilliseconds < 0) ? 0 : durationInMilliseconds;
		send(String.format(Locale.US, TIMER_FORMAT, eventName, value));
	}

	private void send(String data) {
		// The guard skips building the message string when debug logging is off.
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("sending data " + data);

		send(data.getBytes(Charset.forName("UTF-8")));
	}

	private void send(byte[] bytes) {
		datagramWriter.send(bytes);
	}

	@Override
	public void close() throws IOException {
		// Closing is delegated entirely to the writer, which releases whatever it holds.
		datagramWriter.close();
	}
}
