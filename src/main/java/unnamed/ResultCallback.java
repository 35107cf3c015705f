package unnamed;

import org.json.JSONObject;

/** Receives the entry that a dialog built. */
public interface ResultCallback {
    void onResult(JSONObject result);
}
