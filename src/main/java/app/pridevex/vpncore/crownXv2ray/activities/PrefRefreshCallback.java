/*
 * Rewrites two labels on the settings screen when the preference dialog closes. Confirm and cancel
 * run identical code, so the result does not depend on which button closed the dialog. Each label
 * is set to a fixed prefix joined with a preference string read through the owning activity's
 * getPref(), with a default when the key is absent.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import android.widget.TextView;

import unnamed.PrefDialog;
import unnamed.StringDecoder;

// Refreshes both preference labels whichever way the dialog closes.
class PrefRefreshCallback implements PrefDialog.Callback {
    private final advanceSettings outer;
    private final TextView firstLabel;
    private final TextView secondLabel;

    public PrefRefreshCallback(advanceSettings outer, TextView firstLabel, TextView secondLabel) {
        this.outer = outer;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    @Override
    public void onConfirm() {
        // The preference is read at callback time, not cached, so any value stored while the
        // dialog was open is shown.
        firstLabel.setText(StringDecoder.decode("", "") + outer.getPref()
                .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        secondLabel.setText(StringDecoder.decode("", "") + outer.getPref()
                .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    @Override
    public void onCancel() {
        firstLabel.setText(StringDecoder.decode("", "") + outer.getPref()
                .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        secondLabel.setText(StringDecoder.decode("", "") + outer.getPref()
                .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }
}
