/*
 * Gives every screen short access to VpnPrefs, the default preference store, string resources and
 * the logger.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;

import unnamed.Logger;
import unnamed.VpnPrefs;

/** The base of the app's screens: settings, prefs and strings. */
public class OpenVPNClientBase extends AppCompatActivity {

    public VpnPrefs getConfig() {
        return VpnPrefs.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getDefaultPrefs();
    }

    /**
     * Each call returns a fresh editor, so changes made through it must be applied or committed on
     * that same editor.
     */
    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public String resString(int id) {
        return getString(id);
    }

    public void addlogInfo(String message) {
        Logger.logInfo(message);
    }
}
