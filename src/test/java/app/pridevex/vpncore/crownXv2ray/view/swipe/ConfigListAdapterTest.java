/*
 * Tests ConfigListAdapter over three named entries built in setUp: name filtering, rebinding a
 * reused row, the row menu actions for delete and share, and adding an entry through the import
 * dialog. Each ConfigItem holds a JSON object with the entry's name under KEY. The listener
 * records the positions reported as selected, so each test can check which row ends up selected
 * after a change. Menu actions are invoked on a fresh holder with an entry, the full array from
 * toJsonArrayString and the entry's index.
 */
package app.pridevex.vpncore.crownXv2ray.view.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ConfigItem;
import unnamed.StringDecoder;
import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
public class ConfigListAdapterTest {
    /**
     * Field name under which each test entry's name is stored in its JSON.
     */
    static final String KEY = StringDecoder.decode("", "");
    OpenVPNClient activity;
    ConfigListAdapter adapter;
    /**
     * Positions passed to onItemSelected, in call order.
     */
    final List<Integer> selected = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        VpnPrefs.instance = null;
        activity = Robolectric.setupActivity(OpenVPNClient.class);
        ArrayList<ConfigItem> entries = new ArrayList<>();
        String[] names = {"Tokyo", "Paris", "Tokyo 2"};
        for (int i = 0; i < names.length; i++) {
            entries.add(new ConfigItem((long) i, new JSONObject().put(KEY, names[i]).toString()));
        }
        adapter = new ConfigListAdapter(activity, entries, R.layout.config_item, 1, 0);
        adapter.setListener(new ConfigListAdapter.ItemListener() {
            @Override
            public void onItemSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onItemShared(String name) {
            }
        });
    }

    /**
     * A MenuItem needs a Menu, and PopupMenu supplies one. The tests vary only the item id.
     */
    MenuItem menuItem(int id) {
        return new PopupMenu(activity, new FrameLayout(activity)).getMenu().add(0, id, 0, "");
    }

    ConfigListAdapter.ItemViewHolder holder() {
        return adapter.onCreateViewHolder(new FrameLayout(activity), 0);
    }

    @Test
    public void filterKeepsTheEntriesWhoseNameMatches() {
        // Matching ignores case, so TOK keeps Tokyo and Tokyo 2 and sets filtering. The empty
        // query brings back all three entries.
        adapter.filter("TOK");
        assertEquals(2, adapter.getItemCount());
        assertTrue(adapter.filtering);
        adapter.filter("");
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void aReusedRowHidesTheRemarkOfTheEntryBefore() throws Exception {
        ArrayList<ConfigItem> entries = new ArrayList<>();
        entries.add(new ConfigItem(0L, new JSONObject().put(KEY, "Tokyo").toString()));
        entries.add(new ConfigItem(1L, new JSONObject().put(KEY, "").toString()));
        ConfigListAdapter twoRows = new ConfigListAdapter(activity, entries, R.layout.config_item, 1, 0);
        ConfigListAdapter.ItemViewHolder row = twoRows.onCreateViewHolder(new FrameLayout(activity), 0);
        // Binding the named entry shows its remark. Rebinding the same holder to an entry with an
        // empty name must hide the remark again instead of keeping the earlier state.
        twoRows.bindItem(row, 0);
        assertEquals(View.VISIBLE, row.remarkText.getVisibility());
        twoRows.bindItem(row, 1);
        assertEquals(View.GONE, row.remarkText.getVisibility());
    }

    @Test
    public void deleteRemovesTheChosenEntry() throws Exception {
        JSONArray all = new JSONArray(adapter.toJsonArrayString());
        // Id 1 deletes here. Removing index 1, which is Paris, shifts Tokyo 2 to index 1, and the
        // listener is told to select index 0.
        holder().onMenuItemSelected(all.getJSONObject(1), all, 1, menuItem(1));
        assertEquals(2, adapter.getItemCount());
        assertEquals("Tokyo 2", adapter.getItemName(1));
        assertEquals(List.of(0), selected);
    }

    @Test
    public void aSharedEntryIsImportedBackFromTheClipboard() throws Exception {
        JSONArray all = new JSONArray(adapter.toJsonArrayString());
        JSONObject shared = all.getJSONObject(0);
        // Id 2 shares entry 0. importShareLink reads the entry back from the clipboard and appends
        // it as a fourth item whose JSON equals the original, then selects index 3.
        holder().onMenuItemSelected(shared, all, 0, menuItem(2));
        adapter.importShareLink();
        assertEquals(4, adapter.getItemCount());
        assertEquals(shared.toString(), ((ConfigItem) adapter.getItems().get(3)).second);
        assertEquals(List.of(3), selected);
    }

    @Test
    public void anEntryIsAddedThroughTheDialog() {
        // importFromClipboard opens a dialog. Saving text typed into hashInput appends a fourth
        // entry and selects it.
        adapter.importFromClipboard();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hashInput)).setText("added");
        dialog.findViewById(R.id.saveButton).performClick();
        assertEquals(4, adapter.getItemCount());
        assertEquals(List.of(3), selected);
    }

    @Test
    public void anEntryAddedWhileFilteringKeepsTheOthers() throws Exception {
        // With the list filtered to Paris, the add must still write back all three existing
        // entries plus the new one, keeping Tokyo 2 at index 2, rather than only the filtered
        // view.
        adapter.filter("Paris");
        adapter.importFromClipboard();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hashInput)).setText("added");
        dialog.findViewById(R.id.saveButton).performClick();
        assertEquals(4, new JSONArray(adapter.toJsonArrayString()).length());
        assertEquals("Tokyo 2", adapter.getItemName(2));
    }
}
