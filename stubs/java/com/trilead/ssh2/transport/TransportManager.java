package com.trilead.ssh2.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the one member of trilead-ssh2's TransportManager that the tunnel calls: the
 * served library keeps it private. Turns a host name or IPv4 literal into an address.
 */
public final class TransportManager {
    private TransportManager() {
    }

    public static InetAddress createInetAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
