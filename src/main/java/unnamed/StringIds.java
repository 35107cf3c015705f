package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's strings of the app manager, by the names the code uses. */
public final class StringIds {
    public static final int app_manager_title = R.string.app_manager_title;
}
