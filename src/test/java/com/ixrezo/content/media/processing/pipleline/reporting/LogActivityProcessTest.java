/*
 * Drives both log activity processes through a fake Reporting that records which thread writes
 * each LogEntry and every file name looked up. Each call then waits up to ten seconds on the
 * written queue, since entries are written off the test's thread. The tests cover cars entries,
 * lodging entries that keep the received name, and lodging entries whose name is looked up.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrezo.content.media.processing.domain.ImageType;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LogActivityProcessTest {

    private static final Activity ACTIVITY = new Activity("Upload");
    private static final Date TIME = new Date(1_000_000L);

    /**
     * A blocking queue, so log can wait for an entry written on another thread; poll gives null
     * when nothing arrives within ten seconds.
     */
    private final BlockingQueue<LogEntry> written = new LinkedBlockingQueue<>();
    /**
     * Written by whichever thread calls findName and read by the test thread, hence a
     * copy-on-write list.
     */
    private final List<String> looked = new CopyOnWriteArrayList<>();
    /**
     * volatile, so the test thread sees the thread recorded by writeLogEntry.
     */
    private volatile Thread writer;

    private final Reporting reporting = new Reporting() {
        @Override
        public void writeLogEntry(LogEntry logEntry) {
            writer = Thread.currentThread();
            written.add(logEntry);
        }

        @Override
        public String findName(String fileName) {
            looked.add(fileName);
            return "found-" + fileName;
        }
    };

    private LogEntry log(LogActivityProcess process, String name, ImageType imageType) throws Exception {
        process.log(new URL("file:/upload/" + name), name, ACTIVITY, TIME, reporting, imageType);
        return written.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void carsEntriesCarryTheNameAsGivenAndNoIdFromAPoolThread() throws Exception {
        LogEntry entry = log(new CarsLogActivityProcess(1), "car.jpg", ImageType.CARS);

        assertEquals("car.jpg", entry.getFilename());
        assertNull(entry.getSkuGroupCatalogItemID());
        assertEquals(ACTIVITY, entry.getActivity());
        assertEquals(ImageType.CARS, entry.getImageType());
        assertEquals(TIME, entry.getActivityTime());
        // The entry was written on a thread other than the test's, so the process hands the write
        // off rather than doing it inline.
        assertNotEquals(Thread.currentThread(), writer);
    }

    @Test
    void lodgingEntriesCarryTheIdOfTheNameAsReceived() throws Exception {
        // With false the received name is written as is and nothing is looked up, which the empty
        // looked list below confirms.
        LodgingLogActivityProcess process = new LodgingLogActivityProcess(1, false);

        // One pool thread: the dropped entry would come before the next one.
        process.log(new URL("file:/upload/x"), "hotel_1.jpg", ACTIVITY, TIME, reporting, ImageType.LODGING);
        LogEntry entry = log(process, "lodging/123_1.jpg", ImageType.LODGING);

        assertEquals("lodging/123_1.jpg", entry.getFilename());
        // The ID is still read when the name carries the lodging/ prefix.
        assertEquals(123, entry.getSkuGroupCatalogItemID());
        assertTrue(written.isEmpty());
        assertTrue(looked.isEmpty());
    }

    @Test
    void lodgingEntriesLookUpTheThumbnailName() throws Exception {
        // The one-argument constructor looks names up, so the written file name is whatever
        // findName returns.
        LodgingLogActivityProcess process = new LodgingLogActivityProcess(1);

        LogEntry entry = log(process, "123_1.jpg", ImageType.LODGING);
        // 123_1.jpg is looked up as its thumbnail name 123_1_t.jpg, and the fake answers with
        // found- before it.
        assertEquals("found-123_1_t.jpg", entry.getFilename());
        assertEquals(123, entry.getSkuGroupCatalogItemID());

        // A name that already ends in _t is looked up unchanged, not as 456_2_t_t.png.
        assertEquals("found-456_2_t.png", log(process, "456_2_t.png", ImageType.LODGING).getFilename());
        // One lookup per lodging entry, in the order the entries were logged.
        assertEquals(List.of("123_1_t.jpg", "456_2_t.png"), looked);
    }
}
