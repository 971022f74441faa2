/*
 * Looks up process log entries for a list of media identifiers.
 */
package com.ixrezo.content.media.processing.services.dao;

import java.util.List;

public interface ProcessLogDao {

    List<MediaProcessLog> findMediaStatus(List<String> mediaIds);

}
