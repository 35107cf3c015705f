/*
 * Parses an IPv4 address and prefix length into a network address kept as an unsigned 32-bit value
 * in a long, and turns such values back into dotted text.
 */
package app.pridevex.vpncore.crownXv2ray.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** An IPv4 network: an address with a prefix length, kept as its network address. */
public class CIDRIP {
    public final long address;
    public final int len;

    public CIDRIP(String ip, int len) throws UnknownHostException {
        byte[] bytes = InetAddress.getByName(ip).getAddress();
        // An IPv6 address yields 16 bytes and is refused, as is a prefix outside 0 to 32.
        if (bytes.length != 4 || len < 0 || len > 32) {
            throw new IllegalArgumentException("not an IPv4 network: " + ip + "/" + len);
        }
        long value = 0;
        for (byte b : bytes) {
            // Masked with 0xFF because Java bytes are signed: 192 is held as -64 and would
            // otherwise spread ones over the high bits.
            value = (value << 8) | (b & 0xFF);
        }
        this.len = len;
        this.address = value & mask(len);
    }

    public static long mask(int len) {
        return len == 0 ? 0 : (0xFFFFFFFFL << (32 - len)) & 0xFFFFFFFFL;
    }

    public static String toDotted(long address) {
        return ((address >> 24) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + (address & 0xFF);
    }

    @Override
    public String toString() {
        return toDotted(address) + "/" + len;
    }
}
