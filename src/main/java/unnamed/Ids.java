package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's view ids of the tethering screen, by the names the code uses. */
public final class Ids {
    public static final int address_text = R.id.address_text;
    public static final int dialog_header = R.id.dialog_header;
    public static final int dialog_message = R.id.dialog_message;
    public static final int dialog_ok_container = R.id.dialog_ok_container;
    public static final int dialog_ok_text = R.id.dialog_ok_text;
    public static final int dialog_secondary_button = R.id.dialog_secondary_button;
    public static final int dialog_title = R.id.dialog_title;
    public static final int help_button = R.id.help_button;
    public static final int port_input = R.id.port_input;
    public static final int refresh_button = R.id.refresh_button;
    public static final int settings_icon = R.id.settings_icon;
    public static final int start_button = R.id.start_button;
    public static final int start_button_container = R.id.start_button_container;
    public static final int status_text = R.id.status_text;
    public static final int stop_button = R.id.stop_button;
    public static final int stop_button_container = R.id.stop_button_container;
    public static final int toolbar = R.id.toolbar;
}
