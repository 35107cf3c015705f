/*
 * Wraps a SharedPreferences instance with typed get, put and remove helpers, some of which address
 * a per-app entry by combining a key and an app substring through buildKey. Readers catch the
 * ClassCastException that SharedPreferences throws when the stored value has another type and
 * return the caller's default or null instead. Writes go through an Editor and apply(), which
 * updates memory at once and writes to disk asynchronously. The class also loads a native library
 * when first loaded and declares static native string functions implemented there.
 */
package app.pridevex.vpncore.crownXv2ray.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.CryptoUtils;
import unnamed.StringDecoder;

public class PrefUtil {

    public static final String tag = StringDecoder.decode("", "");

    public final SharedPreferences prefs;

    static {
        // Runs once when the class is first loaded, so the native methods are bound before any can
        // be called; a missing library fails class loading with UnsatisfiedLinkError.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public Object lock;

    public static native String eX(String str);

    public static native String dX(String str);

    public static native String sN(String prefName, String str);

    public static native String xQ(String prefName, String str);

    public static native String xO(String prefName, String str);

    public static native String Ap(String prefName, String str);

    public static native String aBx(Context ctx);

    public static native String aX(Context ctx);

    public static native String Nx(String appSubString, String encryptedString);

    public static native String enS(String key);

    public static native String deS(String key);

    public static native String EnEx(String key);

    public static native String DeEx(String key);

    public static native String sEn(String appSubString, String key);

    public static native String PbX(String appSubString, String str);

    public PrefUtil(SharedPreferences prefs){
        this.prefs = prefs;
    }


    public void removeValue(String key){
        SharedPreferences.Editor settingsEditor = prefs.edit();
        String.format(StringDecoder.decode("", ""), key);
        settingsEditor.remove(key);
        settingsEditor.apply();
    }

    /**
     * Removes the composite entry built by buildKey, so it must get the same appSubString and key
     * that putStringForKey was given.
     */
    public void removeValueForKey(String appSubString, String key){
        SharedPreferences.Editor settingsEditor = prefs.edit();
        key = buildKey(appSubString, key);
        String.format(StringDecoder.decode("", ""), key);
        settingsEditor.remove(key);
        settingsEditor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            // A value stored under this key as another type, such as a string, makes this throw
            // ClassCastException, which returns defValue below.
            boolean val = prefs.getBoolean(key, defValue);
            String.format(StringDecoder.decode("", ""), key, Boolean.valueOf(val));
            return val;
        } catch (ClassCastException ex) {
            String.format(StringDecoder.decode("", ""), key);
            return defValue;
        }
    }

    public String getString(String key) {
        try {
            // Returns null both when the key is absent and when it holds a non-string value.
            String val = prefs.getString(key, null);
            String.format(StringDecoder.decode("", ""), key, val);
            return val;
        } catch (ClassCastException ex) {
            String.format(StringDecoder.decode("", ""), key);
            return null;
        }
    }

    public String getStringForKey(String appSubString, String key) {
        try {
            String prefixedKey = buildKey(appSubString, key);
            String val = prefs.getString(prefixedKey, null);
            String.format(StringDecoder.decode("", ""), lock, val);
            return val;
        } catch (ClassCastException ex) {
            StringDecoder.decode("", "");
            return null;
        }
    }

    public final String buildKey(String appSubString, String key){
        // The format string receives key first and appSubString second; every ForKey method goes
        // through here, so they all resolve to the same stored name.
        return String.format(StringDecoder.decode("", ""), key, appSubString);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        String.format(StringDecoder.decode("", ""), key, Boolean.valueOf(value));
        prefsEditor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The value is stored as given; CryptoUtils.keyE is applied only to the formatted text.
        prefsEditor.putString(key, value);
        String.format(StringDecoder.decode("", ""), key, CryptoUtils.keyE(value));
        prefsEditor.apply();
    }

    public void putStringForKey(String appSubString, String key, String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        key = buildKey(appSubString, key);
        String.format(StringDecoder.decode("", ""), key, value);
        // Stored under the composite key, readable again with getStringForKey and the same two
        // arguments.
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

}
