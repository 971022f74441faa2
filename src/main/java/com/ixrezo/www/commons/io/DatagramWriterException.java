/*
 * Unchecked wrapper that lets send or close failures leave DatagramWriter methods without declared
 * exceptions.
 */
package com.ixrezo.www.commons.io;

public class DatagramWriterException extends RuntimeException {
	public DatagramWriterException(Exception e) {
		super(e);
	}
}
