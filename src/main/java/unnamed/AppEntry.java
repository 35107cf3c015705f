/*
 * Builds the list of installed apps for per-app routing, each with its label, uid, package name
 * and a mutable selected flag. loadAll ticks an app when its package name is in the string set
 * saved under KEY_SELECTED_FILTERS, a key taken from StringTable.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** An installed app for the per-app routing list, ticked when its package is among the saved ones. */
public class AppEntry implements StringTable {
    public final String name;
    public final int uid;
    public final String packageName;
    public boolean selected;

    public AppEntry(String name, int uid, String packageName, boolean selected) {
        this.name = name;
        this.uid = uid;
        this.packageName = packageName;
        this.selected = selected;
    }

    /** Every installed app but this one, by name, with the selection saved in prefs. */
    public static ArrayList<AppEntry> loadAll(Context context, SharedPreferences prefs) {
        // A missing set reads as empty, so nothing is ticked.
        Set<String> saved = prefs.getStringSet(KEY_SELECTED_FILTERS, new HashSet<>());
        PackageManager pm = context.getPackageManager();
        ArrayList<AppEntry> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // This app's own package is left out of the list.
            if (info.packageName.equals(context.getPackageName())) {
                continue;
            }
            CharSequence label = info.loadLabel(pm);
            // An app without a label shows its package name instead.
            apps.add(new AppEntry(label == null ? info.packageName : label.toString(), info.uid,
                    info.packageName, saved.contains(info.packageName)));
        }
        // Sorted by name ignoring case, so "alpha" comes before "Beta".
        Collections.sort(apps, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return apps;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only changes this entry; prefs are not written here.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
