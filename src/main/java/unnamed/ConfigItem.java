package unnamed;

import androidx.core.util.Pair;

/** One saved entry of a list: its id (first) and its JSON text (second). */
public class ConfigItem extends Pair<Long, String> {
    public ConfigItem(Long id, String json) {
        super(id, json);
    }
}
