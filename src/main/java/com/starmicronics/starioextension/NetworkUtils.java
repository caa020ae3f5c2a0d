/*
 * Static helpers that collect this device's site-local IP addresses and check whether a string has
 * the form of a MAC address.
 */
package com.starmicronics.starioextension;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

class NetworkUtils {

    static InetAddress[] getSiteLocalAddresses() {
        List<InetAddress> result = new ArrayList<>();
        try {
            // Walks every address of every interface. A SocketException ends the walk and returns
            // whatever was gathered, possibly an empty array.
            for (Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces(); ni.hasMoreElements(); ) {
                NetworkInterface networkInterface  = ni.nextElement();
                for (Iterator<InterfaceAddress> ii = networkInterface.getInterfaceAddresses().iterator(); ii.hasNext(); ) {
                    InterfaceAddress interfaceAddress = ii.next();
                    if (interfaceAddress.getAddress().isSiteLocalAddress()) {
                        result.add(interfaceAddress.getAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // ignore
        }
        return result.toArray(new InetAddress[0]);
    }

    static boolean isMacAddress(String address) {
        // Six two-hex-digit groups, each of the first five optionally followed by a colon or
        // hyphen, so mixed separators and twelve bare hex digits also match. The anchors make find
        // act as a full match.
        final String MAC_PATTERN = "^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$";
        Pattern pattern = Pattern.compile(MAC_PATTERN);
        return pattern.matcher(address).find();
    }
}
