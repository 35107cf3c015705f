package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's layouts, by the names the code uses. */
public final class LayoutIds {
    public static final int activityAdvanceSettings = R.layout.activity_advance_settings;
    public static final int activityDns = R.layout.activity_dns;
    public static final int activity_app_manager = R.layout.activity_app_manager;
    public static final int activity_web = R.layout.activity_web;
    public static final int app_list_item = R.layout.app_list_item;
    public static final int config_item = R.layout.config_item;
    public static final int config_screen = R.layout.config_screen;
    public static final int dialogServerConfig = R.layout.dialog_server_config;
}
