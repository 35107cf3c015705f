package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's drawables of the tethering screen, by the names the code uses. */
public final class Drawables {
    public static final int back_arrow_dark = R.drawable.back_arrow_dark;
    public static final int back_arrow_light = R.drawable.back_arrow_light;
}
