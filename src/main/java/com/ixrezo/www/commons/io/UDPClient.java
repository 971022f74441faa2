/*
 * Sends byte arrays as UDP packets to one fixed address and opens the socket lazily on the first
 * send. Creating the socket is delegated to a DatagramSocketFactory, and send calls are serialized
 * on a private lock. If creating the socket throws, that send fails with the exception. Later
 * sends within the retry interval are dropped with a warning until the next attempt is allowed.
 */
package com.ixrezo.www.commons.io;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UDPClient implements Closeable {
	private static final Logger LOGGER = LoggerFactory.getLogger(UDPClient.class);
	public static final int DEFAULT_CONNECT_RETRY_INTERVAL = 5000;

	private final InetSocketAddress socketAddress;
	private final int connectRetryInterval;
	private final Object lock = new Object();
	private final DatagramSocketFactory datagramSocketFactory;

	private volatile DatagramSocket socket;
	private volatile long lastConnectionAttemptTime;

	public UDPClient(InetSocketAddress socketAddress) {
		this(socketAddress, null, DEFAULT_CONNECT_RETRY_INTERVAL);
	}

	public UDPClient(InetSocketAddress socketAddress, int connectRetryInterval) {
		this(socketAddress, null, connectRetryInterval);
	}

	public UDPClient(final InetSocketAddress socketAddress, DatagramSocketFactory datagramSocketFactory,
			int connectRetryInterval) {

		Validate.notNull(socketAddress, "socketAddress is required");
		this.socketAddress = socketAddress;
		this.datagramSocketFactory = (datagramSocketFactory == null) ? new DefaultDatagramSocketFactory()
				: datagramSocketFactory;

		// A zero or negative interval falls back to 5000 ms.
		this.connectRetryInterval = (connectRetryInterval <= 0) ? DEFAULT_CONNECT_RETRY_INTERVAL : connectRetryInterval;
	}

	public void sendDatagram(byte[] data) throws IOException {
		init();

		// check to make sure we have data to write
		if (socket == null || data == null || data.length == 0) {
			LOGGER.warn("No connection available to send datagram");
			return;
		}

		// prepare the packet
		DatagramPacket packet = new DatagramPacket(data, data.length);

		// Sends are serialized on lock, which is separate from the monitor that init uses to
		// create the socket.
		synchronized (lock) {
			socket.send(packet);
		}
	}

	private void init() throws SocketException {
		if (socket != null)
			return;

		long now = System.currentTimeMillis();
		// Throttles attempts. With an interval of 5000 and the last attempt at t=10000, calls up
		// to t=15000 return without trying, and the first call after that tries again. The
		// timestamp starts at 0, so the first call with a real clock always proceeds.
		if (now <= (lastConnectionAttemptTime + connectRetryInterval))
			return;

		// check again in case 2 threads simultaneously pass the above initial check
		synchronized (this) {
			if (socket == null) {
				// The timestamp is recorded before creation, so a factory that throws still starts
				// the retry wait.
				lastConnectionAttemptTime = now;
				socket = datagramSocketFactory.createConnection(socketAddress);
			}
		}
	}

	@Override
	public void close() throws IOException {
		// There is nothing to close if no socket was ever created.
		if (socket != null) {
			socket.close();
		}
	}

	public static class DefaultDatagramSocketFactory implements DatagramSocketFactory {
		@Override
		public DatagramSocket createConnection(InetSocketAddress socketAddress) throws SocketException {
			LOGGER.info("Attempting to establish connection to " + socketAddress.toString());
			DatagramSocket connection = new DatagramSocket();
			try {
				// Connecting fixes the remote peer, which is why sendDatagram can build packets
				// without an address.
				connection.connect(socketAddress);
			} catch (SocketException e) {
				// On failure the socket is closed before the exception is rethrown, so it does not
				// stay open.
				connection.close();
				throw e;
			}
			return connection;
		}
	}
}
