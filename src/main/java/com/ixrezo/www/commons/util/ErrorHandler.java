package com.ixrezo.www.commons.util;

/**
 * Generic interface for classes that want to implement special error handling logic for when an exception occurs. This
 * is a soft-interface (anyone is allowed to implement it) for such a concept.
 */
public interface ErrorHandler {
	/**
	 * Callback that handles the exception in whatever manner you'd like.
	 */
	void handle(Exception e);
}
