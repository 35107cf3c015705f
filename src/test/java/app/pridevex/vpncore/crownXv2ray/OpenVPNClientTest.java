package app.pridevex.vpncore.crownXv2ray;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.crownXv2ray.activities.advanceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {
    @Before
    public void resetPrefs() {
        VpnPrefs.instance = null;
    }

    @Test
    public void startsAndOpensSettings() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        TextView status = client.findViewById(R.id.status_text);
        System.out.println("Main screen: " + status.getText());
        assertEquals("Disconnected", status.getText().toString());
        client.findViewById(R.id.open_settings).performClick();
        assertEquals(advanceSettings.class.getName(),
                shadowOf(client).getNextStartedActivity().getComponent().getClassName());
    }
}
