package unnamed;

import android.content.Context;

import java.util.ArrayList;

/** Lists the config files found in the assets for a spinner. */
public class AssetAdapter extends android.widget.ArrayAdapter<String> {
    public AssetAdapter(Context context, ArrayList<String> files) {
        super(context, android.R.layout.simple_spinner_item, files);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
