/*
 * Shows a screen that lists configuration entries read as JSON arrays from the app's shared
 * preferences, with per-category search text, a two-tab toggle between a stored search and the
 * full list, drag-to-reorder, and a popup menu of import actions. onCreate reads the category from
 * the intent extras and builds the list through buildItems, which takes entries either filtered by
 * a stored type or copied whole. Edits flow back through persistSelection, which writes the
 * adapter's reordered JSON and the chosen index to preferences. Search input, the tab clicks and
 * the menu all change preference flags first and then rebuild the list through bindList or refresh
 * the tab colours through updateTabs, so those flags are the state every handler shares.
 */
package app.pridevex.vpncore.crownXv2ray.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;
import app.pridevex.vpncore.crownXv2ray.view.swipe.ConfigListAdapter;
import app.pridevex.vpncore.crownXv2ray.view.swipe.DragListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.ConfigItem;
import unnamed.IndexedItem;
import unnamed.ActivityHelper;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.VpnPrefs;

/**
 * An Activity despite its name: every field below is filled in onCreate, and the other methods
 * assume onCreate has already run past its early finish() for missing extras.
 */
public class ConfigSpinnerAdapter extends BaseActivity implements StringTable {

    public DragListView listView;
    public ImageView searchButton;
    public EditText searchInput;
    public LinearLayout tabLeft;
    public LinearLayout tabRight;
    public ImageView clearButton;
    public TextView tabLeftText;
    public TextView tabRightText;
    /**
     * Category string taken from the intent extras; it is compared against decoded values to
     * choose behaviour, prefixed to search-text keys so each category keeps its own query, and
     * parsed as an int when the adapter is built.
     */
    public String category;
    public View filterBar;

    /**
     * Name/index pairs rebuilt by every buildItems call, in the same order as the ConfigItem list
     * it returns; onItemShared scans them to turn an item name back into its position.
     */
    public final ArrayList<IndexedItem> items = new ArrayList<>();
    public ConfigListAdapter adapter;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    public VpnPrefs settings;

    /**
     * Must run after adapter, listView and filterBar are set, since bindList uses all three.
     * savedText is read once here and captured by the left-tab lambda, so a later change to that
     * preference is not seen by the click until bindViews runs again.
     */
    public final void bindViews() {

        String savedText = prefs.getString(SAVED_SEARCH_KEY, "");

        tabLeft = findViewById(R.id.tab_left);
        tabRight = findViewById(R.id.tab_right);
        tabLeftText = findViewById(R.id.tab_left_text);
        tabRightText = findViewById(R.id.tab_right_text);

        tabLeftText.setText(StringDecoder.decode("", ""));

        // Binding the list before updateTabs means the tab colours are applied to a screen whose
        // list and filter bar are already in place.
        bindList(listView, adapter);
        updateTabs();

        tabLeft.setOnClickListener(v -> applyManualSelection(savedText, v));

        tabRight.setOnClickListener(v -> clearSelection(v));
    }

    public final void bindMenuButton() {
        findViewById(R.id.menu_button).setOnClickListener(this::showMenu);
    }

    /**
     * Picks entries from a stored JSON array by matching each entry's integer type field against a
     * stored selector sl. Values 0, 1, 2 and 4 keep entries whose type equals sl, and 3 adds a
     * parent check. Any other sl leaves the result empty. For sl = 2 and types [0, 2, 2], two
     * entries come back and the flag written below becomes true. Returns null after a
     * JSONException, which also covers an entry missing its type field.
     */
    public JSONArray getFilteredArray() {
        try {
            JSONArray filtered = new JSONArray();

            int sl = prefs.getInt(StringDecoder.decode("", ""), 0);

            if (sl == 0) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    int dtype = item.getInt(StringDecoder.decode("", ""));

                    if (dtype == 0) {
                        filtered.put(item);
                    }
                }
            } else if (sl == 1) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    int dtype = item.getInt(StringDecoder.decode("", ""));

