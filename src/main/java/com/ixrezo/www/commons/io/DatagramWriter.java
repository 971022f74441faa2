/*
 * Closeable sink of raw byte payloads; each implementation decides how a send is delivered.
 */
package com.ixrezo.www.commons.io;

import java.io.Closeable;

public interface DatagramWriter extends Closeable {
	public void send(byte[] data);
}
