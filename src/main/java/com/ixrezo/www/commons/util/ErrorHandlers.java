package com.ixrezo.www.commons.util;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;

/**
 * Container class for the various ErrorHandler (see {@link ErrorHandler} ) implementations.
 *
 */
public class ErrorHandlers {
	/**
	 * Holds only static handlers.
	 */
	private ErrorHandlers() {
		// not instantiable
	}

	/**
	 * No-op error handler that is meant to discard any exception handled. This is useful in delegate cases or when you
	 * need to put default error handling before it might get set
	 */
	public static final ErrorHandler NOOP_ERROR_HANDLER = new ErrorHandler() {
		@Override
		public void handle(Exception e) {
			// no-op
		}
	};

	/**
	 * Error handler that logs the error using a specific {@link Logger}. This logger will be used for logging at
	 * {@link org.slf4j.Logger#error(String, Throwable)}, but other logging levels are possible if the contract is
	 * overriding for your implementation.
	 */
	public static class LoggingErrorHandler implements ErrorHandler {
		private final Logger logger;

		public LoggingErrorHandler(Logger logger) {
			Validate.notNull(logger);
			this.logger = logger;
		}

		@Override
		public void handle(Exception e) {
			// A null exception is ignored rather than logged.
			if (e != null) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
