package app.pridevex.vpncore.crownXv2ray;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The application: holds the two preference stores that the whole app reads. */
public class PrideVexApplication extends Application {
    public static PrideVexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The app's own store: lists, search state, screen state. */
    public static SharedPreferences getAppPrefs() {
        return instance.getSharedPreferences(instance.getPackageName() + "_app", Context.MODE_PRIVATE);
    }

    /** The default store: settings of the tunnel. */
    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }
}
