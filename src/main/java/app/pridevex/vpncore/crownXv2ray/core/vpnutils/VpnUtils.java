/*
 * Static helpers for setting up the tunnel. They choose a private /24 that no local interface
 * uses, read the active network's DNS servers, find a bindable port and kill native processes by
 * the path of their binary.
 */
package app.pridevex.vpncore.crownXv2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Helpers of the tunnel: its private address, the network's DNS, free ports, native processes. */
public final class VpnUtils {
    /** The /24 networks the tun interface may take, first free one wins. */
    public static final String[] PRIVATE_PREFIXES = {"10.10.10", "172.19.0", "192.168.240"};

    private VpnUtils() {
    }

    public static class PrivateAddress {
        public final String mIpAddress;
        public final int mPrefixLength;
        public final String mSubnet;
        public final String mRouter;

        public PrivateAddress(String prefix) {
            mIpAddress = prefix + ".1";
            mRouter = prefix + ".2";
            mSubnet = prefix + ".0";
            mPrefixLength = 24;
        }
    }

    /** A private /24 that no interface of this device already uses. */
    public static PrivateAddress selectPrivateAddress() {
        // If listing interfaces fails, used stays partial or empty and the first prefix that
        // passes is returned.
        List<String> used = new ArrayList<>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    used.add(addr.getHostAddress());
                }
            }
        } catch (Exception ignored) {
        }
        for (String prefix : PRIVATE_PREFIXES) {
            boolean taken = false;
            for (String address : used) {
                // The trailing dot keeps "10.10.10" from matching an address such as 10.10.100.5.
                taken |= address.startsWith(prefix + ".");
            }
            if (!taken) {
                return new PrivateAddress(prefix);
            }
        }
        // When every prefix is in use, the first one is returned anyway.
        return new PrivateAddress(PRIVATE_PREFIXES[0]);
    }

    /** The DNS servers of the active network. */
    public static List getNetworkDnsServer(Context context) {
        // Stays empty when there is no connectivity service, no active network or no link
        // properties.
        List<String> servers = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties != null) {
            for (InetAddress server : properties.getDnsServers()) {
                servers.add(server.getHostAddress());
            }
        }
        return servers;
    }

    /** The first of count ports from start that can be bound, or -1. */
    public static int findAvailablePort(int start, int count) {
        // Start 1080 with count 3 tries 1080, 1081 and 1082; the socket is closed on return, so
        // the caller binds the port again.
        for (int port = start; port < start + count; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    /** Kills every process that runs the given binary. */
    public static void killProcess(File binary) throws Exception {
        String path = binary.getCanonicalPath();
        File[] procs = new File("/proc").listFiles();
        if (procs == null) {
            return;
        }
        for (File proc : procs) {
            // Only numeric /proc entries are processes, and their name is the pid.
            if (!proc.getName().matches("\\d+")) {
                continue;
            }
            try {
                // cmdline holds the arguments separated by NUL bytes, so a prefix match finds
                // processes whose first argument starts with the binary's path; entries that
                // vanish or cannot be read are skipped.
                String cmdline = new String(Files.readAllBytes(new File(proc, "cmdline").toPath()));
                if (cmdline.startsWith(path)) {
                    android.os.Process.killProcess(Integer.parseInt(proc.getName()));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
