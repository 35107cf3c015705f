/*
 * Shows an edit box holding one string from the default preferences. OK trims and saves the text,
 * then calls onConfirm. Cancel, back or a touch outside calls onCancel. Each show builds a new
 * dialog around the same EditText, so typed text persists between shows of one instance.
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;

/**
 * Edits the preference that the advanced settings show in their labels; the callback hears
 * whether it was saved or the dialog was cancelled.
 */
public class PrefDialog {
    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public final Context context;
    public final EditText input;
    public Callback callback;
    public AlertDialog dialog;

    public PrefDialog(Context context) {
        this.context = context;
        this.input = new EditText(context);
        // The field starts from the saved value, or is empty when nothing is saved. It is read
        // once here, not on each show.
        input.setText(PrideVexApplication.getDefaultPrefs().getString(StringDecoder.decode("", ""), ""));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> confirm())
                .setNegativeButton(android.R.string.cancel, (d, which) -> cancel())
                .setOnCancelListener(d -> cancel())
                .create();
        dialog.show();
    }

    public final void confirm() {
        PrideVexApplication.getDefaultPrefs().edit()
                .putString(StringDecoder.decode("", ""), input.getText().toString().trim()).apply();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    public final void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
