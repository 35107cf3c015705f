package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's strings, by the names the code uses. */
public final class StringRes {
    public static final int advanceSettingsTitle = R.string.advance_settings_title;
    public static final int errorMessage = R.string.error_message;
    public static final int reset_message = R.string.reset_message;
    public static final int session_name = R.string.session_name;
    public static final int statusMessage = R.string.status_message;
}
