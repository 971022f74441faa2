/*
 * Tests StatsdClient end to end against a LocalStatsdServer: the text each metric kind puts on the
 * wire, the stopping of the asynchronous writer thread on close, and how a socket failure reaches
 * the error handler. Each test builds the same chain from the inside out: a UDPClient, then a
 * SynchronousDatagramWriter (wrapped in an AsynchronousDatagramWriter in one test), then the
 * StatsdClient that formats lines and hands them to the writer.
 */
package com.ixrezo.www.commons.statsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixrezo.www.commons.io.AsynchronousDatagramWriter;
import com.ixrezo.www.commons.io.DatagramSocketFactory;
import com.ixrezo.www.commons.io.DatagramWriterException;
import com.ixrezo.www.commons.io.LocalStatsdServer;
import com.ixrezo.www.commons.io.SynchronousDatagramWriter;
import com.ixrezo.www.commons.io.UDPClient;
import com.ixrezo.www.commons.util.ErrorHandlers;

import java.net.InetSocketAddress;
import java.net.SocketException;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class StatsdClientTest {

    @Test
    void sendsStatsdLinesOverUdp() throws Exception {
        // Resources close in reverse order, so the client closes before the server it sends to.
        try (LocalStatsdServer server = new LocalStatsdServer();
             StatsdClient client = new StatsdClient(new SynchronousDatagramWriter(
                     new UDPClient(new InetSocketAddress(server.host(), server.port()))))) {
            client.increment("c");
            client.decrement("c");
            // The expected line shows the gauge printed with six fraction digits, so 1.0E-5 goes
            // out as 0.000010 and not in exponent form.
            client.gauge("g", 1.0E-5);
            // The test expects a negative duration to be sent as 0.
            client.duration("t", -5);

            // Each call produces one datagram, and the test reads them back in the order the calls
            // were made.
            assertEquals("c:1|c", server.receive());
            assertEquals("c:-1|c", server.receive());
            assertEquals("g:0.000010|g", server.receive());
            assertEquals("t:0|ms", server.receive());
            // An empty metric name is refused before anything is sent.
            assertThrows(IllegalArgumentException.class, () -> client.increment(""));
        }
    }

    @Test
    void closingTheClientEndsTheDefaultAsynchronousWorker() throws Exception {
        try (LocalStatsdServer server = new LocalStatsdServer()) {
            // The client is not a try resource because it must be closed before the thread check
            // below.
            StatsdClient client = new StatsdClient(new AsynchronousDatagramWriter(new SynchronousDatagramWriter(
                    new UDPClient(new InetSocketAddress(server.host(), server.port())))));
            client.increment("c");
            // Waiting for the first line proves the worker thread has started and delivered before
            // close is tested.
            assertEquals("c:1|c", server.receive());
            client.close();
            // Threads are picked by the "statsdwriter-" name prefix, and each gets up to five
            // seconds to end. If no such thread exists, the loop asserts nothing.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("statsdwriter-")) {
                    thread.join(5000);
                    assertFalse(thread.isAlive());
                }
            }
        }
    }

    @Test
    void aFailedSendIsLoggedOrThrownByTheErrorHandler() {
        // Every socket creation fails, so each send fails without touching the network.
        DatagramSocketFactory failing = address -> {
            throw new SocketException("no route");
        };
        InetSocketAddress address = new InetSocketAddress("localhost", 8125);

        // With a logging handler the failure is only logged, and increment returns normally.
        new StatsdClient(new SynchronousDatagramWriter(new UDPClient(address, failing, 0),
                new ErrorHandlers.LoggingErrorHandler(LoggerFactory.getLogger(StatsdClientTest.class)))).increment("c");
        // Without a handler argument, the writer lets the failure surface to the caller as a
        // DatagramWriterException.
        StatsdClient throwing = new StatsdClient(new SynchronousDatagramWriter(new UDPClient(address, failing, 0)));
        assertThrows(DatagramWriterException.class, () -> throwing.increment("c"));
    }
}
