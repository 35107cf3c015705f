package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's colours, by the names the code uses. */
public final class ResIds {
    public static final int alternate_background = R.color.alternate_background;
    public static final int defaultColor = R.color.default_color;
    public static final int inactive_tab_text = R.color.inactive_tab_text;
    public static final int largeIconDark = R.color.large_icon_dark;
    public static final int largeIconLight = R.color.large_icon_light;
    public static final int primaryDark = R.color.primary_dark;
    public static final int primaryLight = R.color.primary_light;
    public static final int statusDark = R.color.status_dark;
    public static final int statusLight = R.color.status_light;
    public static final int warningDark = R.color.warning_dark;
    public static final int warningLight = R.color.warning_light;
    public static final int textColor = R.color.text_color;
    public static final int accentColor = R.color.accent_color;
    public static final int secondaryColor = R.color.secondary_color;
    public static final int inactiveColor = R.color.inactive_color;
    public static final int infoTextColor = R.color.info_text_color;
}
