package com.ixrezo.content.media.processing.pipleline.reporting;

/**
 * Service to create log entries for media file processing.
 */
public interface Reporting {

	/**
	 * Insert the log entry.
	 *
	 * @param logEntry Log entry to insert.
	 */
	void writeLogEntry(LogEntry logEntry);

    /**
     * try find the name based off the fileName given
     *
     * @param  fileName name of the file we're looking for.
     *              ex: 999_02_s.png
     *
     * @return Name of the file (without prefix OR suffix)
     *         ex: 999 or within lodging context - ExpediaID.
     */
    String findName(String fileName);
}
