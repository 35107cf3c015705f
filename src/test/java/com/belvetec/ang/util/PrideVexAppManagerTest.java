/*
 * Installs two fake packages in the shadow PackageManager, opens PrideVexAppManager, and checks
 * that ticking an app's checkbox saves that package to the config's selected filters. The app list
 * appears asynchronously, so the test idles the main looper until the adapter is set. A click on
 * the primary status text must then switch debug on.
 */
package com.belvetec.ang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import app.pridevex.vpncore.crownXv2ray.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
public class PrideVexAppManagerTest {
    /**
     * Registers a package whose label comes from nonLocalizedLabel, so no resources are needed to
     * show its name.
     */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aTickedAppIsSavedForTheTunnel() throws Exception {
        VpnPrefs.instance = null;
        install("org.example.mail", "Mail");
        install("org.example.browser", "Browser");
        PrideVexAppManager screen = Robolectric.setupActivity(PrideVexAppManager.class);
        // Polls up to 100 times at 50 ms, idling the looper so that the posted adapter gets
        // attached.
        for (int i = 0; i < 100 && screen.appList.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Browser comes first although it was installed second, so row 1 holds Mail, and ticking
        // row 1 must save only the mail package.
        assertEquals("Browser", ((unnamed.AppEntry) screen.apps.get(0)).getName());
        View row = screen.adapter.getView(1, null, new FrameLayout(screen));
        ((CheckBox) row.findViewById(R.id.app_checkbox)).performClick();
        Set<String> saved = screen.getConfig().getSelectedFilters();
        assertEquals(Set.of("org.example.mail"), saved);

        // Clicking the primary status text is expected to turn debug on in the config.
        screen.findViewById(R.id.primary_status_text).performClick();
        assertTrue(screen.getConfig().isDebugEnabled());
    }
}
