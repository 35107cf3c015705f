package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's strings of the tethering screen, by the names the code uses. */
public final class Strings {
    public static final int wifi_tethering_title = R.string.wifi_tethering_title;
}
