/*
 * Builds a dialog whose spinner lists the files of one asset folder. On OK, the selected file is
 * parsed as JSON, its top-level keys are written over a copy of the entry given to setConfig, and
 * the merged object goes to the save listener. show builds the dialog on its first call only, so
 * the folder is listed once per instance. setOnSaveListener must be called before OK is pressed,
 * since save calls the listener directly. Read and parse errors are shown as a message.
 */
package unnamed;

import android.content.Context;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Imports an entry from a config file that ships in the assets: the picked file's JSON, laid over
 * the entry being edited when there is one, goes to the save listener.
 */
public class AssetPickerDialog {
    public final Context context;
    public final Spinner fileSpinner;
    /**
     * Filled once in create. It is the adapter's data, so a spinner position indexes it directly.
     */
    public final ArrayList<String> files = new ArrayList<>();
    /**
     * Null until setConfig is called. With no config, the picked file alone becomes the entry.
     */
    public JSONObject config;
    public ResultCallback listener;
    public AlertDialog dialog;

    public AssetPickerDialog(Context context) {
        this.context = context;
        this.fileSpinner = new Spinner(context);
    }

    public void create() {
        try {
            // If listing throws, the error is logged and files stays empty, so the spinner offers
            // no choices.
            Collections.addAll(files, context.getAssets().list(StringDecoder.decode("", "")));
        } catch (Exception e) {
            ActivityHelper.log(StringDecoder.decode("", ""), e.getMessage());
        }
        fileSpinner.setAdapter(new AssetAdapter(context, files));
        dialog = new AlertDialog.Builder(context)
                .setView(fileSpinner)
                .setPositiveButton(android.R.string.ok, (d, which) -> save())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setConfig(JSONObject config) {
        this.config = config;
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
        // With an empty list the selected position is -1, so files.get throws, and the catch below
        // shows the error.
        try (InputStream in = context.getAssets().open(files.get(fileSpinner.getSelectedItemPosition()))) {
            JSONObject picked = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Copying config through its JSON text leaves the caller's object unchanged by the
            // merge.
            JSONObject result = config == null ? new JSONObject() : new JSONObject(config.toString());
            // Only top-level keys are merged. For example, config {a:1,b:{x:1}} and picked
            // {b:{y:2}} give {a:1,b:{y:2}}: the whole value of b is replaced.
            for (Iterator<String> keys = picked.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, picked.get(key));
            }
            listener.onResult(result);
        } catch (Exception e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }
}
