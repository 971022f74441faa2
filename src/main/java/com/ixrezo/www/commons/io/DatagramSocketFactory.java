/*
 * Creates a DatagramSocket for a destination address; UDPClient calls it lazily when it first
 * needs a connection.
 */
package com.ixrezo.www.commons.io;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public interface DatagramSocketFactory {
	DatagramSocket createConnection(InetSocketAddress socketAddress) throws SocketException;
}
