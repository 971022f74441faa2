/*
 * Contract for archiving a source image, located by URL, under a given archive name.
 */
package com.ixrezo.content.media.processing.pipeline.archive;

import java.net.URL;
import java.nio.file.NoSuchFileException;

public interface ArchivingProcess {
    void archiveSourceImage(URL url, String archiveName) throws ArchiveImageException, NoSuchFileException;
}
