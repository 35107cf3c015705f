/*
 * Checks NetworkSpace routing. Networks are added as included or excluded, and an address counts
 * as routed only when a network in getPositiveIPList contains it as a /32 host. The tests show
 * that the narrowest matching network decides.
 */
package app.pridevex.vpncore.crownXv2ray.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkSpaceTest {
    /**
     * Wraps the address as an included /32 host and asks whether any positive network contains it.
     * This relies on getPositiveIPList having already cut the excluded ranges out of the included
     * ones.
     */
    private static boolean routed(NetworkSpace space, String ip) throws Exception {
        NetworkSpace.ipAddress host = new NetworkSpace.ipAddress(new CIDRIP(ip, 32), true);
        for (NetworkSpace.ipAddress net : space.getPositiveIPList()) {
            if (net.containsNet(host)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mostSpecificNetworkDecides() throws Exception {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("10.1.0.0", 16), true);
        space.addIP(new CIDRIP("8.8.8.8", 32), false);
        assertTrue(routed(space, "11.0.0.1"));
        assertFalse(routed(space, "10.2.3.4"));
        assertTrue(routed(space, "10.1.200.9"));
        assertFalse(routed(space, "8.8.8.8"));
        assertTrue(routed(space, "8.8.8.9"));
        // Both excluded networks added above are reported.
        assertEquals(2, space.getNetworks(false).size());
    }

    @Test
    public void nothingIsRoutedWithoutAnInclude() throws Exception {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("192.168.0.0", 16), false);
        // An exclude on its own yields an empty positive list, because there is no include to
        // subtract it from.
        assertTrue(space.getPositiveIPList().isEmpty());
    }
}
