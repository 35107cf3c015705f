package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/** Small helpers the screens share: network state, messages to the user and the log. */
public final class ActivityHelper {
    public static Context context;

    public ActivityHelper(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A context is usable while it exists and, for an activity, while it is not finishing. */
    public static boolean isValid(Context ctx) {
        return ctx != null && !(ctx instanceof Activity && ((Activity) ctx).isFinishing());
    }

    public static void log(String title, String detail) {
        Logger.log(title + " " + detail);
    }

    public static void logError(String title, String detail) {
        Logger.logError(title + " " + detail);
    }

    public static void showMessage(String title, String message) {
        Logger.log(title + " " + message);
        if (context != null) {
            Toast.makeText(context, title + " " + message, Toast.LENGTH_SHORT).show();
        }
    }
}
