package unnamed;

import android.util.Log;

import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;

/** The app's log: messages go to Android's log; the flags it answers are read from the prefs. */
public final class Logger implements StringTable {
    public static final String TAG = "PrideVex";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logStatus(String status, String message) {
        Log.i(TAG, status + message);
    }

    /** Whether the user asked for the tunnel's output to be logged. */
    public static boolean isLoggingEnabled() {
        return PrideVexApplication.getDefaultPrefs().getBoolean(KEY_LOGGING, false);
    }

    /** Whether the tunnel is marked as connected. */
    public static boolean isActive() {
        return PrideVexApplication.getDefaultPrefs().getBoolean(KEY_CONNECTION_FLAG, false);
    }

    /** Whether the settings are locked against editing. */
    public static boolean isLocked() {
        return PrideVexApplication.getAppPrefs().getBoolean(EDIT_LOCKED, false);
    }
}
