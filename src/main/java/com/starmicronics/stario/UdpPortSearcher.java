/*
 * Discovers devices over UDP by starting one thread per local site address, each sending a probe
 * datagram to port 22222 and reading replies until the search stops or replies dry up. Each reply
 * is read at fixed byte offsets for serial, MAC and model name, turned into a PortInfo and passed
 * to the callback. search returns only after every per-interface thread has ended.
 */
package com.starmicronics.stario;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches Star products via UDP.
 */
class UdpPortSearcher extends PortSearcher {

    private final static int discoveryPort = 22222;
    private final static int maxNameLength = 64;
    /**
     * The model name begins at this offset in a reply and runs until the first zero byte or
     * maxNameLength bytes, whichever comes first.
     */
    private static final int nameOffset = 204;
    private final static byte[] probePayload = new byte[] {
    };


    /**
     * Searches STAR products on every UDP interface in LAN.
     * @param callback Receives the found ports.
     */
    @Override
    protected void search(SearchCallback callback) {
        searchAllInterfaces(callback);
    }


    /**
     * Searches for printers on specific network interface.
     * @param localAddress Specific network interface.
     * @param callback Receives the found ports.
     */
    private void searchOnInterface(InetAddress localAddress, SearchCallback callback) {
        DatagramSocket socket = null;
        try {
            // Port 0 lets the system pick a free local port, and binding to this interface's
            // address makes the probe go out through that interface.
            socket = new DatagramSocket(0, localAddress);
            DatagramPacket packet = new DatagramPacket(probePayload, probePayload.length, InetAddress.getByName(""), discoveryPort);
            socket.send(packet);

            while (isRunning()) {
                byte[] buf = new byte[1024];
                packet = new DatagramPacket(buf, buf.length);
                // With this one-second timeout, receive throws when no reply arrives; the catch
                // sits outside the loop, so a quiet interface ends its search about a second after
                // the last reply even while isRunning is still true.
                socket.setSoTimeout(1000);
                socket.receive(packet);

                String serialNumber = "";
                // The serial joins the decimal values of bytes 88 to 91 with no separators, for
                // example bytes 10, 0, 1, 255 give 1001255; it also becomes the port name.
                serialNumber += (buf[88] & 0xff) + "" + (buf[89] & 0xff) + "" + (buf[90] & 0xff) + "" + Integer.toString(buf[91] & 0xff);

                String portName = "";
                portName += serialNumber;

                if (!(serialNumber.equals(""))) {
                    String macAddress = "";
                    macAddress += String.format("", buf[78] & 0xff) + "" + String.format("", buf[79] & 0xff) + "" + String.format("", buf[80] & 0xff) + "" + String.format("", buf[81] & 0xff) + "" + String.format("", buf[82] & 0xff) + "" + String.format("", buf[83] & 0xff);

                    int i;
                    // If no zero byte appears in the 64 bytes, i ends at 64 and the whole field is
                    // taken as the name.
                    for (i = 0; i < maxNameLength; i++) {
                        if (buf[i + nameOffset] == 0) {
                            break;
                        }
                    }
                    String modelName = new String(buf, nameOffset, i);
                    notifyFound(new PortInfo(portName, macAddress, modelName, ""), callback);
                }

            }

        } catch (IOException e) {
        }

        // Reached both when the search stops and after a receive timeout or other IO error, so the
        // socket is released in either case.
        if (socket != null) {
            socket.close();
        }
    }


    /**
     * Searches STAR products in all UDP interfaces in LAN.
     * @param callback Receives the found ports.
     */
    private void searchAllInterfaces(final SearchCallback callback) {
        final List<InetAddress> interfaceAddresses = Arrays.asList(StarPrinterUtils.getLocalSiteAddresses());

        List<Thread> threadList = new ArrayList<>();

        // Each thread captures its own address and the shared callback, so notifyFound may be
        // called from several threads at once.
        for (final InetAddress address : interfaceAddresses) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();

                    searchOnInterface(address, callback);
                }
            };

            thread.start();
            threadList.add(thread);
        }

        // An interrupt while joining skips waiting for that one thread and moves on to the next.
        for (Thread thread : threadList) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
