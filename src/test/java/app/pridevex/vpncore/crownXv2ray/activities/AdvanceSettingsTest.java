/*
 * Robolectric tests of the advanced settings screen. Typed values and checkbox state must survive
 * recreation, and a set edit lock disables the inputs and ignores row clicks. A confirmed
 * preference dialog must update both labels that show its value. The VpnPrefs singleton is cleared
 * before each test so saved options do not carry over.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;
import app.pridevex.vpncore.crownXv2ray.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.StringTable;
import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {
    @Before
    public void resetPrefs() {
        VpnPrefs.instance = null;
    }

    @Test
    public void typedOptionsAreKeptWhenTheScreenIsRecreated() {
        ActivityController<advanceSettings> controller = Robolectric.buildActivity(advanceSettings.class).setup();
        advanceSettings screen = controller.get();
        // Clicking the row, not the checkbox itself, is expected to turn option 1 on.
        screen.findViewById(R.id.optionRow1).performClick();
        ((EditText) screen.findViewById(R.id.domainInput)).setText("cdn.example.org");
        ((EditText) screen.findViewById(R.id.mtuInput)).setText("1400");
        assertTrue(screen.getConfig().isOption1Enabled());

        // recreate destroys and rebuilds the activity, so these checks pass only if the values
        // were saved and restored.
        advanceSettings again = controller.recreate().get();
        assertTrue(((CheckBox) again.findViewById(R.id.optionCheck1)).isChecked());
        assertEquals("cdn.example.org", ((EditText) again.findViewById(R.id.domainInput)).getText().toString());
        assertEquals("1400", ((EditText) again.findViewById(R.id.mtuInput)).getText().toString());

        ((EditText) again.findViewById(R.id.mtuInput)).setText("14o0");
        ((EditText) again.findViewById(R.id.secondMtuInput)).setText("99999999999");
        assertEquals(1400, again.getConfig().getMtu());
    }

    @Test
    public void lockedSettingsAreReadOnly() {
        // The main screen is set up first and the lock is written before the settings screen is
        // built, so that screen reads the lock as it starts.
        Robolectric.setupActivity(OpenVPNClient.class);
        // commit writes synchronously, so the flag is stored before advanceSettings reads it.
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringTable.EDIT_LOCKED, true).commit();
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        assertFalse(screen.findViewById(R.id.domainInput).isEnabled());
        assertFalse(screen.findViewById(R.id.optionCheck1).isEnabled());
        // With the lock set, the row click must leave the option off.
        screen.findViewById(R.id.optionRow1).performClick();
        assertFalse(screen.getConfig().isOption1Enabled());
    }

    @Test
    public void theConfirmedPrefDialogValueRefreshesTheLabels() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        screen.findViewById(R.id.prefDialogButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The AppCompat dialog holds its custom view inside the container with id custom. Its
        // first child is expected to be PrefDialog's EditText.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText("bug.example.net");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs posted work, so any label update queued by the click happens
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bug.example.net", ((TextView) screen.findViewById(R.id.firstPrefLabel)).getText().toString());
        assertEquals("bug.example.net", ((TextView) screen.findViewById(R.id.secondPrefLabel)).getText().toString());
    }
}
