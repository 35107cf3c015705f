package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's layouts of the tethering screen, by the names the code uses. */
public final class Layouts {
    public static final int activity_wifi_tethering = R.layout.activity_wifi_tethering;
    public static final int dialog_info = R.layout.dialog_info;
}
