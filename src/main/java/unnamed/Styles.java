package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's styles of the tethering screen, by the names the code uses. */
public final class Styles {
    public static final int dialog_animation = R.style.dialog_animation;
}
