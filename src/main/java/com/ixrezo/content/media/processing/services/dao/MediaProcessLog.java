package com.ixrezo.content.media.processing.services.dao;

/**
 * Placeholder type: only named in an interface that nothing implements or calls yet.
 */
public class MediaProcessLog {
}
