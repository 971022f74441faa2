package com.ixrezo.content.media.processing.services.validator;

/**
 * Placeholder type: only named in an interface that nothing implements or calls yet.
 */
public class ValidationStatus {
}
