package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The app's drawables, by the names the code uses. */
public final class DrawableIds {
    public static final int backArrowDark = R.drawable.back_arrow_dark;
    public static final int backArrowLight = R.drawable.back_arrow_light;
    public static final int default_app_icon = R.drawable.default_app_icon;
    public static final int default_favicon = R.drawable.default_favicon;
    public static final int filter_off = R.drawable.filter_off;
    public static final int filter_on = R.drawable.filter_on;
    public static final int itemBackground = R.drawable.item_background;
    public static final int itemBackgroundSelected = R.drawable.item_background_selected;
    public static final int menu_background = R.drawable.menu_background;
    public static final int menu_background_alternate = R.drawable.menu_background_alternate;
    public static final int navBack = R.drawable.nav_back;
    public static final int navClose = R.drawable.nav_close;
    public static final int navigation_icon = R.drawable.navigation_icon;
    public static final int navigation_icon_alt = R.drawable.navigation_icon_alt;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int notification_icon = R.drawable.notification_icon;
}
