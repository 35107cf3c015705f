/*
 * Shows a text box whose content becomes, on OK, the entry handed to the save listener. Text
 * starting with a brace is parsed as JSON; anything else is first Base64-decoded through
 * CryptoUtils. Nothing is merged, so the text replaces the entry entirely. The dialog is built on
 * the first show, and parse or decode errors appear as a message.
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

/**
 * Imports an entry from scanned text: the entry's JSON, or its share code (Base64 of that JSON),
 * goes to the save listener.
 */
public class ScannerImporter {
    public final Context context;
    public final EditText scannedText;
    public ResultCallback listener;
    public AlertDialog dialog;

    public ScannerImporter(Context context) {
        this.context = context;
        this.scannedText = new EditText(context);
    }

    public void create() {
        dialog = new AlertDialog.Builder(context)
                .setView(scannedText)
                .setPositiveButton(android.R.string.ok, (d, which) -> save())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Starts from the entry being edited. */
    public void setConfig(JSONObject config) {
        // Requires a non-null config. The box is prefilled with its compact JSON, so OK without
        // edits hands back an equal entry.
        scannedText.setText(config.toString());
    }

    public void setOnSaveListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            create();
        }
        dialog.show();
    }

    public final void save() {
        try {
            String text = scannedText.getText().toString().trim();
            // The text is trimmed first, so leading spaces before a brace still count as JSON.
            // Invalid Base64 or JSON throws and is shown by the catch below.
            listener.onResult(new JSONObject(text.startsWith("{") ? text : CryptoUtils.decode(text)));
        } catch (Exception e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }
}
