package com.ixrezo.www.commons.io;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * A UDP socket on the loopback address that receives what a test sends to statsd, one line a
 * datagram.
 */
public class LocalStatsdServer implements AutoCloseable {

    private final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());

    public LocalStatsdServer() throws IOException {
        socket.setSoTimeout(10_000);
    }

    public String host() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String receive() throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /**
     * Skips lines until one matches; fails when none has come within ten seconds.
     */
    public String receiveMatching(String regex) throws IOException {
        long deadline = System.currentTimeMillis() + 10_000;
        String line = receive();
        while (!line.matches(regex)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("No line matching " + regex + ", last: " + line);
            }
            line = receive();
        }
        return line;
    }

    @Override
    public void close() {
        socket.close();
    }
}
