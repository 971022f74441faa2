package com.ixrezo.content.media.processing.domain;

/**
 * Placeholder type: only named in an interface that nothing implements or calls yet.
 */
public class ImageMessage {
}
