package app.pridevex.vpncore.crownXv2ray.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The tunnel's route arithmetic: networks are added as included or excluded, and the most
 * specific network that covers an address decides whether it goes through the tunnel.
 */
public class NetworkSpace {
    public final List<ipAddress> networks = new ArrayList<>();

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        public ipAddress(long netAddress, int networkMask, boolean include) {
            this.netAddress = netAddress;
            this.networkMask = networkMask;
            this.included = include;
        }

        public String getIPv4Address() {
            return CIDRIP.toDotted(netAddress);
        }

        /** Whether the other network lies inside this one. */
        public boolean containsNet(ipAddress other) {
            return networkMask <= other.networkMask && (other.netAddress & CIDRIP.mask(networkMask)) == netAddress;
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    public void addIP(CIDRIP ip, boolean include) {
        networks.add(new ipAddress(ip, include));
    }

    public void clear() {
        networks.clear();
    }

    /** The networks as they were added with the given state. */
    public Collection<ipAddress> getNetworks(boolean included) {
        List<ipAddress> result = new ArrayList<>();
        for (ipAddress net : networks) {
            if (net.included == included) {
                result.add(net);
            }
        }
        return result;
    }

    /** The fewest networks that cover exactly the included addresses. */
    public Collection<ipAddress> getPositiveIPList() {
        List<ipAddress> result = new ArrayList<>();
        collect(new ipAddress(0, 0, stateOf(0, 0, false)), result);
        return result;
    }

    private void collect(ipAddress range, List<ipAddress> result) {
        boolean split = false;
        for (ipAddress net : networks) {
            if (net.networkMask > range.networkMask && range.containsNet(net)) {
                split = true;
                break;
            }
        }
        if (!split) {
            if (range.included) {
                result.add(range);
            }
            return;
        }
        int len = range.networkMask + 1;
        long upper = range.netAddress | (1L << (32 - len));
        collect(new ipAddress(range.netAddress, len, stateOf(range.netAddress, len, range.included)), result);
        collect(new ipAddress(upper, len, stateOf(upper, len, range.included)), result);
    }

    /** The state of a network added for exactly this range (an exclusion wins a tie), else the inherited one. */
    private boolean stateOf(long address, int len, boolean inherited) {
        boolean found = false;
        boolean state = inherited;
        for (ipAddress net : networks) {
            if (net.netAddress == address && net.networkMask == len) {
                state = found ? state && net.included : net.included;
                found = true;
            }
        }
        return state;
    }
}
