/*
 * Stand-in for a LAN printer answering the search probe: it listens on loopback UDP port 22222 and
 * answers every datagram with a reply that carries its MAC address at bytes 78-83, its serial
 * number at bytes 88-91 and its model name, NUL-terminated, from byte 204.
 */
package com.starmicronics.stario;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class LanPrinter extends Thread implements AutoCloseable {
    private final DatagramSocket socket;
    private final byte[] reply = new byte[268];

    public LanPrinter(String modelName, byte[] macAddress, byte[] serialNumber) throws SocketException {
        socket = new DatagramSocket(22222, InetAddress.getLoopbackAddress());
        System.arraycopy(macAddress, 0, reply, 78, 6);
        System.arraycopy(serialNumber, 0, reply, 88, 4);
        byte[] name = modelName.getBytes();
        System.arraycopy(name, 0, reply, 204, name.length);
        start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                DatagramPacket probe = new DatagramPacket(new byte[1024], 1024);
                socket.receive(probe);
                socket.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
            }
        } catch (IOException closed) {
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