                    if (dtype == 1) {
                        filtered.put(item);
                    }
                }
            } else if (sl == 2) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    int dtype = item.getInt(StringDecoder.decode("", ""));

                    if (dtype == 2) {
                        filtered.put(item);
                    }
                }
            } else if (sl == 3) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                // Type 3 entries are only listed when they belong to the currently selected network entry
                int networkType = getSavedArray().getJSONObject(getNetworkPositionN()).getInt(StringDecoder.decode("", ""));

                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    int dtype = item.getInt(StringDecoder.decode("", ""));

                    // Type-3 entries without the parent field are skipped through has() rather
                    // than raising an exception, so one incomplete entry does not empty the whole
                    // result.
                    if (dtype == 3 && item.has(StringDecoder.decode("", ""))) {
                        int parentType = item.getInt(StringDecoder.decode("", ""));

                        if (parentType == networkType) {
                            filtered.put(item);
                        }
                    }
                }
            } else if (sl == 4) {
                JSONArray all = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    int dtype = item.getInt(StringDecoder.decode("", ""));

                    if (dtype == 4) {
                        filtered.put(item);
                    }
                }
            }

            // The flag is true only when at least two entries matched; the filter button's
            // visibility checks read this flag, so with 0 or 1 matches the button stays hidden.
            prefsEditor.putBoolean(StringDecoder.decode("", ""), filtered.length() >= 2).apply();
            return filtered;
        } catch (JSONException e) {
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            ActivityHelper.logError(StringDecoder.decode("", ""), e.getMessage());
        }
        return null;
    }

    /**
     * Copies each element of the stored array into a new JSONArray. An element that is not a JSON
     * object makes getJSONObject throw, and the method then returns null instead of a partial
     * list.
     */
    public JSONArray getSavedArray() {
        try {
            JSONArray filtered = new JSONArray();
            JSONArray all = new JSONArray(prefs.getString(ARRAY_KEY, StringDecoder.decode("", "")));

            for (int i = 0; i < all.length(); i++) {
                filtered.put(all.getJSONObject(i));
            }

            return filtered;
        } catch (JSONException e) {
            ActivityHelper.logError(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Changes nothing unless category matches one of the two decoded values. One of them hides the
     * whole tab bar. The other colours the tabs from the active flag: while active, the left tab
     * gets the primary tint with inactive-coloured text, the right tab gets the reverse, and the
     * menu button is hidden.
     */
    public final void updateTabs() {

        boolean isGlobalServer = StringDecoder.decode("", "").equals(category);
        boolean isVpnSetting = StringDecoder.decode("", "").equals(category);

        if (isVpnSetting) {
            findViewById(R.id.tab_bar).setVisibility(View.GONE);
        } else if (isGlobalServer) {

            boolean active = prefs.getBoolean(SEARCH_ACTIVE_KEY, false);

            tabLeft.setBackgroundTintList(
                    ColorStateList.valueOf(active ? settings.getPrimaryColor() : settings.getInactiveColor()));
            tabRight.setBackgroundTintList(
                    ColorStateList.valueOf(active ? settings.getInactiveColor() : settings.getPrimaryColor()));

            findViewById(R.id.tab_bar)
                    .setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));

            tabLeftText.setTextColor(active ? ContextCompat.getColor(this, R.color.inactive_tab_text) : settings.getPrimaryColor());

            tabRightText.setTextColor(active ? settings.getPrimaryColor() : ContextCompat.getColor(this, R.color.inactive_tab_text));

            findViewById(R.id.menu_button).setVisibility(active ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With empty saved text, only the filter is cleared and the active flag is left as it was.
     * Otherwise the text and the active flag are written before updateTabs, because updateTabs
     * reads that flag to colour the tabs.
     */
    public final void applyManualSelection(String savedText, View anchor) {
        if (TextUtils.isEmpty(savedText)) {
            adapter.filter("");
        } else {
            adapter.filter(savedText);
            prefsEditor.putString(SEARCH_TEXT_KEY, savedText).apply();
            prefsEditor.putBoolean(SEARCH_ACTIVE_KEY, true).apply();
        }
        updateTabs();
        restoreScrollPosition(anchor);
    }

    /**
     * Resets the filter, the stored search text and the active flag together, so updateTabs then
     * shows the right tab as selected and the menu button again.
     */
    public final void clearSelection(View anchor) {
        adapter.filter("");
        prefsEditor.putString(SEARCH_TEXT_KEY, "").apply();
        prefsEditor.putBoolean(SEARCH_ACTIVE_KEY, false).apply();
        updateTabs();
        restoreScrollPosition(anchor);
    }

    /**
     * Hides the soft keyboard using the clicked view's window token, then installs a fresh
     * LinearLayoutManager and scrolls it to the stored position for this category.
     */
    private void restoreScrollPosition(View anchor) {
        ((InputMethodManager) getSystemService(StringDecoder.decode("", "")))
                .hideSoftInputFromWindow(anchor.getWindowToken(), 0);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        listView.setLayoutManager(lm);

        // One category restores a saved index; every other category scrolls to the entry whose
        // name matches the current alias.
        int pos = StringDecoder.decode("", "").equals(category) ? prefs.getInt(INDEX_ALL_KEY, 0) : getNetworkPositionN();

        lm.scrollToPosition(pos);
    }

    /**
     * Returns the first index whose decoded name field equals the alias, ignoring case. For
     * example, alias "Node" matches an entry named "node" at index 1. An empty or null alias, no
     * match, or a parse error all give 0, so callers always receive a valid scroll target for a
     * non-empty list.
     */
    public int getNetworkPositionN() {
        try {
            JSONArray array = new JSONArray(prefs.getString(ARRAY_KEY, StringDecoder.decode("", "")));
            String targetName = settings.getAlias();
            if (targetName == null || targetName.isEmpty()) return 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj.optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(targetName)) {

                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Saves the trimmed query under a key built from a decoded prefix plus category, applies it to
     * the adapter, and rebinds the list. Returning false leaves the editor action unconsumed, so
     * the platform's default handling still runs.
     */
    public final boolean onSearchAction(View buttonFilter, TextView textView, int actionId, KeyEvent event) {
        String text = searchInput.getText().toString().trim();
        prefsEditor.putString(StringDecoder.decode("", "") + category, text).apply();

        if (TextUtils.isEmpty(text)) {
            adapter.filter("");
        } else {
            adapter.filter(text);
        }

        bindList(listView, adapter);

        // The filter button appears only when the stored flag is set, the category matches, and
        // the current filter leaves at least two items; with one item there is nothing to choose
        // between.
        buttonFilter.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(category, StringDecoder.decode("", "")) && adapter.getFilteredItems().size() >= 2 ? View.VISIBLE : View.GONE);

        ((InputMethodManager) getSystemService(StringDecoder.decode("", "")))
                .hideSoftInputFromWindow(textView.getWindowToken(), 0);
        return false;
    }

    /**
     * Does the same save, filter and rebind as onSearchAction but leaves the filter button as it
     * is, then hides the keyboard using the clicked view's token.
     */
    private void onSaveClicked(View v) {
        String text = searchInput.getText().toString().trim();
        prefsEditor.putString(StringDecoder.decode("", "") + category, text).apply();

        if (TextUtils.isEmpty(text)) {
            adapter.filter("");
        } else {
            adapter.filter(text);
        }

        bindList(listView, adapter);
        ((InputMethodManager) getSystemService(StringDecoder.decode("", "")))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Clearing the text fires the TextWatcher added in onCreate, which already saves the empty
     * query and rebinds the list. The explicit put keeps the stored value empty either way, and
     * the scroll happens only when updateSearchUi reports no text and no active stored search.
     */
    public final void onClearSearch(LinearLayoutManager lm, View v) {
        searchInput.getText().clear();
        prefsEditor.putString(StringDecoder.decode("", "") + category, "").apply();

        if (updateSearchUi()) {
            int pos = StringDecoder.decode("", "").equals(category) ? prefs.getInt(INDEX_ALL_KEY, 0) : getNetworkPositionN();

            lm.scrollToPosition(pos);
        }
    }

    public final void onBack(View v) {
        finish();
    }

    /**
     * Menu item ids 0 to 3 are fixed, and the click listener dispatches on them. Items 0, 1 and 3
     * are added on every path, with labels that depend on the filter-bar flag and the category.
     * Item 2 is added only in the innermost branch and only for one category.
     */
    public final void showMenu(View anchor) {

        // Captured when the menu is built, so the toggle below flips the value as it was when the
        // menu opened.
        boolean filterBarVisible = prefs.getBoolean(FILTER_BAR_KEY, false);

        PopupMenu popup = new PopupMenu(ConfigSpinnerAdapter.this, anchor);

        popup.getMenu().add(0, 0, 0, filterBarVisible ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

        if (settings.getConnectionType().equals(StringDecoder.decode("", ""))) {
            popup.getMenu().add(1, 1, 1, Objects.equals(category, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

        } else {
            int savedType = prefs.getInt(StringDecoder.decode("", ""), 0);

            if (savedType != 0 && !settings.getConnectionType().equals(StringDecoder.decode("", ""))) {
                popup.getMenu().add(1, 1, 1, Objects.equals(category, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

            } else {
                popup.getMenu().add(1, 1, 1, Objects.equals(category, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

                if (Objects.equals(category, StringDecoder.decode("", ""))) {
                    popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                }
            }
        }

        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));

        // Each choice is acted on and then the popup is dismissed. Returning false reports the
        // click as not consumed to PopupMenu.
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                if (filterBarVisible) {
                    prefsEditor.putBoolean(FILTER_BAR_KEY, false).apply();
                    // Rebinding is what applies the new flag, because bindList sets the filter
                    // bar's visibility from it.
                    bindList(listView, adapter);
                } else {
                    prefsEditor.putBoolean(FILTER_BAR_KEY, true).apply();
                    bindList(listView, adapter);
                }
            } else if (item.getItemId() == 1) {
                if (adapter != null) {
                    // The boolean toggleMode returns decides which import path runs, clipboard or
                    // scanner.
                    if (adapter.toggleMode()) {
                        adapter.importFromClipboard();
                    } else {
                        adapter.importFromScanner();
                    }
                }
            } else if (item.getItemId() == 2) {
                if (adapter != null) adapter.importFromFile();
            } else if (item.getItemId() == 3) {
                if (adapter != null) adapter.importShareLink();
            }
            popup.dismiss();
            return false;
        });

        popup.show();
    }

    /**
     * For one category, the chosen index is stored and the adapter's JSON is written under a key
     * chosen by the stored list type. Types other than 0 to 4 keep the initial decoded key. For
     * the other category, the index is stored and ARRAY_KEY is overwritten, which changes what
     * getSavedArray and getNetworkPositionN read. Any exception is swallowed, so a failed write
     * leaves the earlier values in place.
     */
    public final void persistSelection(String selectedJson, int position) {
        try {
            if (Objects.equals(category, StringDecoder.decode("", ""))) {
                String filtered = StringDecoder.decode("", "");
                prefsEditor.putInt(INDEX_ALL_KEY, position).apply();

                // The target key depends on the saved list type
                if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                    filtered = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                    filtered = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                    filtered = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                    filtered = StringDecoder.decode("", "");
                } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                    filtered = StringDecoder.decode("", "");
                }

                prefsEditor.putString(filtered, selectedJson).apply();

            } else if (Objects.equals(category, StringDecoder.decode("", ""))) {
                prefsEditor.putInt(INDEX_OTHER_KEY, position).apply();
                prefsEditor.putString(ARRAY_KEY, selectedJson).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears items and then fills it and the returned list in the same loop, so index i refers to
     * the same entry in both, and each ConfigItem id is that index. If type matches neither
     * decoded value, arr stays null, the loop's length() call throws, and the catch returns null.
     */
    public final ArrayList<ConfigItem> buildItems(String type) {
        ArrayList<ConfigItem> list = new ArrayList<>();
        items.clear();
        try {
            JSONArray arr = null;

            if (Objects.equals(type, StringDecoder.decode("", ""))) {
                arr = getFilteredArray();
            } else if (Objects.equals(type, StringDecoder.decode("", ""))) {
                arr = getSavedArray();
            }

            for (int i = 0; i < arr.length(); i++) {
                String name = arr.getJSONObject(i).getString(StringDecoder.decode("", ""));
                items.add(new IndexedItem(name, i));
                list.add(new ConfigItem(Long.valueOf(i), arr.getJSONObject(i).toString()));
            }
        } catch (Exception ignored) {
            return null;
        }
        return list;
    }

    /**
     * Sets a stored flag before finish(), so whichever screen resumes next can see that the user
     * confirmed.
     */
    public final void onConfirm(View v) {
        prefsEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
        finish();
    }

    /**
     * Sets the clear and save buttons' visibility from the current text, then picks the filter.
     * For the matching category, an active stored search takes precedence over typed text. Returns
     * true only when nothing is typed and no stored search is active; callers then scroll to the
     * saved position.
     */
    public final boolean updateSearchUi() {

        String text = searchInput.getText().toString().trim();
        String savedText = prefs.getString(SEARCH_TEXT_KEY, "");

        clearButton.setVisibility(!text.isEmpty() ? View.VISIBLE : View.GONE);
        searchButton.setVisibility(!text.isEmpty() ? View.VISIBLE : View.GONE);

        if (prefs.getBoolean(SEARCH_ACTIVE_KEY, false) && StringDecoder.decode("", "").equals(category)) {
            adapter.filter(savedText);
        } else if (!TextUtils.isEmpty(text)) {
            adapter.filter(text);
        } else {
            adapter.filter("");
        }

        updateTabs();
        return TextUtils.isEmpty(text) && !prefs.getBoolean(SEARCH_ACTIVE_KEY, false);
    }

    public final void onFilterChanged(boolean visible, String filter) {

    }

    /**
     * Re-applies the filter bar's visibility from preferences, attaches a new LinearLayoutManager,
     * and reattaches the adapter with vertical-only dragging. It then scrolls to the same
     * category-dependent position that restoreScrollPosition uses.
     */
    public final void bindList(DragListView listView, ConfigListAdapter adapter) {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        filterBar.setVisibility(prefs.getBoolean(FILTER_BAR_KEY, false) ? View.VISIBLE : View.GONE);
        listView.setLayoutManager(lm);
        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);
        listView.setCanDragVertically(true);
        lm.scrollToPosition(StringDecoder.decode("", "").equals(category) ? prefs.getInt(INDEX_ALL_KEY, 0) : getNetworkPositionN());
    }


    /**
     * The theme is set before setContentView so that the inflated views use it. Preferences are
     * read before the extras check, but a missing extras bundle ends the activity before any view
     * is looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = VpnPrefs.getInstance(this);
        setTheme(settings.isDarkMode() ? R.style.ThemeAlternate : R.style.ThemeDefault);
        setContentView(R.layout.config_screen);
        prefs = PrideVexApplication.getAppPrefs();
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finish();
            return;
        }
        searchInput = findViewById(R.id.search_input);
        listView = findViewById(R.id.config_list);
        TextView header = findViewById(R.id.header_title);
        View buttonFilter = findViewById(R.id.filter_button);
        filterBar = findViewById(R.id.filter_bar);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);

        header.setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);

        LinearLayoutManager lm = new LinearLayoutManager(this);

        // This value must hold a decimal integer, because Integer.parseInt(category) is called
        // when the adapter is built and would throw otherwise.
        category = extras.getString(StringDecoder.decode("", ""));

        if (Objects.equals(category, StringDecoder.decode("", ""))) {
            header.setText(StringDecoder.decode("", ""));

            buttonFilter.setVisibility(View.VISIBLE);
        } else if (Objects.equals(category, StringDecoder.decode("", ""))) {
            header.setText(StringDecoder.decode("", ""));

            buttonFilter.setVisibility(View.GONE);
        }

        listView.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(R.id.title_text)).setTextColor(!settings.isDarkMode() ? Color.WHITE : Color.BLACK);
        ((TextView) findViewById(R.id.info_text)).setTextColor(settings.getInfoTextColor());
        ((TextView) findViewById(R.id.caption_start)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);
        ((TextView) findViewById(R.id.caption_end)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);
        findViewById(R.id.accent_bar).setBackgroundColor(settings.getPrimaryColor());
        findViewById(R.id.content_background).setBackgroundColor(
                settings.isDarkMode() ? ContextCompat.getColor(this, R.color.alternate_background) : Color.WHITE);
        filterBar.setVisibility(prefs.getBoolean(FILTER_BAR_KEY, false) ? View.VISIBLE : View.GONE);

        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(lm);

        // buildItems fills the items list as a side effect here, and onItemShared relies on that
        // list.
        adapter = new ConfigListAdapter(this, buildItems(category), R.layout.config_item, R.id.item_handle, Integer.parseInt(category));

        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);
        listView.setCanDragVertically(true);
        // After a drag, the adapter's whole reordered list is persisted with the destination index
        // recorded as the selected position.
        listView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemMoved(int from, int to) {
                persistSelection(adapter.toJsonArrayString(), to);
            }
        });

        clearButton = findViewById(R.id.clear_button);
        searchButton = findViewById(R.id.save_button);

        RelativeLayout backButton = findViewById(R.id.back_button);
        RelativeLayout actionPanel = findViewById(R.id.action_panel);

        // The saved query is restored before the TextWatcher is attached further down, so this
        // setText does not run the watcher's save-and-rebind code.
        searchInput.setText(prefs.getString(StringDecoder.decode("", "") + category, ""));
        bindViews();

        // Selecting an item persists the current order and scrolls to it. Sharing an item rebuilds
        // the index map, records its position (and, for one category, the alias), then closes the
        // screen.
        adapter.setListener(new ConfigListAdapter.ItemListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                persistSelection(adapter.toJsonArrayString(), selectedIndex);
                lm.scrollToPosition(selectedIndex);

                onFilterChanged(Objects.equals(category, StringDecoder.decode("", "")), prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }

            @Override
            public void onItemShared(String itemName) {
                buildItems(category);
                // Defaults to 0 when no name matches. If names repeat, the last match wins because
                // the loop never breaks.
                int selected = 0;
                for (IndexedItem item : items) {
                    String tName = item.getName();
                    int position = item.getIndex();
                    if (tName.equals(itemName)) {
                        selected = position;
                    }
                }
                if (Objects.equals(category, StringDecoder.decode("", ""))) {
                    prefsEditor.putInt(INDEX_ALL_KEY, selected).apply();
                    prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
                } else if (Objects.equals(category, StringDecoder.decode("", ""))) {
                    settings.setAlias(itemName);
                    prefsEditor.putInt(INDEX_OTHER_KEY, selected).apply();
                }

                finish();
            }
        });

        searchInput.setOnEditorActionListener((textView, actionId, event) -> onSearchAction(buttonFilter, textView, actionId, event));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = searchInput.getText().toString().trim();
                prefsEditor.putString(StringDecoder.decode("", "") + category, text).apply();

                clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                searchButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

                if (TextUtils.isEmpty(text)) {
                    adapter.filter("");
                } else {
                    adapter.filter(text);
                }
                bindList(listView, adapter);

                buttonFilter.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(category, StringDecoder.decode("", "")) && adapter.getFilteredItems().size() >= 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(v -> onClearSearch(lm, v));
        searchButton.setOnClickListener(this::onSaveClicked);
        // The button's drawable reflects the stored flag once, at creation. Clicking it goes
        // through onConfirm, which sets a flag and closes the screen rather than redrawing the
        // button.
        buttonFilter.setBackgroundResource( prefs.getBoolean(StringDecoder.decode("", ""), false) ? R.drawable.filter_on : R.drawable.filter_off);
        buttonFilter.setOnClickListener(v -> onConfirm(v));
        backButton.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        actionPanel.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        findViewById(R.id.menu_button).setBackgroundResource(settings.isDarkMode() ? R.drawable.menu_background_alternate : R.drawable.menu_background);
        ((TextView) findViewById(R.id.accent_text)).setTextColor(settings.getPrimaryColor());

        backButton.setOnClickListener(v -> onBack(v));

        bindMenuButton();

        // The initial filter and tab state come from updateSearchUi. The list is scrolled to the
        // saved position only when no search is in effect, because a filtered list would not line
        // up with that index.
        if (updateSearchUi()) {
            int pos = StringDecoder.decode("", "").equals(category) ? prefs.getInt(INDEX_ALL_KEY, 0) : getNetworkPositionN();
            lm.scrollToPosition(pos);
        }
        // This repeats the rule used after each search: the filter button is shown only for one
        // category, with the flag set, and with at least two filtered items.
        if (prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(category, StringDecoder.decode("", ""))) {
            buttonFilter.setVisibility(adapter.getFilteredItems().size() >= 2 ? View.VISIBLE : View.GONE);
        } else {
            buttonFilter.setVisibility(View.GONE);
        }
    }
}
