/*
 * Robolectric tests of the main screen. One checks the initial status and that each navigation
 * button starts the expected activity. The other walks the connect flow through the VPN permission
 * request, the service starts and the disconnect. Each test first clears the VpnPrefs singleton so
 * an earlier test's connection flag cannot leak in.
 */
package app.pridevex.vpncore.crownXv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.crownXv2ray.activities.advanceSettings;
import app.pridevex.vpncore.crownXv2ray.activities.webActivity;
import app.pridevex.vpncore.crownXv2ray.activities.wifiTethering;
import app.pridevex.vpncore.crownXv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.crownXv2ray.service.PrideVexService;
import app.pridevex.vpncore.crownXv2ray.service.VPNTunnelService;
import app.pridevex.vpncore.crownXv2ray.utils.dnsUtil.dnsActivity;

import com.belvetec.ang.util.PrideVexAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {
    @Before
    public void resetPrefs() {
        VpnPrefs.instance = null;
    }

    @Test
    public void startsAndOpensEachScreen() {
        // setup drives the activity through create, start and resume, so the views and the graph
        // exist before the checks.
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        TextView status = client.findViewById(R.id.status_text);
        System.out.println("Main screen: " + status.getText());
        assertEquals("Disconnected", status.getText().toString());
        // Guards against the graph's vertical scale being NaN or infinite on a fresh screen, as a
        // zero divisor would produce.
        assertTrue(Float.isFinite(client.trafficGraph.scaleY));
        int[] buttons = {R.id.open_settings, R.id.open_browser, R.id.open_apps, R.id.open_dns,
                R.id.open_tethering, R.id.open_servers, R.id.open_networks};
        // The two arrays are paired by index. Both the servers and the networks buttons are
        // expected to open ConfigSpinnerAdapter.
        Class<?>[] screens = {advanceSettings.class, webActivity.class, PrideVexAppManager.class, dnsActivity.class,
                wifiTethering.class, ConfigSpinnerAdapter.class, ConfigSpinnerAdapter.class};
        for (int i = 0; i < buttons.length; i++) {
            client.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void connectAsksPermissionThenStartsTheTunnelAndDisconnectStopsIt() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        ShadowActivity app = shadowOf(client);
        client.findViewById(R.id.connect_button).performClick();
        // The first click only asks for VPN permission, so the status must stay Disconnected until
        // a result arrives.
        Intent permission = app.getNextStartedActivityForResult().intent;
        assertEquals("Disconnected", ((TextView) client.findViewById(R.id.status_text)).getText().toString());
        // Returning RESULT_OK to the activity plays the user granting permission, which should
        // start the tunnel.
        app.receiveResult(permission, Activity.RESULT_OK, null);
        // Each getNextStartedService call removes one intent, so this line and the next check two
        // starts in order: PrideVexService first, then an intent with START_ACTION.
        assertEquals(PrideVexService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(VPNTunnelService.START_ACTION, app.getNextStartedService().getAction());
        assertEquals("Connected", ((TextView) client.findViewById(R.id.status_text)).getText().toString());
        assertTrue(VpnPrefs.getInstance(client).isConnectionFlag());

        // A second click while connected is expected to disconnect. It stops PrideVexService and
        // starts a VPNTunnelService intent, then sets the status back to Disconnected.
        client.findViewById(R.id.connect_button).performClick();
        assertEquals(PrideVexService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(VPNTunnelService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals("Disconnected", ((TextView) client.findViewById(R.id.status_text)).getText().toString());
    }
}
