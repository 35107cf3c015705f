package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** Themes and tint colours that follow the dark or light mode. */
public final class IconIds {
    public static final int dark = R.style.DialogDark;
    public static final int light = R.style.DialogLight;
    public static final int darkTint = R.color.dark_tint;
    public static final int lightTint = R.color.light_tint;
    public static final int theme_alternate = R.style.ThemeAlternate;
    public static final int theme_default = R.style.ThemeDefault;
}
