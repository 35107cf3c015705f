package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's animations, by the names the code uses. */
public final class AnimRes {
    public static final int blink = R.anim.blink;
}
