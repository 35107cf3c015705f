/*
 * Stores and reads the app's VPN settings in two SharedPreferences stores and builds display text,
 * notification intents and a connection config string from them. Callers get the single instance
 * through getInstance, which also refreshes the shared context used to resolve colors. Every
 * setter writes through the editor of one store and its getter reads the same store, so a key must
 * stay paired with the same store on both sides. Many getters put raw values through TextCodec
 * steps, and getResolvedValue combines several of these into derived values such as user name,
 * subtitle and host parts. buildConfigString merges a stored JSON config with those derived values
 * into a single formatted string.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;
import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class VpnPrefs implements StringTable {

    /**
     * Cached instance returned by getInstance; it is created on the first call and kept for the
     * life of the process.
     */
    public static VpnPrefs instance;
    /**
     * Store read by getters whose setters use defaultEditor; it is filled from
     * PrideVexApplication.getAppPrefs in the constructor.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences prefs;
    /**
     * Editor bound to defaultPrefs; every setter calls apply on it, so values are visible in
     * memory at once and written to disk in the background.
     */
    public static SharedPreferences.Editor defaultEditor;
    public static SharedPreferences.Editor editor;
    /**
     * Context used by the color getters; getInstance replaces it on every call, so it is the
     * context of the most recent caller.
     */
    public static Context appContext;
    /**
     * Last status string that logNetworkInfo produced, kept so that an unchanged status is not
     * logged twice.
     */
    public static String lastNetworkInfo;
    /**
     * Activity opened from the notification when set through setActivityClass; while it is null,
     * getContentPendingIntent falls back to buildLaunchPendingIntent.
     */
    public static Class activityClass = null;
    public final ConnectivityManager connectivityManager;

    /**
     * Each construction overwrites the static stores, editors and context, which all instances
     * share.
     */
    public VpnPrefs(Context context) {

        appContext = context;
        defaultPrefs = PrideVexApplication.getAppPrefs();
        prefs = PrideVexApplication.getDefaultPrefs();
        defaultEditor = defaultPrefs.edit();
        editor = prefs.edit();
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));
    }

    public static void setActivityClass(Class c) {
        activityClass = c;
    }

    /**
     * Builds a launch intent for an activity named by the package name plus a fixed suffix, with
     * one string extra, and wraps it in an immutable PendingIntent.
     */
    public static PendingIntent buildLaunchPendingIntent(Context ctx) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx, ctx.getPackageName() + StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with an intent of the same component makes the system return the same
        // PendingIntent on repeated calls; FLAG_IMMUTABLE is required for PendingIntents on recent
        // Android versions.
        PendingIntent result = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return result;
    }

    /**
     * Lazy singleton: the first caller's context builds the stores, and later callers only swap
     * appContext.
     */
    public static VpnPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new VpnPrefs(context);
        }
        appContext = context;

        return instance;
    }

    /**
     * Formats a byte count either as a size with base 1024 or, when speed is true, as a bit rate
     * with base 1000. Example: 1536 with speed false gives exp 1 and value 1.5; with speed true
     * the value becomes 12288 bits, exp 1 and value 12.288.
     */
    public static String formatByteCount(long number, boolean speed) {
        if (speed) {
            // Converts bytes to bits before choosing units for a rate.
            number *= 8;
        }
        int unit = speed ? 1000 : 1024;
        // Values below one unit, including any negative value, get only the plain suffix, because
        // exp would otherwise be 0 and charAt(exp - 1) would fail.
        if (number < unit)
            return number + (speed ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        double r = (double) number;
        // Exponent of the largest unit that does not exceed the value
        int exp = (int) (Math.log(r) / Math.log(unit));
        // Unit letter taken from a prefix string at index exp - 1, so exp 1 picks its first
        // letter; values large enough to exceed that string's length throw
        // StringIndexOutOfBoundsException.
        String pre = (speed ? StringDecoder.decode("", "") : StringDecoder.decode("", "")).charAt(exp - 1) + "";
        if (speed) {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""), (r / Math.pow(unit, exp)), pre);
        } else {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""), (r / Math.pow(unit, exp)), pre);
        }


    }

    /**
     * Prefers an intent for the registered activity class and falls back to the package launch
     * intent when that returns null.
     */
    public static PendingIntent getContentPendingIntent(Context c) {

        PendingIntent intent = createActivityPendingIntent(c);

        if (intent != null)
            return intent;


        return buildLaunchPendingIntent(c);

    }

    /**
     * Builds a PendingIntent for activityClass, or returns null when no class is set or building
     * it throws; the error is logged with the caller's class name.
     */
    public static PendingIntent createActivityPendingIntent(Context c) {


        try {
            if (activityClass != null) {
                Intent intent = new Intent(c, activityClass);
                try {
                    // Reads two public static fields of activityClass by reflection: the first
                    // gives the extra's name and the second, parsed as an int, its value. A
                    // missing field or a non-numeric value is swallowed, and the intent is then
                    // sent without that extra.
                    intent.putExtra(
                            Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).
                                    toString(),
                            Integer.valueOf(Integer.parseInt(Objects.requireNonNull(activityClass.
                                    getField(StringDecoder.decode("", "")).get(null)).toString())));
                } catch (Exception ignored) {
                }
                // SINGLE_TOP reuses a running top instance, and NEW_TASK lets the intent start
                // from a non-activity context such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT makes an existing PendingIntent of the same request code
                // take the new extras.
                return PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (Exception e) {
            Logger.logError(c.getClass().getCanonicalName() + StringDecoder.decode("", "") + e.getMessage());
        }
        return null;

    }

    /**
     * Returns the stored token, or an empty string when it is unset; a read failure, such as the
     * key holding a non-string value, is rethrown unchecked.
     */
    public String getToken() {
        try {
            return prefs.getString(KEY_TOKEN, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true only when versionA is greater than versionB, comparing tokens split by a fixed
     * separator as integers from the left. Example: tokens [1,2,10] against [1,2,9] give true, and
     * equal versions give false.
     */
    public boolean isVersionNewer(String versionA, String versionB) {
        String[] sVersionAtokens = versionA.split(StringDecoder.decode("", ""));
        String[] sVersionBtokens = versionB.split(StringDecoder.decode("", ""));
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < sVersionAtokens.length && i < sVersionBtokens.length && sVersionAtokens[i].equals(sVersionBtokens[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < sVersionAtokens.length && i < sVersionBtokens.length) {
            // A non-numeric differing token throws NumberFormatException here; tokens inside the
            // common prefix are compared only as text.
            int iVersionA = Integer.parseInt(sVersionAtokens[i]);
            int iVersionB = Integer.parseInt(sVersionBtokens[i]);
            return Integer.signum(Integer.valueOf(iVersionA).compareTo(iVersionB)) > 0;
        } else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(sVersionAtokens.length - sVersionBtokens.length) > 0;
        }
    }

    /**
     * Returns a dialog style resource id, not a drawable, chosen by the dark-mode flag.
     */
    public int getSmallIconId() {
        return isDarkMode() ? R.style.DialogDark : R.style.DialogLight;
    }

    public boolean isAutoStartEnabled() {
        return prefs.getBoolean(KEY_AUTO_START, false);
    }

    /**
     * Written to defaultPrefs; getDisplayText and getDefaultHost read this key back through
     * TextCodec.normalize.
     */
    public void setPrimaryHost(String value) {
        defaultEditor.putString(KEY_PRIMARY_HOST, value).apply();
    }

    /**
     * Reads a stored two-part value and falls back to a fixed pair when it is too short.
     * setProfileSafe writes this key.
     */
    public String[] getSplitPair() {
        String str = prefs.getString(KEY_SPLIT_PAIR, StringDecoder.decode("", ""));
        String[] parts = str.split(StringDecoder.decode("", ""));
        String result = Arrays.toString(parts);
        // The length test runs on the Arrays.toString form, which adds brackets and a comma with a
        // space. Example: parts [ab, cd] give "[ab, cd]", 8 chars, so the fallback is used; parts
        // [abc, def] give 10 chars and are returned. Any parts after the first two are dropped.
        if (result.length() <= 9 || parts.length < 2) {
            return new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else {
            return new String[]{parts[0], parts[1]};
        }
    }

    public void setSelectedFilters(Set value) {
        editor.putStringSet(KEY_SELECTED_FILTERS, value).apply();
    }

    /**
     * Resolves a color int through ContextCompat with appContext, so getInstance must have run
     * first.
     */
    public int getLargeIconId() {
        return isDarkMode() ? ContextCompat.getColor(appContext, R.color.large_icon_dark) : ContextCompat.getColor(appContext, R.color.large_icon_light);
    }

    public boolean isSecondaryEnabled() {
        return prefs.getBoolean(KEY_SECONDARY_ENABLED, true);
    }

    public void setUserName(String value) {
        defaultEditor.putString(KEY_USER_NAME, value).apply();
    }

    public String getDefaultString() {
        return prefs.getString(KEY_DEFAULT_STRING, StringDecoder.decode("", ""));
    }

    public void setLastHost(String value) {
        editor.putString(KEY_LAST_HOST, value).apply();
    }

    public boolean isRetryEnabled() {
        return prefs.getBoolean(KEY_RETRY_ENABLED, true);
    }

    public String getTitleText() {
        return prefs.getString(KEY_TITLE_TEXT, StringDecoder.decode("", ""));
    }

    public void setSortMode(int value) {
        editor.putInt(KEY_SORT_MODE, value).apply();
    }

    /**
     * Debug enabled flag
     *
     * @return True if debugging enabled
     */
    public boolean isDebugEnabled() {
        return prefs.getBoolean(KEY_DEBUG_ENABLED, false);
    }

    /**
     * Joins prefix, body and suffix in that order; getCombinedText uses prefix, suffix and body
     * instead.
     */
    public String getCombinedInfo() {
        return getPrefix() + getBody() + getSuffix();
    }

    public void setFeatureFlag(Boolean value) {
        defaultEditor.putBoolean(KEY_FEATURE_FLAG, value).apply();
    }

    public boolean isHidden() {
        return prefs.getBoolean(KEY_HIDDEN, false);
    }

    /**
     * Always logs the status string, and adds a formatted info line with the connection type when
     * that type differs from a fixed value.
     */
    public void showStatusToast() {
        Logger.logStatus(StringDecoder.decode("", ""), appContext.getResources().getString(R.string.status_message));
        if (!getConnectionType().equals(StringDecoder.decode("", ""))) {
            Logger.logInfo(String.format(StringDecoder.decode("", ""), getConnectionType(), appContext.getResources().getString(R.string.status_message)));
        }
    }

    public void setDescriptor(String value) {
        editor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isAllowed() {
        return prefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    public boolean hasDefaultPrefix() {
        return getPrefix().equals(StringDecoder.decode("", ""));
    }

    public void setLimit(int value) {
        editor.putInt(KEY_LIMIT, value).apply();
    }

    public boolean isDisconnected() {
        return prefs.getBoolean(KEY_DISCONNECTED, false);
    }

    public boolean hasDefaultBody() {
        return getBody().equals(StringDecoder.decode("", ""));
    }

    /**
     * Set connection status
     *
     * @param value Boolean connection status
     */
    public void setConnectionFlag(boolean value) {
        editor.putBoolean(KEY_CONNECTION_FLAG, value).apply();
    }

    /**
     * The default is decrypted with a key derived from CryptoUtil.seed on every call, even when
     * the key is stored, because Java evaluates arguments first; any failure is rethrown
     * unchecked.
     */
    public String getUpstreamKey() {
        try {

            return prefs.getString(KEY_UPSTREAM, CryptoUtil.decrypt(StringDecoder.decode("", ""), TextCodec.deriveKey(CryptoUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public boolean hasDefaultSuffix() {

        return getSuffix().equals(StringDecoder.decode("", ""));

    }

    public void setOption(String value) {
        editor.putString(KEY_OPTION, value).apply();
    }

    public String getCurrentProfile() {
        return prefs.getString(KEY_CURRENT_PROFILE, StringDecoder.decode("", ""));
    }

    /**
     * Compares the stored upstream after OpenVPNClient.decryptValue with the CryptoUtil-decrypted
     * default; needsReconnect uses the result.
     */
    public boolean isUpstreamDefault() {
        try {
            return getDecryptedUpstream().equals(CryptoUtil.decrypt(StringDecoder.decode("", ""), TextCodec.deriveKey(CryptoUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setCertName(String value) {
        defaultEditor.putString(KEY_CERT_NAME, value).apply();
    }

    public int getWarningIconId() {
        return isDarkMode() ? ContextCompat.getColor(appContext, R.color.warning_dark) : ContextCompat.getColor(appContext, R.color.warning_light);
    }

    public boolean hasEmptyBody() {
        return getBody().equals(StringDecoder.decode("", ""));
    }

    public void setProfileName(String value) {
        defaultEditor.putString(KEY_PROFILE_NAME, value).apply();
    }

    public Boolean getOptionalFlag() {
        return defaultPrefs.getBoolean(KEY_OPTIONAL_FLAG, false);
    }

    public boolean isPremium() {
        return prefs.getBoolean(KEY_PREMIUM, false);
    }

    public void setPort(int value) {
        editor.putInt(KEY_PORT, value).apply();
    }

    public Boolean getExtraFlag() {
        return defaultPrefs.getBoolean(KEY_EXTRA_FLAG, false);
    }

    /**
     * Decides from the stored mode and derived text: modes 1 and 8 give false, display text
     * containing a fixed value gives false, mode 4 gives true, and every other case is true only
     * when the resolved user name lacks a second fixed value. With nothing stored, getMode returns
     * 1, so the result is false.
     */
    public boolean shouldUseProxy() {
        String temp = StringDecoder.decode("", "");
        if (getMode() == 1)
            return false;        // Block this

        if (getMode() == 8)
            return false;        // Block this

        if (getDisplayText().contains(temp))
            return false;        // Block this


        if (getMode() == 4)        // Allow this
            return true;


        temp = StringDecoder.decode("", "");

        // Mode 5 and all remaining modes return this same test result.
        boolean testOutcome = !getResolvedValue(KEY_USER_NAME).contains(temp);

        if (getMode() == 5)
            return testOutcome;

        return testOutcome;
    }

    public void setAlias(String alias) {
        editor.putString(KEY_ALIAS, alias).apply();
    }

    /**
     * The setter stores the value unchanged; reading applies TextCodec unwrap, decode and unpack
     * in this order, as getServerKey does.
     */
    public String getPublicKey() {
        String result = defaultPrefs.getString(KEY_PUBLIC_KEY, "");
        result = TextCodec.unwrap(result);
        result = TextCodec.decode(result);
        result = TextCodec.unpack(result);
        return result;
    }

    /**
     * Builds a one-line network status and logs it when forced or when it differs from the
     * previous status.
     */
    public void logNetworkInfo(boolean force) {
        String netstatus;
        try {
            NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();

            if (netinfo == null)
                netstatus = StringDecoder.decode("", "");
            else {
                String subtype = netinfo.getSubtypeName();
                // Null subtype or extra info is replaced with an empty string, so the formatted
                // line shows nothing for it.
                if (subtype == null)
                    subtype = "";

                String extrainfo = netinfo.getExtraInfo();
                if (extrainfo == null)
                    extrainfo = "";

                netstatus = String.format(StringDecoder.decode("", ""), netinfo.getTypeName(),
                        netinfo.getDetailedState(), extrainfo, subtype);
            }
        } catch (Exception e) {
            // Any failure while querying the network is reported through its exception message in
            // place of the status.
            netstatus = e.getMessage();
        }
        // lastNetworkInfo is updated even when nothing is logged, so the next call compares
        // against the newest status.
        if (force || !netstatus.equals(lastNetworkInfo))
            Logger.logInfo(netstatus);
        lastNetworkInfo = netstatus;
    }

    public void setServerName(String value) {
        defaultEditor.putString(KEY_SERVER_NAME, value).apply();
    }

    /**
     * When the normalized primary host contains a fixed value, it is returned alone. Otherwise the
     * text is primary host, separator, server name, a space, resolved subtitle and a trailing
     * newline.
     */
    public String getDisplayText() {
        String result;
        if (TextCodec.normalize(defaultPrefs.getString(KEY_PRIMARY_HOST, "")).contains(StringDecoder.decode("", "")))
            return TextCodec.normalize(defaultPrefs.getString(KEY_PRIMARY_HOST, ""));
        result = TextCodec.normalize(defaultPrefs.getString(KEY_PRIMARY_HOST, "")) + StringDecoder.decode("", "") + getServerName() + " " + getResolvedValue(KEY_SUBTITLE) + "\n";

        return result;

    }

    public void setLabel(String value) {
        editor.putString(KEY_LABEL, value).apply();
    }

    public String getCombinedText() {
        return getPrefix() + getSuffix() + getBody();
    }

    public void setHostName(String value) {
        defaultEditor.putString(KEY_HOST_NAME, value).apply();
    }

    public void setSubtitle(String value) {
        defaultEditor.putString(KEY_SUBTITLE, value).apply();
    }

    /**
     * Get all selected filter strings
     *
     * @return Set of selected filter strings
     */
    public Set getSelectedFilters() {
        // An unset key returns a new empty HashSet from each call.
        return prefs.getStringSet(KEY_SELECTED_FILTERS, new HashSet<>());
    }

    public void setDescription(String value) {
        defaultEditor.putString(KEY_DESCRIPTION, value).apply();
    }

    public void setConnectionType(String value) {
        editor.putString(KEY_CONNECTION_TYPE, value).apply();
    }

    public String getLastHost() {
        return prefs.getString(KEY_LAST_HOST, "");
    }

    public void setInfo(String info) {

        defaultEditor.putString(KEY_INFO, info).apply();
    }

    public void setStateFlag(Boolean value) {
        defaultEditor.putBoolean(KEY_STATE_FLAG, value).apply();
    }

    /**
     * Reads the key that setSortMode writes, with 1 as the default; shouldUseProxy branches on
     * this value.
     */
    public int getMode() {
        return prefs.getInt(KEY_SORT_MODE, 1);
    }

    public void setLoggingEnabled(boolean value) {
        editor.putBoolean(KEY_LOGGING, value).apply();
    }

    public void setServerKey(String value) {
        defaultEditor.putString(KEY_SERVER_KEY, value).apply();
    }

    public void setFirstRun(boolean value) {
        editor.putBoolean(KEY_FIRST_RUN, value).apply();
    }

    public void setUpstreamKey(String value) {
        editor.putString(KEY_UPSTREAM, value).apply();
    }

    public Boolean getFeatureFlag() {
        return defaultPrefs.getBoolean(KEY_FEATURE_FLAG, false);
    }

    public void setExtraInfo(String value) {
        defaultEditor.putString(KEY_EXTRA_INFO, value).apply();
    }

    public void setDescriptionPadded(boolean value) {
        editor.putBoolean(KEY_PAD_DESCRIPTION, value).apply();
    }

    public String getStoredText() {
        return prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setFlagDefault(Boolean value) {
        defaultEditor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    public void setPayload(String value) {
        defaultEditor.putString(KEY_PAYLOAD, value).apply();
    }

    public int getLimit() {
        return prefs.getInt(KEY_LIMIT, 3);
    }

    public void setPrefix(String value) {
        editor.putString(KEY_PREFIX, value).apply();
    }

    public void setGateway(String value) {
        editor.putString(KEY_GATEWAY, value).apply();
    }

    /**
     * Get connection flag status
     *
     * @return True if connected flag is true
     */
    public boolean isConnectionFlag() {
        return prefs.getBoolean(KEY_CONNECTION_FLAG, false);
    }

    public void setBody(String value) {
        editor.putString(KEY_BODY, value).apply();
    }

    public void setReconnectDelay(int value) {
        editor.putInt(KEY_RECONNECT_DELAY, value).apply();
    }

    public String getHostName() {
        return defaultPrefs.getString(KEY_HOST_NAME, "");
    }

    public int getStatusIconId() {
        return isDarkMode() ? ContextCompat.getColor(appContext, R.color.status_dark) : ContextCompat.getColor(appContext, R.color.status_light);
    }

    public void setDarkMode(boolean flag) {
        editor.putBoolean(KEY_DARK_MODE, flag).apply();
    }

    public void setDisconnected(boolean flag) {
        editor.putBoolean(KEY_DISCONNECTED, flag).apply();
    }

    public int getPrimaryIconId() {
        return isDarkMode() ? ContextCompat.getColor(appContext, R.color.primary_dark) : ContextCompat.getColor(appContext, R.color.primary_light);
    }

    public String getOption() {
        return prefs.getString(KEY_OPTION, StringDecoder.decode("", ""));
    }

    public void setAutoConnect(boolean flag) {
        editor.putBoolean(KEY_AUTO_CONNECT, flag).apply();
    }

    public void setConfig(String value) {
        defaultEditor.putString(KEY_CONFIG, value).apply();
    }

    /**
     * Stored description
     *
     * @return Description, with a trailing space when padding is enabled
     */
    public String getDescription() {
        String defaultMessage;

        // When padding is enabled, which is the default, one space is appended, even to an empty
        // description.
        if (!isDescriptionPadded()) {
            defaultMessage = defaultPrefs.getString(KEY_DESCRIPTION, "");
        } else {
            defaultMessage = defaultPrefs.getString(KEY_DESCRIPTION, "") + " ";

        }
        return defaultMessage;

    }

    /**
     * Applies four TextCodec steps to the stored value: decode, a second decoding step, normalize
     * and restore. getResolvedValue and buildDialogText use it.
     */
    public String getCertName() {
        String result = defaultPrefs.getString((KEY_CERT_NAME), "");
        result = TextCodec.decode(result);
        result = TextCodec.deobfuscate(result);
        result = TextCodec.normalize(result);
        return TextCodec.restore(result);

    }

    public void setUsingTemplate(boolean value) {
        editor.putBoolean(KEY_USE_TEMPLATE, value).apply();
    }

    public void setAddress(String value) {
        defaultEditor.putString(KEY_ADDRESS, value).apply();
    }

    public int getDefaultIconId() {
        return isDarkMode() ? R.style.DialogDark : R.style.DialogLight;
    }

    /**
     * Builds dialog text ending in a newline, or returns an empty string when the display text
     * contains a fixed value.
     */
    public String buildDialogText() {
        if (getDisplayText().contains(StringDecoder.decode("", ""))) {
            return "";
        }

        String userName = getResolvedValue(KEY_USER_NAME);
        String option = getOption();
        String[] hostaddress = option.split(StringDecoder.decode("", ""));

        // The branch depends on whether the resolved user name contains a fixed value: if it does,
        // cert and profile names fill a format line followed by the user name.
        boolean nonEmpty = userName.contains(StringDecoder.decode("", ""));

        StringBuilder sb = new StringBuilder();
        if (nonEmpty) {

            sb.append(String.format(StringDecoder.decode("", ""), getResolvedValue(KEY_CERT_NAME), getResolvedValue(KEY_PROFILE_NAME)));
            sb.append("\n");
            sb.append(userName);
            sb.append("\n");

        } else {

            // The stored option must split into at least two parts, otherwise indexing [1] throws
            // ArrayIndexOutOfBoundsException.
            sb.append(String.format(StringDecoder.decode("", ""), hostaddress[0], hostaddress[1]));
            sb.append("\n");
        }
        return sb.toString();


    }

    public void setHostSuffix(String value) {
        defaultEditor.putString(KEY_HOST_SUFFIX, value).apply();
    }

    public void setRangeStart(String value) {
        defaultEditor.putString(KEY_RANGE_START, value).apply();
    }

    public String getInfo() {
        return defaultPrefs.getString(KEY_INFO, "");
    }

    /**
     * Joins the server name with one other stored part. Premium users get the host suffix, else
     * the host prefix, else the raw subtitle, in that order of preference; non-premium users
     * always get the subtitle form. getResolvedValue later splits this result and takes its first
     * or second part.
     */
    public String getDefaultHost() {
        String result;
        if (isPremium()) {
            if (!TextCodec.normalize(defaultPrefs.getString(KEY_HOST_SUFFIX, "")).isEmpty()) {
                result = getServerName() + StringDecoder.decode("", "") + TextCodec.normalize(defaultPrefs.getString(KEY_HOST_SUFFIX, "")) + StringDecoder.decode("", "");
            } else if (!TextCodec.normalize(defaultPrefs.getString(KEY_HOST_PREFIX, "")).isEmpty()) {
                result = TextCodec.normalize(defaultPrefs.getString(KEY_HOST_PREFIX, "")) + StringDecoder.decode("", "") + getServerName() + StringDecoder.decode("", "");
            } else
                result = getServerName() + StringDecoder.decode("", "") + defaultPrefs.getString(KEY_SUBTITLE, StringDecoder.decode("", ""));
        } else
            result = getServerName() + StringDecoder.decode("", "") + defaultPrefs.getString(KEY_SUBTITLE, StringDecoder.decode("", ""));
        return result;

    }

    public void setPrimaryColor(int value) {
        editor.putInt(KEY_PRIMARY_COLOR, value).apply();
    }

    public void setRangeEnd(String value) {
        defaultEditor.putString(KEY_RANGE_END, value).apply();
    }

    /**
     * Chooses the first label when the prefix equals a fixed value, and the second otherwise.
     */
    public String getYesNoLabel() {
        String enable = StringDecoder.decode("", "");
        String disable = StringDecoder.decode("", "");
        if (this.hasDefaultPrefix())
            return enable;
        return disable;
    }

    public int getPort() {
        return prefs.getInt(KEY_PORT, 5);
    }

    public void setShowNotification(boolean value) {
        editor.putBoolean(KEY_SHOW_NOTIFICATION, value).apply();
    }

    public void setDefaultKey(String value) {
        defaultEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public boolean isLoggingEnabled() {
        return prefs.getBoolean(KEY_LOGGING, false);
    }

    public String getStoredValue() {
        return prefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setKeepAlive(boolean value) {
        editor.putBoolean(KEY_KEEP_ALIVE, value).apply();
    }

    public void setSecret(String value) {
        defaultEditor.putString(KEY_SECRET, value).apply();
    }

    public boolean isFirstRun() {
        return prefs.getBoolean(KEY_FIRST_RUN, true);
    }

    /**
     * Derives a display or connection value for a settings key. Some keys get TextCodec steps,
     * some get fixed values replaced with parts of getDefaultHost or the cert name, and two are
     * looked up by stored index in a name table. Any other key returns the raw defaultPrefs
     * string, or an empty string when unset.
     */
    public String getResolvedValue(String key) {
        if (key.equals(KEY_SERVER_NAME)) {
            // Server name resolves to the first part of the default host, not to the stored server
            // name.
            return getDefaultHost().split(StringDecoder.decode("", ""))[0];
        }
        if (key.equals(KEY_RANGE_START)) {
            String result = defaultPrefs.getString(KEY_RANGE_START, "");
            result = TextCodec.decode(result);
            result = TextCodec.deobfuscate(result);
            result = TextCodec.normalize(result);
            return result;
        }

        if (key.equals(KEY_RANGE_END)) {
            String result = defaultPrefs.getString(KEY_RANGE_END, "");
            result = TextCodec.decode(result);
            result = TextCodec.deobfuscate(result);
            result = TextCodec.normalize(result);
            return result;
        }

        // Both fixed values in the stored user name are replaced, with the cert name when a
        // template is used and with the default host's first part otherwise.
        if (key.equals(KEY_USER_NAME)) {
            if (isUsingTemplate()) {
                return TextCodec.normalize(defaultPrefs.getString(KEY_USER_NAME,
                        ""))
                        .replace(StringDecoder.decode("", ""), getCertName())
                        .replace(StringDecoder.decode("", ""), getCertName());
            } else {
                return TextCodec.normalize(defaultPrefs.getString(KEY_USER_NAME, ""))
                        .replace(StringDecoder.decode("", ""), getDefaultHost().split(StringDecoder.decode("", ""))[0])
                        .replace(StringDecoder.decode("", ""), getDefaultHost().split(StringDecoder.decode("", ""))[0]);
            }

        }

        if (key.equals(KEY_PAYLOAD)) {

            return getPayload()
                    .replace(StringDecoder.decode("", ""), getDefaultHost().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getDefaultHost().split(StringDecoder.decode("", ""))[0]);
        }

        // With a template, the cert name comes from the default host, not from the stored cert
        // value.
        if (key.equals(KEY_CERT_NAME)) {
            if (isUsingTemplate()) {
                return getDefaultHost().split(StringDecoder.decode("", ""))[0];
            } else {
                return getCertName();
            }
        }
        if (key.equals(KEY_NOTE)) {
            return TextCodec.normalize(defaultPrefs.getString(KEY_NOTE, ""));
        }
        if (key.equals(KEY_REMARK)) {


            return TextCodec.normalize(defaultPrefs.getString(KEY_REMARK, ""));
        }

        if (key.equals(KEY_HOST_PREFIX)) {
            return TextCodec.normalize(defaultPrefs.getString(KEY_HOST_PREFIX, ""));
        }

        if (key.equals(KEY_HOST_SUFFIX)) {
            return TextCodec.normalize(defaultPrefs.getString(KEY_HOST_SUFFIX, ""));
        }

        if (key.equals(KEY_FILTER_TEXT)) {
            // Removes every occurrence of a fixed value from the normalized filter text.
            String result = TextCodec.normalize(defaultPrefs.getString(KEY_FILTER_TEXT, ""));
            if (result.contains(StringDecoder.decode("", ""))) {
                result = result.replace(StringDecoder.decode("", ""), "");
            }
            return result;
        }
        // Subtitle is the keyNames entry at the stored index (default 0). When that entry equals a
        // fixed value, the second part of the default host is used instead, which requires that
        // host to split into at least two parts.
        if (key.equals(KEY_SUBTITLE)) {

            String[] s = keyNames;


            // An index outside keyNames throws ArrayIndexOutOfBoundsException; setters in this
            // class never write KEY_NAME_INDEX.
            String name = s[defaultPrefs.getInt(KEY_NAME_INDEX, 0)];

            if (name.equals(StringDecoder.decode("", ""))) {
                name = getDefaultHost().split(StringDecoder.decode("", ""))[1];
            } else {
                name = s[defaultPrefs.getInt(KEY_NAME_INDEX, 0)];
            }
            return name;
        }

        // Profile name is the messageNames entry at the stored index; when it equals a fixed
        // value, the stored profile name string is returned.
        if (key.equals(KEY_PROFILE_NAME)) {

            String[] s = messageNames;


            String name = s[defaultPrefs.getInt(KEY_MESSAGE_INDEX, 0)];

            if (name.equals(StringDecoder.decode("", ""))) {
                name = defaultPrefs.getString(KEY_PROFILE_NAME, StringDecoder.decode("", ""));
            } else {
                name = s[defaultPrefs.getInt(KEY_MESSAGE_INDEX, 0)];
            }
            return name;
        }

        return defaultPrefs.getString(key, "");
    }

    public void setCertificate(String value) {
        defaultEditor.putString(KEY_CERTIFICATE, value).apply();
    }

    public void setUuid(String value) {
        defaultEditor.putString(KEY_UUID, value).apply();
    }

    public String getExtraInfo() {
        return defaultPrefs.getString(KEY_EXTRA_INFO, "");
    }

    public String getAlias() {
        return prefs.getString(KEY_ALIAS, "");
    }

    public void setSuffix(String value) {
        editor.putString(KEY_SUFFIX, value).apply();
    }

    public void setAccount(String value) {
        defaultEditor.putString(KEY_ACCOUNT, value).apply();
    }

    public Boolean getDefaultFlagBool() {
        return defaultPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Stored server name passed through four TextCodec steps: decode, a second decoding step,
     * normalize and restore.
     */
    public String getServerName() {
        return TextCodec.restore(TextCodec.normalize(TextCodec.deobfuscate(TextCodec.decode(defaultPrefs.getString(KEY_SERVER_NAME, "")))));
    }

    public void setRemark(String value) {
        defaultEditor.putString(KEY_REMARK, value).apply();
    }

    public void setAutoStartEnabled(boolean value) {
        editor.putBoolean(KEY_AUTO_START, value).apply();
    }

    public String getPrefix() {
        return prefs.getString(KEY_PREFIX, StringDecoder.decode("", ""));
    }

    public String getLabel() {
        return prefs.getString((KEY_LABEL), "");
    }

    public void setNote(String value) {
        defaultEditor.putString((KEY_NOTE), value).apply();
    }

    /**
     * Values of 9 chars or fewer are replaced by a fixed default before saving, so getSplitPair's
     * own length check has a stored value to fall back on.
     */
    public void setProfileSafe(String value) {
        String result = value;
        if (value.length() <= 9)
            result = StringDecoder.decode("", "");
        editor.putString(KEY_SPLIT_PAIR, result).apply();
    }

    public String getBody() {

        return prefs.getString((KEY_BODY), StringDecoder.decode("", ""));
    }

    /**
     * Same comparison as isUpstreamDefault, applied to the access code; failures are rethrown
     * unchecked.
     */
    public boolean isAccessCodeDefault() {
        try {

            return getDecryptedAccessCode().equals(CryptoUtil.decrypt(StringDecoder.decode("", ""), TextCodec.deriveKey(CryptoUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setFilterText(String value) {
        defaultEditor.putString(KEY_FILTER_TEXT, value).apply();
    }

    public void setSecondaryEnabled(boolean value) {
        editor.putBoolean(KEY_SECONDARY_ENABLED, value).apply();
    }

    /**
     * Returns a color resource id, not a resolved color int like the other color getters.
     */
    public int getTintColor() {
        return isDarkMode() ? R.color.dark_tint : R.color.light_tint;
    }

    public String getConnectionType() {
        return prefs.getString(KEY_CONNECTION_TYPE, StringDecoder.decode("", ""));
    }

    public void setStatus(String value) {
        editor.putString(KEY_STATUS, value).apply();
    }

    public void setDefaultString(String value) {
        editor.putString(KEY_DEFAULT_STRING, value).apply();
    }

    public boolean isDarkMode() {
        return prefs.getBoolean(KEY_DARK_MODE, false);
    }

    public Boolean getStateFlag() {
        return defaultPrefs.getBoolean(KEY_STATE_FLAG, false);
    }

    public void setRetryEnabled(boolean value) {
        editor.putBoolean(KEY_RETRY_ENABLED, value).apply();
    }

    public void setTitleText(String value) {
        editor.putString(KEY_TITLE_TEXT, value).apply();
    }

    public boolean isAutoConnect() {
        return prefs.getBoolean(KEY_AUTO_CONNECT, true);
    }

    public String getServerKey() {
        String result = defaultPrefs.getString((KEY_SERVER_KEY), "");
        result = TextCodec.unwrap(result);
        result = TextCodec.decode(result);
        result = TextCodec.unpack(result);
        return result;
    }

    public void setUpstream(String value) {
        editor.putString(KEY_UPSTREAM, value).apply();
    }

    /**
     * The stored template flag counts only when the connection type equals one of two fixed
     * values; for any other type the result is false.
     */
    public boolean isUsingTemplate() {
        boolean result = false;
        if (getConnectionType().equals(StringDecoder.decode("", ""))
                ||
                getConnectionType().equals(StringDecoder.decode("", ""))) {
            result = prefs.getBoolean(KEY_USE_TEMPLATE, false);
        }
        return result;
    }

    public boolean isDescriptionPadded() {
        return prefs.getBoolean(KEY_PAD_DESCRIPTION, true);
    }

    public void setAccessCode(String value) {
        editor.putString(KEY_ACCESS_CODE, value).apply();
    }

    public int getPrimaryColor() {
        // The default color is resolved from resources through appContext on every call, even when
        // a color is stored.
        return prefs.getInt(KEY_PRIMARY_COLOR, ContextCompat.getColor(appContext, R.color.default_color));
    }

    public String getGateway() {
        return prefs.getString(KEY_GATEWAY, StringDecoder.decode("", ""));
    }

    public void setToken(String value) {
        editor.putString(KEY_TOKEN, value).apply();
    }

    public boolean isShowNotification() {
        return prefs.getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public int getReconnectDelay() {
        return prefs.getInt(KEY_RECONNECT_DELAY, 2);
    }

    public void setHostPrefix(String value) {
        defaultEditor.putString(KEY_HOST_PREFIX, value).apply();
    }

    /**
     * Only the TextCodec decode step is applied here, unlike the four-step getters.
     */
    public String getCertificate() {

        return TextCodec.decode(defaultPrefs.getString(KEY_CERTIFICATE, ""));
    }

    /**
     * Stored payload passed through decode, a second decoding step, normalize and restore;
     * getResolvedValue then replaces fixed values in it with the default host's first part.
     */
    public String getPayload() {

        String result = defaultPrefs.getString(KEY_PAYLOAD, "");
        result = TextCodec.decode(result);
        result = TextCodec.deobfuscate(result);
        result = TextCodec.normalize(result);
        result = TextCodec.restore(result);
        return result;
    }

    public void setDebugEnabled(boolean value) {
        editor.putBoolean(KEY_DEBUG_ENABLED, value).apply();
    }

    /**
     * A non-empty link that lacks a fixed prefix gets that prefix added; an empty link stays
     * empty.
     */
    public String getLink() {
        String result = defaultPrefs.getString(KEY_LINK, "");
        if (!result.isEmpty() && !result.startsWith(StringDecoder.decode("", ""))) {
            result = StringDecoder.decode("", "") + result;
        }

        return result;
    }

    /**
     * Swaps the primary colors, returning the light color in dark mode and the dark one otherwise.
     */
    public int getInverseIconId() {
        return isDarkMode() ? ContextCompat.getColor(appContext, R.color.primary_light) : ContextCompat.getColor(appContext, R.color.primary_dark);
    }

    public void setHidden(boolean value) {
        editor.putBoolean(KEY_HIDDEN, value).apply();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Parses the stored JSON config, overrides some fields with stored and derived values, and
     * fills a format string with 14 values.
     */
    public String buildConfigString() {

        String configString = TextCodec.normalize(TextCodec.decode(defaultPrefs.getString(KEY_CONFIG, "")));
        // The stored address goes through four TextCodec steps; an empty result keeps the address
        // from the JSON.
        String actualIP = TextCodec.reveal(TextCodec.unmask
                (TextCodec.normalize(TextCodec.deobfuscate(defaultPrefs.getString(KEY_ADDRESS, "")))));

        JSONObject newObj;

        try {
            newObj = new JSONObject(configString);

            String address = actualIP.isEmpty() ? newObj.getString(StringDecoder.decode("", "")) : actualIP;

            String name = newObj.getString(StringDecoder.decode("", ""));

            // When the JSON port field equals a fixed value, the port becomes the resolved range
            // start and end joined by a separator.
            String port = newObj.getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", ""))
                    ? getResolvedValue(KEY_RANGE_START) + StringDecoder.decode("", "") + getResolvedValue(KEY_RANGE_END)
                    : newObj.getString(StringDecoder.decode("", ""));

            // Each get call throws JSONException for a missing or wrongly typed field, which ends
            // parsing.
            int connectionTimeout = newObj.getInt(StringDecoder.decode("", ""));
            int connectionRetries = newObj.getInt(StringDecoder.decode("", ""));
            int idleTimeout = newObj.getInt(StringDecoder.decode("", ""));
            int maxRetries = newObj.getInt(StringDecoder.decode("", ""));

            String xRay = newObj.
                    getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));


            String httpUpgrade =
                    newObj.
                            getJSONObject(StringDecoder.decode("", ""))
                            .getString(StringDecoder.decode("", ""));

            boolean sniffing = newObj.getBoolean(StringDecoder.decode("", ""));

            boolean security = newObj.getBoolean(StringDecoder.decode("", ""));

            String eHost = newObj.getString((StringDecoder.decode("", "")));

            int portInt = newObj.getInt(StringDecoder.decode("", ""));

            int localPortInt = newObj.getInt(StringDecoder.decode("", ""));


            // Arguments are passed in a fixed order, from name through local port, and must match
            // the placeholders of this format string.
            String configStringFormat = StringDecoder.decode("", "");
            return String.format(configStringFormat, name, address,
                    port, connectionTimeout, connectionRetries, idleTimeout, maxRetries, xRay,
                    httpUpgrade, sniffing, security, eHost, portInt, localPortInt);
        } catch (Exception ignored) {
        }
        // Any parse or format failure returns the normalized config text unchanged.
        return configString;
    }

    public void setPremium(boolean value) {
        editor.putBoolean(KEY_PREMIUM, value).apply();
    }

    public String getSuffix() {
        return prefs.getString(KEY_SUFFIX, StringDecoder.decode("", ""));
    }

    /**
     * Decrypts the stored upstream, or the CryptoUtil default when it is unset, through
     * OpenVPNClient.decryptValue.
     */
    public String getDecryptedUpstream() {
        try {

            return OpenVPNClient.decryptValue(prefs.getString(KEY_UPSTREAM, CryptoUtil.decrypt(StringDecoder.decode("", ""), TextCodec.deriveKey(CryptoUtil.seed))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set flag 2
     *
     * @param value Flag 2 value
     */
    public void setDefaultFlag2(boolean value) {
        editor.putBoolean(StringDecoder.decode("", ""), value).apply();
    }

    /**
     * True when the stored status, or the default when unset, equals a fixed value.
     */
    public boolean isStatusDefault() {
        return prefs.getString(KEY_STATUS, StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""));
    }

    /**
     * Creates and stores a random UUID on the first call; apply updates the in-memory store at
     * once, so the read that follows sees it.
     */
    public String getOrCreateUuid() {
        if (!defaultPrefs.contains(KEY_UUID))
            setUuid(UUID.randomUUID().toString());
        // The random fallback in this read is used only when the key is still missing.
        return TextCodec.normalize(defaultPrefs.getString(KEY_UUID, UUID.randomUUID().toString()));

    }

    public void setCurrentProfile(String value) {
        editor.putString(KEY_CURRENT_PROFILE, value).apply();

    }

    /**
     * True if any of these holds: first run, feature flag off, upstream at its default, or body at
     * its default. Checks run left to right, so isUpstreamDefault and its decryption run only when
     * the first two are false.
     */
    public boolean needsReconnect() {
        return isFirstRun() || !getFeatureFlag() || isUpstreamDefault() || hasDefaultBody();
    }

    public String getDefaultKeyValue() {
        return defaultPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setOptionalFlag(Boolean value) {
        defaultEditor.putBoolean(KEY_OPTIONAL_FLAG, value).apply();
    }

    /**
     * Chooses the first label when the suffix equals a fixed value, and the second otherwise.
     */
    public String getActionLabel() {
        String apply = StringDecoder.decode("", "");
        String disable = StringDecoder.decode("", "");
        if (this.hasDefaultSuffix())
            return apply;
        else
            return disable;
    }

    /**
     * Applies only the decode step and the second decoding step, with no normalize or restore;
     * getAccount does the same.
     */
    public String getSecret() {
        String result = defaultPrefs.getString(KEY_SECRET, "");
        result = TextCodec.decode(result);
        result = TextCodec.deobfuscate(result);

        return result;
    }

    public void setExtraFlag(Boolean value) {
        defaultEditor.putBoolean(KEY_EXTRA_FLAG, value).apply();
    }

    public String getDecryptedAccessCode() {
        try {

            return OpenVPNClient.decryptValue(prefs.getString(KEY_ACCESS_CODE, CryptoUtil.decrypt(StringDecoder.decode("", ""), TextCodec.deriveKey(CryptoUtil.seed))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getAccount() {
        String result = defaultPrefs.getString(KEY_ACCOUNT, "");
        result = TextCodec.decode(result);
        result = TextCodec.deobfuscate(result);

        return result;
    }

    public void setPublicKey(String value) {
        defaultEditor.putString(KEY_PUBLIC_KEY, value).apply();
    }

    /**
     * Each color getter returns the stored int, or the resource color resolved through appContext
     * when it is unset.
     */
    public int getTextColor() {
        return prefs.getInt(KEY_TEXT_COLOR, ContextCompat.getColor(appContext, R.color.text_color));
    }

    public int getAccentColor() {
        return prefs.getInt(KEY_ACCENT_COLOR, ContextCompat.getColor(appContext, R.color.accent_color));
    }

    public int getSecondaryColor() {
        return prefs.getInt(KEY_SECONDARY_COLOR, ContextCompat.getColor(appContext, R.color.secondary_color));
    }

    public int getInactiveColor() {
        return prefs.getInt(KEY_INACTIVE_COLOR, ContextCompat.getColor(appContext, R.color.inactive_color));
    }

    public int getInfoTextColor() {
        return prefs.getInt(KEY_INFO_TEXT_COLOR, ContextCompat.getColor(appContext, R.color.info_text_color));
    }

    public void setConfigUrl(String value) {
        editor.putString(KEY_CONFIG_URL, value).apply();
    }

    public String getConfigUrl() {
        return prefs.getString(KEY_CONFIG_URL, "");
    }

    public void setDomain(String value) {
        editor.putString(KEY_DOMAIN, value).apply();
    }

    public String getDomain() {
        return prefs.getString(KEY_DOMAIN, "");
    }

    public void setWss(String value) {
        editor.putString(KEY_WSS, value).apply();
    }

    public String getWss() {
        return prefs.getString(KEY_WSS, "");
    }

    public void setCne(String value) {
        editor.putString(KEY_CNE, value).apply();
    }

    public String getCne() {
        return prefs.getString(KEY_CNE, "");
    }

    public void setMss(String value) {
        editor.putString(KEY_MSS, value).apply();
    }

    public String getMss() {
        return prefs.getString(KEY_MSS, "");
    }

    public void setMtu(int value) {
        editor.putInt(KEY_MTU, value).apply();
    }

    /**
     * The default of 1500 applies when no MTU is stored; getSecondMtu uses the same default.
     */
    public int getMtu() {
        return prefs.getInt(KEY_MTU, 1500);
    }

    public void setSecondMtu(int value) {
        editor.putInt(KEY_SECOND_MTU, value).apply();
    }

    public int getSecondMtu() {
        return prefs.getInt(KEY_SECOND_MTU, 1500);
    }

    /**
     * The key is KEY_OPTION_PREFIX followed by the number, so option 3 is stored under that prefix
     * plus "3"; every option defaults to false.
     */
    public void setOptionEnabled(int option, boolean value) {
        editor.putBoolean(KEY_OPTION_PREFIX + option, value).apply();
    }

    public boolean isOptionEnabled(int option) {
        return prefs.getBoolean(KEY_OPTION_PREFIX + option, false);
    }

    public void setOption1Enabled(boolean value) {
        setOptionEnabled(1, value);
    }

    public boolean isOption1Enabled() {
        return isOptionEnabled(1);
    }

    public void setOption2Enabled(boolean value) {
        setOptionEnabled(2, value);
    }

    public boolean isOption2Enabled() {
        return isOptionEnabled(2);
    }

    public void setOption3Enabled(boolean value) {
        setOptionEnabled(3, value);
    }

    public boolean isOption3Enabled() {
        return isOptionEnabled(3);
    }

    public void setOption4Enabled(boolean value) {
        setOptionEnabled(4, value);
    }

    public boolean isOption4Enabled() {
        return isOptionEnabled(4);
    }

    public void setOption5Enabled(boolean value) {
        setOptionEnabled(5, value);
    }

    public boolean isOption5Enabled() {
        return isOptionEnabled(5);
    }

    public void setOption6Enabled(boolean value) {
        setOptionEnabled(6, value);
    }

    public boolean isOption6Enabled() {
        return isOptionEnabled(6);
    }

    public void setOption7Enabled(boolean value) {
        setOptionEnabled(7, value);
    }

    public boolean isOption7Enabled() {
        return isOptionEnabled(7);
    }

    public boolean isCustomDnsEnabled() {
        return prefs.getBoolean(KEY_CUSTOM_DNS_ENABLED, false);
    }

    /** The custom DNS servers, stored comma-separated. */
    public String[] getCustomDnsServers() {
        // Splits on commas with any surrounding whitespace; an empty setting gives a one-element
        // array holding an empty string, not an empty array.
        return prefs.getString(KEY_CUSTOM_DNS, "").split("\\s*,\\s*");
    }

    /** Whether local networks stay outside the tunnel. */
    public boolean isLocalBypassEnabled() {
        return prefs.getBoolean(KEY_LOCAL_BYPASS, true);
    }

    public boolean isPdServiceEnabled() {
        return prefs.getBoolean(KEY_PD_SERVICE_ENABLED, false);
    }

    public String getPdService() {
        return prefs.getString(KEY_PD_SERVICE, "");
    }

    /** The local SOCKS address that the core listens on and the tunnel sends to. */
    public String getProxyAddress() {
        return prefs.getString(KEY_PROXY_ADDRESS, "");
    }

    public String getHostType() {
        return prefs.getString(KEY_HOST_TYPE, "");
    }

    public int getServerType() {
        return prefs.getInt(KEY_SERVER_TYPE, 0);
    }

    public String getStyleName() {
        return prefs.getString(KEY_STYLE_NAME, "");
    }
}
