/*
 * Builds the tun2socks command line from the tun descriptor and the addresses, and runs it as a
 * NativeProcess.
 */
package app.pridevex.vpncore.crownXv2ray.core.vpnutils;

import android.content.Context;
import android.os.ParcelFileDescriptor;

/** Runs the tun2socks binary: it carries the tun interface's packets to the SOCKS server. */
public class Tun2Socks extends NativeProcess {
    public static final String BINARY = "libtun2socks.so";

    public Tun2Socks(Context context, ParcelFileDescriptor tun, int mtu, String router, String tag,
                     String socksServer, String udpgwServer, String dnsServer, boolean transparentDns) {
        // The descriptor goes as its number and the netmask is fixed to a /24. A null udpgw or DNS
        // server becomes an empty string, and the DNS flag is passed as "true" or "false".
        super(context, BINARY,
                "--tunfd", String.valueOf(tun.getFd()),
                "--tunmtu", String.valueOf(mtu),
                "--netif-ipaddr", router,
                "--netif-netmask", "255.255.255.0",
                "--socks-server-addr", socksServer,
                "--udpgw-remote-server-addr", udpgwServer == null ? "" : udpgwServer,
                "--dnsgw", dnsServer == null ? "" : dnsServer,
                "--transparent-dns", String.valueOf(transparentDns),
                "--tag", tag);
    }
}
