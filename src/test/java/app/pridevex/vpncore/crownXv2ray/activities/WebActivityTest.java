/*
 * Robolectric test of the in-app browser. It opens the activity with a start URL extra and checks
 * that the URL is loaded and remembered. It then loads a typed URL and drives the popup menu's
 * items against the shadow WebView. Finally it checks that destroying the activity shuts down its
 * scheduler.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.PopupMenu;

import app.pridevex.vpncore.crownXv2ray.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The same key names the intent extra and the stored preference, so the start URL can be
     * checked in both places.
     */
    static final String KEY = StringDecoder.decode("", "");

    /** The input-method service's name is a hidden string, so the keyboard is not hidden here. */
    public static class Browser extends webActivity {
        @Override
        public void hideKeyboard(View view) {
        }
    }

    @Test
    public void loadsTheStartUrlThenTheTypedOneAndTheMenuActsOnTheWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Browser.class)
                .putExtra(KEY, "https://start.example.org/");
        ActivityController<Browser> controller = Robolectric.buildActivity(Browser.class, intent).setup();
        webActivity browser = controller.get();
        ShadowWebView web = shadowOf(browser.webView);
        // Mixed content is expected to be refused, so HTTPS pages cannot load HTTP resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.webView.getSettings().getMixedContentMode());
        assertEquals("https://start.example.org/", web.getLastLoadedUrl());
        // The start URL must also be saved in the activity's preferences.
        assertEquals("https://start.example.org/", browser.getPref().getString(KEY, null));

        ((EditText) browser.findViewById(R.id.url_input)).setText("https://typed.example.org/page");
        browser.findViewById(R.id.go_button).performClick();
        assertEquals("https://typed.example.org/page", web.getLastLoadedUrl());

        browser.findViewById(R.id.menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        // Marking the shadow as able to go back means a back item that checks canGoBack will still
        // call goBack.
        web.setCanGoBack(true);
        // Items are looked up by id: 2, 3 and 4 are expected to be back, reload, and the item that
        // re-enables the URL field and hides the progress bar.
        listener.onMenuItemClick(menu.getMenu().findItem(2));
        assertEquals(1, web.getGoBackInvocations());
        listener.onMenuItemClick(menu.getMenu().findItem(3));
        assertEquals(1, web.getReloadInvocations());
        // Disabling the field first shows that item 4 is what turns it back on.
        browser.urlInput.setEnabled(false);
        listener.onMenuItemClick(menu.getMenu().findItem(4));
        assertEquals(true, browser.urlInput.isEnabled());
        assertEquals(View.GONE, browser.progressBar.getVisibility());

        // Destroy must shut down the activity's scheduler so its background work does not outlive
        // the screen.
        controller.destroy();
        assertTrue(browser.scheduler.isShutdown());
    }
}
