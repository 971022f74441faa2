/*
 * Sends payloads on the calling thread through a UDPClient and routes every failure from send or
 * close to an ErrorHandler. The default handler rethrows each failure wrapped in the unchecked
 * DatagramWriterException, so the caller sees it. A different handler can log or drop failures
 * instead.
 */
package com.ixrezo.www.commons.io;

import com.ixrezo.www.commons.util.ErrorHandler;

import java.io.IOException;

import org.apache.commons.lang.Validate;

public final class SynchronousDatagramWriter implements DatagramWriter {
	/**
	 * Wrapping lets both send and close surface checked exceptions as runtime ones.
	 */
	public static final ErrorHandler DEFAULT_ERROR_HANDLER = new ErrorHandler() {
		@Override
		public void handle(Exception e) {
			throw new DatagramWriterException(e);
		}
	};

	private final ErrorHandler errorHandler;
	private final UDPClient udpClient;

	public SynchronousDatagramWriter(UDPClient udpClient) {
		this(udpClient, DEFAULT_ERROR_HANDLER);
	}

	public SynchronousDatagramWriter(UDPClient udpClient, ErrorHandler errorHandler) {
		Validate.notNull(errorHandler, "An instance of ErrorHandler is required");
		Validate.notNull(udpClient, "An instance of UDP client is required");

		this.udpClient = udpClient;
		this.errorHandler = errorHandler;
	}

	@Override
	public void close() {
		try {
			udpClient.close();
		} catch (IOException e) {
			errorHandler.handle(e);
		}
	}

	@Override
	public void send(final byte[] data) {
		try {
			udpClient.sendDatagram(data);
		} catch (Exception e) {
			errorHandler.handle(e);
		}
	}

	/**
	 * @return the errorHandler
	 */
	ErrorHandler getErrorHandler() {
		return errorHandler;
	}
}
