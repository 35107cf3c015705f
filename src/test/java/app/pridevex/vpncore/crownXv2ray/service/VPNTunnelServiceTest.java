/*
 * Runs VPNTunnelService under Robolectric in two scenarios. In the first, a START_ACTION start's
 * worker thread builds the route space from preferences and, with no tunnel established, starts
 * PrideVexService. In the second, stopTunnelThreads runs while a worker is about to establish a
 * tunnel. A shadow Builder lets address strings be parsed on the JVM. Both tests read and set the
 * service's package-visible fields workerThread, routeSpace, privateAddress, running,
 * tunDescriptor and tun2socks directly.
 */
package app.pridevex.vpncore.crownXv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;
import app.pridevex.vpncore.crownXv2ray.core.vpnutils.VpnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.StringTable;
import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VPNTunnelServiceTest.ShadowVpnBuilder.class)
public class VPNTunnelServiceTest {
    /** Android parses the Builder's address strings with a libcore method that the JVM lacks. */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        @RealObject
        VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
            // Resolves the literal with InetAddress and delegates to the real overload that takes
            // an InetAddress, so the Builder still records the address.
            return real.addAddress(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) throws Exception {
            return real.addDnsServer(InetAddress.getByName(address));
        }
    }

    @Test
    public void startComputesTheRoutesAndResetsWhenNoTunnelIsEstablished() throws Exception {
        // Drops any VpnPrefs instance cached by an earlier test.
        VpnPrefs.instance = null;
        Robolectric.buildActivity(app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient.class).create();
        // Stores two comma-separated custom DNS servers and the connection flag before the start.
        // The worker's routes must then include the first server as a /32.
        PrideVexApplication.getDefaultPrefs().edit()
                .putBoolean(StringTable.KEY_CUSTOM_DNS_ENABLED, true)
                .putString(StringTable.KEY_CUSTOM_DNS, "9.9.9.9, 1.0.0.1")
                .putBoolean(StringTable.KEY_CONNECTION_FLAG, true).commit();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VPNTunnelService.class)
                .setAction(VPNTunnelService.START_ACTION);
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class, start).create().startCommand(0, 1).get();
        // The service is expected to enter the foreground while handling the start.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Waits up to ten seconds for the worker, which has to finish before routeSpace and
        // running can be read.
        service.workerThread.join(10000);

        assertTrue(service.routeSpace.getNetworks(true).toString().contains("9.9.9.9/32"));
        // The tunnel's own private subnet is kept out of the routed networks.
        assertTrue(service.routeSpace.getNetworks(false).toString().contains(
                service.privateAddress.mSubnet + "/" + service.privateAddress.mPrefixLength));
        // Without an established tunnel the worker leaves running false and queues a start of
        // PrideVexService, which is the next intent on the shadow's started-service list.
        assertFalse(service.running.get());
        Intent reset = shadowOf(service).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), reset.getComponent().getClassName());
    }

    @Test
    public void aStopWhileTheWorkerConfiguresLeavesNoForwarderRunning() throws Exception {
        VpnPrefs.instance = null;
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class).create().get();
        // Sets the private address directly, because this test delivers no start intent.
        service.privateAddress = VpnUtils.selectPrivateAddress();
        AtomicBoolean stopped = new AtomicBoolean();
        AtomicBoolean established = new AtomicBoolean(true);
        // The worker spins until the stop has been issued, then stores a descriptor and calls
        // establishTunnel, reproducing a stop that lands before the tunnel is configured. Opening
        // pom.xml read-only only provides a valid descriptor.
        Thread worker = new Thread(() -> {
            while (!stopped.get()) {
                Thread.onSpinWait();
            }
            try {
                service.tunDescriptor.set(ParcelFileDescriptor.open(new File("pom.xml"), ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (java.io.FileNotFoundException e) {
                throw new AssertionError(e);
            }
            established.set(service.establishTunnel("127.0.0.1:1080", new String[0], false, null, false));
        });
        service.workerThread = worker;
        worker.start();
        // The stop runs first and only afterwards releases the worker, so establishTunnel always
        // runs after the stop. It must return false and leave tun2socks unset.
        service.stopTunnelThreads();
        stopped.set(true);
        worker.join(5000);
        assertFalse(established.get());
        assertNull(service.tun2socks);
    }
}
