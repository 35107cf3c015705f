/*
 * Backs a swipeable RecyclerView list of server entries. Each entry is a ConfigItem whose second
 * value is one entry's JSON text and whose first value is its position as a long id. The adapter
 * keeps the full list in items and hands the visible list to the base class through setItems, so
 * filter can narrow the view while items stays whole. Every add, edit or delete follows one path:
 * serialize the current entries with toJsonArrayString, change the JSONArray, rebuild ConfigItems
 * numbered from zero, replace both lists, notify the view and report an index to the ItemListener.
 * Rows are drawn in bindItem from each entry's JSON and from preferences, and each row's popup
 * menu leads to the edit, delete and share paths in ItemViewHolder.
 */
package app.pridevex.vpncore.crownXv2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.AssetPickerDialog;
import unnamed.ConfigItem;
import unnamed.CryptoUtils;
import unnamed.ScannerImporter;
import unnamed.ServerConfigDialog;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.VpnPrefs;

/**
 * Implements StringTable so preference key constants such as SERVER_LIST, SELECTED_INDEX and
 * EDIT_LOCKED are in scope. The shown entries live in the base class's dataItems, which getItems
 * and setItems read and replace.
 */
public class ConfigListAdapter extends BaseSwipeAdapter implements StringTable {
    /**
     * Full, unfiltered entry list. Every rebuild clears and refills it together with the shown
     * data, and filter uses it as its only source.
     */
    public final ArrayList<ConfigItem> items;
    /**
     * This is the same object as the list passed to the constructor, not a copy. When filter
     * clears and refills it, the caller's list changes too.
     */
    public final ArrayList<ConfigItem> filteredItems;
    public final int layoutRes;
    /**
     * Zero picks the first branch in bindItem, toggleMode and the edit menu, and any other value
     * picks the second. The selection highlight in bindItem is drawn only for mode 0 or mode 1.
     */
    public final int mode;
    public final Context context;

    /**
     * Passed to the base view holder for every new row. The constructor always sets enabled to
     * false.
     */
    public final int columns;
    public final boolean enabled;
    /**
     * Receives selection and share callbacks. It is called without a null check, so setListener
     * must run before any import, edit, delete or row click.
     */
    public ItemListener listener;
    public final VpnPrefs settings;
    public final SharedPreferences prefs;
    /**
     * One editor shared by toggleMode. Each put is followed by its own apply, and apply updates
     * the in-memory preferences at once, so a getInt on the next line already sees the new value.
     */
    public final SharedPreferences.Editor prefsEditor;
    /**
     * True while a non-empty query is active. It hides each row's more layout and makes
     * toJsonArrayString write the full list instead of the shown one.
     */
    public boolean filtering = false;
    /**
     * The passed list becomes both filteredItems and the shown data, while items gets its own copy
     * of the entries, so later filters start from the constructor's contents.
     */
    public ConfigListAdapter(Context context, ArrayList<ConfigItem> serverList, int layoutRes, int columns, int mode) {
        this.context = context;
        this.prefs = PrideVexApplication.getAppPrefs();
        this.prefsEditor = prefs.edit();
        this.settings = VpnPrefs.getInstance(context);
        this.items = new ArrayList<>();
        this.mode = mode;
        this.layoutRes = layoutRes;
        this.columns = columns;
        this.enabled = false;
        this.filteredItems = serverList;
        items.addAll(serverList);
        setItems(serverList);
    }

    /**
     * Each id is the entry's index at the last rebuild, because every rebuild numbers entries 0,
     * 1, 2 and so on. The cast requires first to hold a Long.
     */
    @Override
    public long getItemId(int position) {
        return (Long) ((ConfigItem) dataItems.get(position)).first;
    }

    /**
     * Opens the scanner importer, whose save callback appends the returned entry through
     * appendScannedItem into a list created once per call.
     */
    public void importFromScanner() {
        ArrayList<ConfigItem> scannerList = new ArrayList<>();
        ScannerImporter importer = new ScannerImporter(context);
        importer.create();
        importer.setOnSaveListener((serverObject) -> appendScannedItem(scannerList, serverObject));
        importer.show();
    }

    /**
     * Same flow as importFromScanner, using the asset picker dialog and appendFileItem.
     */
    public void importFromFile() {
        ArrayList<ConfigItem> fileList = new ArrayList<>();
        AssetPickerDialog assetDialog = new AssetPickerDialog(context);
        assetDialog.create();
        assetDialog.setOnSaveListener((serverObject) -> appendFileItem(fileList, serverObject));
        assetDialog.show();
    }

    /**
     * Same flow using ServerConfigDialog, whose buttons are bound to appendClipboardItem after
     * setupViews has built its views.
     */
    public void importFromClipboard() {
        ArrayList<ConfigItem> clipboardList = new ArrayList<>();
        ServerConfigDialog configDialog = new ServerConfigDialog(context);
        configDialog.setupViews();
        configDialog.bindButtons((serverObject) -> appendClipboardItem(clipboardList, serverObject));
        configDialog.show();
    }

    /**
     * Matches the query, lowercased in the default locale, as a substring of three fields of each
     * entry, ignoring case. For example, "de" matches an entry whose first field is "Germany-DE".
     */
    public void filter(String searchText) {
        try {
            String query = searchText.toLowerCase(Locale.getDefault());
            // Clearing here also empties the list the constructor received, since filteredItems is
            // that same object.
            filteredItems.clear();
            clearItems();
            // An empty query restores every entry from items and ends filtering.
            if (query.isEmpty()) {
                filtering = false;
                filteredItems.addAll(items);
            } else {
                filtering = true;
                for (ConfigItem item : items) {
                    // The first field is read with getString, so an entry that lacks it throws.
                    // That stops the whole filter before setItems, and a message is shown. The
                    // other two fields are optional and default to an empty string.
                    String remarks = new JSONObject((String) item.second).getString(StringDecoder.decode("", ""));
                    String name = new JSONObject((String) item.second).has(StringDecoder.decode("", "")) ? new JSONObject((String) item.second).getString(StringDecoder.decode("", "")) : "";
                    String countryCode = new JSONObject((String) item.second).has(StringDecoder.decode("", "")) ? new JSONObject((String) item.second).getString(StringDecoder.decode("", "")) : "";
                    if (remarks.toLowerCase(Locale.getDefault()).contains(query) || name.toLowerCase(Locale.getDefault()).contains(query) ||
                            countryCode.toLowerCase(Locale.getDefault()).contains(query)) {
                        filteredItems.add(item);
                    }
                }
            }
            // Reached only when every entry parsed. The matched entries then become the shown
            // data, keeping their old ids.
            setItems(filteredItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Returns the adapter's own list, which later filter calls clear and refill in place.
     */
    public ArrayList<ConfigItem> getFilteredItems() {
        return filteredItems;
    }

    /**
     * Reads one field of the shown entry at position. Any failure, including a position of -1 or
     * one past the end, returns null instead of throwing.
     */
    public String getItemName(int position) {
        try {
            return new JSONObject((String) ((ConfigItem) dataItems.get(position)).second).getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the stored alias in the server list saved in preferences, comparing without regard to
     * case, and returns its index. A missing or empty alias, no match, or unparsable JSON all give
     * 0, so a 0 result cannot tell a real first-entry match from a failure.
     */
    public int getSelectedIndex() {
        try {
            JSONArray serverArray = new JSONArray(prefs.getString(StringTable.SERVER_LIST, StringDecoder.decode("", "")));
            String selectedName = settings.getAlias();
            if (selectedName == null || selectedName.isEmpty()) return 0;
            for (int i = 0; i < serverArray.length(); i++) {
                JSONObject serverObject = serverArray.getJSONObject(i);
                String name = serverObject.optString(StringDecoder.decode("", ""), "");
                if (name.equalsIgnoreCase(selectedName)) return i;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String toJsonArrayString() {
        try {
            JSONArray serverArray = new JSONArray();
            // While filtering, the full items list is written, so appends and edits keep entries
            // the query hides. Otherwise the shown list from getItems is written, which then holds
            // the same entries.
            for (ConfigItem item : filtering ? items : (List<ConfigItem>) getItems()) serverArray.put(new JSONObject((String) item.second));
            return serverArray.toString();
        } catch (Exception e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Returns true in mode 0 and false in any other mode, whatever is stored. In between, it reads
     * an integer preference and writes a value chosen from it. Stored values outside 0 to 4 write
     * nothing.
     */
    public boolean toggleMode() {
        if (mode == 0) {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                // For a stored 3, a second write follows that copies a value read back from
                // preferences, which already reflects the put above.
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return true;
        } else {
            // In the other mode, stored 0 and 1 both write 0, 4 writes 1, 2 writes 2, and 3 writes
            // 3 and then does the same read-back copy as in mode 0.
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 || prefs.getInt(StringDecoder.decode("", ""), 0) == 1)
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4)
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2)
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return false;
        }
    }

    /**
     * Appends one entry after the current ones and selects it. With 3 entries, the new one becomes
     * index 3 and onItemSelected(3) is sent.
     */
    public final void appendScannedItem(ArrayList<ConfigItem> list, JSONObject serverObject) {
        try {
            JSONArray serverArray = new JSONArray(toJsonArrayString());
            serverArray.put(serverObject);
            // Both adapter lists are cleared before the rebuild. The new ConfigItems go into list,
            // which the calling import method created empty.
            items.clear();
            clearItems();
            for (int i = 0; i < serverArray.length(); i++)
                list.add(new ConfigItem((long) i, serverArray.getJSONObject(i).toString()));
            items.addAll(list);
            setItems(list);
            notifyDataSetChanged();
            // The appended entry is always last in the rebuilt list, so its index is the array
            // length minus one.
            listener.onItemSelected(serverArray.length() - 1);
        } catch (JSONException e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same steps as appendScannedItem, for an entry saved from the asset picker dialog.
     */
    public final void appendFileItem(ArrayList<ConfigItem> list, JSONObject serverObject) {
        try {
            JSONArray serverArray = new JSONArray(toJsonArrayString());
            serverArray.put(serverObject);
            items.clear();
            clearItems();
            for (int i = 0; i < serverArray.length(); i++)
                list.add(new ConfigItem((long) i, serverArray.getJSONObject(i).toString()));
            items.addAll(list);
            setItems(list);
            notifyDataSetChanged();
            listener.onItemSelected(serverArray.length() - 1);
        } catch (JSONException e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same steps again, for an entry from ServerConfigDialog. Unlike the other two, it catches
     * every exception type, not only JSONException.
     */
    public final void appendClipboardItem(ArrayList<ConfigItem> list, JSONObject serverObject) {
        try {
            JSONArray serverArray = new JSONArray(toJsonArrayString());
            serverArray.put(serverObject);
            items.clear();
            clearItems();
            for (int i = 0; i < serverArray.length(); i++)
                list.add(new ConfigItem((long) i, serverArray.getJSONObject(i).toString()));
            items.addAll(list);
            setItems(list);
            notifyDataSetChanged();
            listener.onItemSelected(serverArray.length() - 1);
        } catch (Exception e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Runs the base swipe binding first, then fills the row from the entry's JSON. The mode
     * chooses which labels, tints and remark rules apply.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        super.bindSwipeItem(holder, position);
        try {
            JSONObject itemObject = new JSONObject((String) ((ConfigItem) dataItems.get(position)).second);
            // The more button shows only when the entry has a certain field and the SHOW_ITEM_MENU
            // preference is on.
            if (itemObject.has(StringDecoder.decode("", "")) && prefs.getBoolean(StringTable.SHOW_ITEM_MENU, false)) {
                holder.itemView.findViewById(R.id.moreButton).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.moreButton).setVisibility(View.GONE);
            }
            // The title comes from a required field. If it is missing, the catch below puts the
            // error text into the title instead.
            holder.titleText.setText(itemObject.getString(StringDecoder.decode("", "")));
            holder.itemView.setTag(dataItems.get(position));
            InputStream inputStream;
            if (mode == 0) {
                // Mode 0 tints the card with the primary color first. The expired branch below may
                // replace that tint.
                holder.cardLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
                if (itemObject.has(StringDecoder.decode("", "")) && !itemObject.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.remarkText.setText(itemObject.getString(StringDecoder.decode("", "")));
                    holder.remarkText.setVisibility(View.VISIBLE);
                } else {
                    holder.remarkText.setVisibility(View.GONE);
                }
                // Entries with an expiry field get a status line. Entries without one get the type
                // label and no status line.
                if (itemObject.has(StringDecoder.decode("", ""))) {
                    Animation fadeAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.blink);
                    String dateText = getExpiryText(itemObject);
                    // The status line is hidden when getExpiryText returns empty, which happens
                    // when the stored time is 0.
                    holder.statusText.setVisibility(dateText.isEmpty() ? View.GONE : View.VISIBLE);
                    // An expired row gets red status text, fixed labels, a fixed card tint and the
                    // blink animation on its row layout.
                    if (isExpired(itemObject)) {
                        holder.statusText.setTextColor(Color.RED);
                        holder.typeText.setText(StringDecoder.decode("", ""));
                        holder.statusText.setText(StringDecoder.decode("", ""));
                        holder.cardLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.itemLayout.startAnimation(fadeAnimation);
                    } else {
                        // Rows are recycled, so a row that blinked for an expired entry must be
                        // stopped here. clearAnimation on the view stops it, because cancelling
                        // the freshly loaded animation alone would not touch the running one.
                        fadeAnimation.cancel();
                        holder.statusText.setTextColor(Color.parseColor(settings.isDarkMode() ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                        holder.typeText.setText(getTypeLabel(itemObject));
                        holder.statusText.setText(dateText);
                        holder.itemLayout.clearAnimation();
                    }
                } else {
                    holder.typeText.setText(getTypeLabel(itemObject));
                    holder.statusText.setVisibility(View.GONE);
                }
                // The flag image path is a field value between a fixed prefix and suffix. A
                // missing asset throws into the catch, so nothing below it is applied, including
                // the selection background.
                inputStream = context.getAssets().open(StringDecoder.decode("", "") + itemObject.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            } else {
                holder.typeText.setText(getStatusText(itemObject));
                if (itemObject.has(StringDecoder.decode("", "")) && !itemObject.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.remarkText.setText(itemObject.getString(StringDecoder.decode("", "")));
                    holder.remarkText.setVisibility(View.VISIBLE);
                } else {
                    holder.remarkText.setVisibility(View.GONE);
                }
                inputStream = context.getAssets().open(StringDecoder.decode("", "") + itemObject.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                // Every style branch shows the card. Only the last one also tints it with the
                // primary color.
                if (settings.getStyleName().equals(StringDecoder.decode("", ""))) {
                    holder.cardLayout.setVisibility(View.VISIBLE);
                } else if (settings.getStyleName().equals(StringDecoder.decode("", ""))) {
                    holder.cardLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.cardLayout.setVisibility(View.VISIBLE);
                    holder.cardLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
                }
            }
            // The more layout is hidden while a filter is active.
            holder.moreLayout.setVisibility(filtering ? View.GONE : View.VISIBLE);
            // In mode 0, the row whose position equals the saved SELECTED_INDEX is highlighted,
            // unless a boolean preference is set, which gives it the plain background. In mode 1,
            // the match is by alias through getSelectedIndex, which parses the saved list again
            // for each bound row. Both compare against positions in the shown list.
            if (position == prefs.getInt(StringTable.SELECTED_INDEX, 0) && mode == 0)
                holder.itemLayout.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ? R.drawable.item_background : R.drawable.item_background_selected);
            else if (position == getSelectedIndex() && mode == 1)
                holder.itemLayout.setBackgroundResource(R.drawable.item_background_selected);
            else holder.itemLayout.setBackgroundResource(R.drawable.item_background);
            // The flag is decoded from the open asset stream, and the stream is closed once the
            // image is set.
            Drawable flag = Drawable.createFromStream(inputStream, null);
            holder.flagImage.setImageDrawable(flag);
            inputStream.close();
        } catch (Exception e) {
            // Any failure shows the exception message in the title. The row's other views keep
            // whatever the recycled row last held.
            holder.titleText.setText(e.getMessage());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored. Every row uses the constructor's layoutRes, which
        // must contain every id the holder looks up.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Accepts clipboard text only if it starts with a fixed prefix. It strips that prefix, decodes
     * the rest with CryptoUtils, parses it as one JSON entry, and appends it the same way the
     * import dialogs do.
     */
    public void importShareLink() {
        try {
            String clipboardText = CryptoUtils.getClipboardText(context);
            if (clipboardText == null || !clipboardText.startsWith(StringDecoder.decode("", ""))) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return;
            }
            // replace removes the prefix wherever it occurs in the text, not only at the start,
            // before the remainder is trimmed and decoded.
            String key = clipboardText.replace(StringDecoder.decode("", ""), "").trim();
            String customConfig = CryptoUtils.decode(key);
            JSONObject serverObject = new JSONObject(customConfig);
            // Adding value to end of array
            JSONArray serverArray = new JSONArray(toJsonArrayString());
            serverArray.put(serverObject);

            ArrayList<ConfigItem> serverList = new ArrayList<>();
            items.clear();
            clearItems();
            for (int i = 0; i < serverArray.length(); i++)
                serverList.add(new ConfigItem((long) i, serverArray.getJSONObject(i).toString()));
            items.addAll(serverList);
            setItems(serverList);
            notifyDataSetChanged();
            // Selects the new last entry, then shows a message. A decode or parse failure skips
            // all of this, shows an error message with the exception text, and leaves the list as
            // it was.
            listener.onItemSelected(serverArray.length() - 1);
            ActivityHelper.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } catch (Exception e) {
            ActivityHelper.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * Picks a label from integer values read from the entry. Values 1, 2 and 6 are tested first,
     * then 2 or 3, with a final label for anything else. A missing field throws JSONException to
     * the caller.
     */
    private String getStatusText(JSONObject item) throws JSONException {
        if (item.getInt(StringDecoder.decode("", "")) == 1) return StringDecoder.decode("", "");
        else if (item.getInt(StringDecoder.decode("", "")) == 2) return StringDecoder.decode("", "");
        else if (item.getInt(StringDecoder.decode("", "")) == 6) return StringDecoder.decode("", "");
        else if (item.getInt(StringDecoder.decode("", "")) == 2 || item.getInt(StringDecoder.decode("", "")) == 3)
            return StringDecoder.decode("", "");
        else return StringDecoder.decode("", "");
    }

    /**
     * Maps 0, 1 and 2 to their own labels and every other value to a fourth. A missing field
     * throws to bindItem's catch.
     */
    private String getTypeLabel(JSONObject item) throws JSONException {
        if (item.getInt(StringDecoder.decode("", "")) == 0) return StringDecoder.decode("", "");
        else if (item.getInt(StringDecoder.decode("", "")) == 1) return StringDecoder.decode("", "");
        else if (item.getInt(StringDecoder.decode("", "")) == 2) return StringDecoder.decode("", "");
        else return StringDecoder.decode("", "");
    }

    /**
     * The expiry field holds a time and a label joined by a separator. The first part is parsed as
     * a long in milliseconds and compared with now. Zero, negative, missing or unparsable times
     * all count as not expired.
     */
    private boolean isExpired(JSONObject item) {
        try {
            if (item.has(StringDecoder.decode("", ""))) {
                String dateString = item.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0];
                long timeValue = Long.parseLong(dateString);
                if (timeValue > 0) return isTimeReached(timeValue);
            }
        } catch (Exception e) {
            // Ignore exception
        }
        return false;
    }

    /**
     * Needs both parts of the expiry field. With no separator, the [1] index throws
     * ArrayIndexOutOfBoundsException, which the declared JSONException does not cover. A stored
     * time of 0 returns an empty string.
     */
    public final String getExpiryText(JSONObject item) throws JSONException {
        if (item.has(StringDecoder.decode("", ""))) {
            String dateString = item.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0];
            long timeValue = Long.parseLong(dateString);
            String label = item.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
            if (timeValue != 0) {
                Calendar currentDate = Calendar.getInstance();
                long currentTime = currentDate.getTimeInMillis();
                currentDate.setTimeInMillis(currentTime + 24 * 60 * 60 * 1000);
                Format dateFormat = DateFormat.getDateInstance();
                // Days left until the stored expiry time, plus the formatted expiry date
                String formattedDate = String.format(StringDecoder.decode("", ""), (timeValue - currentTime) / 1000 / 60 / 60 / 24, dateFormat.format(timeValue));
                // Days are whole days by integer division of the millisecond gap, truncated toward
                // zero. With 36 hours left the count is 1, with 20 hours left it is 0, and 36
                // hours past gives -1. The first formatted string only decides which of two
                // formats is used, and the chosen one is formatted again with the label appended.
                if (formattedDate.startsWith(StringDecoder.decode("", "")))
                    return String.format(StringDecoder.decode("", ""), (timeValue - currentTime) / 1000 / 60 / 60 / 24, dateFormat.format(timeValue)) + label;
                else return String.format(StringDecoder.decode("", ""), (timeValue - currentTime) / 1000 / 60 / 60 / 24, dateFormat.format(timeValue)) + label;
            }
        }
        return "";
    }

    /**
     * True once the current time in milliseconds is at or past timeValue. For example, a timeValue
     * one second ahead stays false until that second has passed. Zero is always false.
     */
    private boolean isTimeReached(long timeValue) {
        if (timeValue == 0) return false;
        Calendar endDate = Calendar.getInstance();
        long endTime = endDate.getTime().getTime();
        return endTime >= timeValue;
    }

    /**
     * Looks up the row views once and sets colors and text sizes from VpnPrefs when the row is
     * created. Changes to those settings therefore show only on rows created afterwards, except
     * where bindItem sets a value again.
     */
    public class ItemViewHolder extends BaseSwipeAdapter.BaseSwipeViewHolder {
        public LinearLayout itemLayout;
        public RelativeLayout cardLayout;
        public TextView titleText;
        public TextView statusText;
        public TextView typeText;
        public TextView remarkText;
        public ImageView flagImage;
        public RelativeLayout moreLayout;
        public ItemViewHolder(View itemView) {
            super(itemView, columns, enabled);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            cardLayout = itemView.findViewById(R.id.cardLayout);
            titleText = itemView.findViewById(R.id.titleText);
            statusText = itemView.findViewById(R.id.statusText);
            typeText = itemView.findViewById(R.id.typeText);
            remarkText = itemView.findViewById(R.id.remarkText);
            flagImage = itemView.findViewById(R.id.flagImage);
            moreLayout = itemView.findViewById(R.id.moreLayout);
            titleText.setTextColor(settings.getTextColor());
            typeText.setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);
            remarkText.setTextColor(settings.getPrimaryColor());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            // The more button opens this holder's popup, which reads the adapter position when it
            // is clicked.
            itemView.findViewById(R.id.moreButton).setOnClickListener(v -> showPopupMenu(v));
        }

        @Override
        public void onItemClick(View v) {
            // getAdapterPosition can be -1 while the list changes. getItemName then returns null,
            // and that null is passed on to the listener.
            listener.onItemShared(getItemName(getAdapterPosition()));
        }

        @Override
        public boolean onItemLongClick(View view) {
            // Consumes long presses without taking any action here.
            return true;
        }

        /**
         * Menu item ids match those added in showPopupMenu: 0 edits, 1 deletes and 2 shares.
         * selectedItem and serverArray are the snapshot parsed when the menu opened. The method
         * always returns true.
         */
        public final boolean onMenuItemSelected(JSONObject selectedItem, JSONArray serverArray, int selectedPosition, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case 0:
                    try {
                        // In mode 0, editing goes through mergeFromClipboard. In other modes, an
                        // integer value of 3, 4 or 5 uses mergeFromFile and any other value uses
                        // mergeFromScanner. Each path also needs a further field to be present,
                        // and any error here is silently ignored.
                        if (selectedItem.has(StringDecoder.decode("", ""))) {
                            if (mode == 0) {
                                if (selectedItem.has(StringDecoder.decode("", "")))
                                    mergeFromClipboard();
                            } else if (selectedItem.optInt(StringDecoder.decode("", ""), 0) == 3 ||
                                    selectedItem.optInt(StringDecoder.decode("", ""), 0) == 4 ||
                                    selectedItem.optInt(StringDecoder.decode("", ""), 0) == 5) {
                                if (selectedItem.has(StringDecoder.decode("", "")))
                                    mergeFromFile();
                            } else {
                                if (selectedItem.has(StringDecoder.decode("", "")))
                                    mergeFromScanner();
                            }
                        }
                    } catch (Exception e) {
                        // Ignore exception
                    }
                    break;
                case 1:
                    try {
                        // Deletes by rebuilding from the snapshot without selectedPosition. With 4
                        // entries and position 1 removed, the rest are renumbered 0, 1 and 2.
                        // Selection moves to 0 even when the list is now empty.
                        JSONArray newArray = new JSONArray();
                        for (int i = 0; i < serverArray.length(); i++) if (i != selectedPosition) newArray.put(serverArray.getJSONObject(i));
                        ArrayList<ConfigItem> newList = new ArrayList<>();
                        items.clear();
                        clearItems();
                        for (int i = 0; i < newArray.length(); i++) newList.add(new ConfigItem((long) i, newArray.getJSONObject(i).toString()));
                        items.addAll(newList);
                        setItems(newList);
                        notifyDataSetChanged();
                        listener.onItemSelected(0);
                    } catch (Exception e) {
                        ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
                    }
                    break;
                case 2:
                    if (selectedItem.has(StringDecoder.decode("", "")))
                        try {
                            // Sharing changes only the snapshot copy. It writes a string field
                            // with a suffix ensured at its end and sets a boolean field to false.
                            // It then copies a fixed prefix plus the encoded JSON to the
                            // clipboard. The stored list stays unchanged because the snapshot was
                            // parsed separately.
                            if (selectedItem.getString(StringDecoder.decode("", "")).endsWith(StringDecoder.decode("", "")))
                                selectedItem.put(StringDecoder.decode("", ""), selectedItem.getString(StringDecoder.decode("", "")));
                            else
                                selectedItem.put(StringDecoder.decode("", ""), selectedItem.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                            selectedItem.put(StringDecoder.decode("", ""), false);
                            CryptoUtils.copyToClipboard(context, StringDecoder.decode("", "") + CryptoUtils.encode(selectedItem.toString()));
                            ActivityHelper.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        } catch (Exception e) {
                            ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
                        }
                    break;
            }
            return true;
        }

        /**
         * Builds the popup from a fresh snapshot of the list, so the menu actions act on the
         * entries as they were when the menu opened.
         */
        public final void showPopupMenu(View view) {
            PopupMenu popup = new PopupMenu(context, view);
            try {
                JSONArray serverArray = new JSONArray(toJsonArrayString());
                int selectedPosition = getAdapterPosition();
                // A position of -1, which can occur during layout changes, or one beyond the
                // serialized list shows a message and opens no menu.
                if (selectedPosition < 0 || selectedPosition >= serverArray.length()) {
                    ActivityHelper.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    return;
                }
                JSONObject selectedItem = serverArray.getJSONObject(selectedPosition);
                // Items are added only when a certain field is present, otherwise the popup opens
                // empty. Edit needs a boolean field to be true and EDIT_LOCKED to be off. Delete
                // needs only EDIT_LOCKED off. Share is always added inside this block. A missing
                // boolean field throws, and the catch shows a message instead of the menu.
                if (selectedItem.has(StringDecoder.decode("", ""))) {
                    boolean isMultiCustomDisabled = prefs.getBoolean(StringTable.EDIT_LOCKED, false);
                    if (selectedItem.getBoolean(StringDecoder.decode("", "")) && !isMultiCustomDisabled)
                        popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                    if (!isMultiCustomDisabled)
                        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
                    popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                }
                popup.setOnMenuItemClickListener((menuItem) -> onMenuItemSelected(selectedItem, serverArray, selectedPosition, menuItem));
                popup.show();
            } catch (Exception e) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }

        /**
         * Opens the scanner importer for the row's current position. It is prefilled with the
         * entry when a boolean field is true. A position of -1 makes getJSONObject throw, which
         * shows a message.
         */
        public final void mergeFromScanner() {
            int selectedPosition = getAdapterPosition();
            ScannerImporter importer = new ScannerImporter(ConfigListAdapter.this.context);
            try {
                JSONArray serverArray = new JSONArray(toJsonArrayString());
                ArrayList<ConfigItem> scannerList = new ArrayList<>();
                if (serverArray.getJSONObject(selectedPosition).getBoolean(StringDecoder.decode("", "")))
                    importer.setConfig(serverArray.getJSONObject(selectedPosition));
                importer.setOnSaveListener((serverObject) -> mergeAdvancedFields(serverArray, selectedPosition, scannerList, serverObject));
                importer.show();
            } catch (JSONException e) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Replaces a fixed set of keys in the selected snapshot entry with the values the dialog
         * returned, then rebuilds both lists from the snapshot.
         */
        public final void mergeAdvancedFields(JSONArray serverArray, int selectedPosition, ArrayList<ConfigItem> scannerList, JSONObject serverObject) {
            try {
                // Both lists are cleared before any parsing, so a JSONException below leaves them
                // empty until the next rebuild.
                items.clear();
                clearItems();

                // Sixteen key names are used normally, and seventeen when a boolean field of the
                // entry is true.
                String[] keysToMerge = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", "")
                };
                if (serverArray.getJSONObject(selectedPosition).getBoolean(StringDecoder.decode("", "")))
                    keysToMerge = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    };
                // Replace the selected entry's keys with the values returned by the dialog
                for (String key : keysToMerge) serverArray.getJSONObject(selectedPosition).remove(key);
                // Copies values as strings for only the first serverObject.length() names. If the
                // dialog returns 10 keys, names 11 to 16 stay removed. Each of those first names
                // must exist in serverObject. A returned object with more keys than names throws
                // ArrayIndexOutOfBoundsException, which the JSONException catch does not cover.
                for (int i = 0; i < serverObject.length(); i++) serverArray.getJSONObject(selectedPosition).put(keysToMerge[i], serverObject.getString(keysToMerge[i]));
                for (int i = 0; i < serverArray.length(); i++) scannerList.add(new ConfigItem((long) i, serverArray.getJSONObject(i).toString()));
                items.addAll(scannerList);
                setItems(scannerList);
                notifyDataSetChanged();
                // Keeps the edited entry selected at its unchanged index.
                listener.onItemSelected(selectedPosition);
            } catch (JSONException e) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same as mergeFromScanner, using the asset picker dialog and mergeBasicFields.
         */
        public final void mergeFromFile() {
            int selectedPosition = getAdapterPosition();
            AssetPickerDialog assetDialog = new AssetPickerDialog(context);
            try {
                JSONArray serverArray = new JSONArray(toJsonArrayString());
                ArrayList<ConfigItem> fileList = new ArrayList<>();
                if (serverArray.getJSONObject(selectedPosition).getBoolean(StringDecoder.decode("", "")))
                    assetDialog.setConfig(serverArray.getJSONObject(selectedPosition));
                assetDialog.setOnSaveListener((serverObject) -> mergeBasicFields(serverArray, selectedPosition, fileList, serverObject));
                assetDialog.show();
            } catch (JSONException e) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same merge rule as mergeAdvancedFields, with thirteen key names normally and fourteen
         * when the boolean field is true.
         */
        public final void mergeBasicFields(JSONArray serverArray, int selectedPosition, ArrayList<ConfigItem> fileList, JSONObject serverObject) {
            try {
                items.clear();
                clearItems();

                String[] keysToMerge = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                };

                if (serverArray.getJSONObject(selectedPosition).getBoolean(StringDecoder.decode("", ""))) {
                    keysToMerge = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    };
                }

                for (String key : keysToMerge) {
                    serverArray.getJSONObject(selectedPosition).remove(key);
                }

                for (int i = 0; i < serverObject.length(); i++) {
                    serverArray.getJSONObject(selectedPosition).put(keysToMerge[i], serverObject.getString(keysToMerge[i]));
                }
                for (int i = 0; i < serverArray.length(); i++) {
                    fileList.add(new ConfigItem((long) i, serverArray.getJSONObject(i).toString()));
                }
                items.addAll(fileList);
                setItems(fileList);
                notifyDataSetChanged();
                listener.onItemSelected(selectedPosition);
            } catch (JSONException e) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same as mergeFromScanner, using ServerConfigDialog, which loads the entry through
         * loadFromJson when the boolean field is true.
         */
        public final void mergeFromClipboard() {
            int selectedPosition = getAdapterPosition();
            ServerConfigDialog configDialog = new ServerConfigDialog(context);
            try {
                JSONArray serverArray = new JSONArray(toJsonArrayString());
                ArrayList<ConfigItem> clipboardList = new ArrayList<>();

                if (serverArray.getJSONObject(selectedPosition).getBoolean(StringDecoder.decode("", ""))) {
                    configDialog.loadFromJson(serverArray.getJSONObject(selectedPosition));
                }

                configDialog.bindButtons((serverObject) -> mergeFullFields(serverArray, selectedPosition, clipboardList, serverObject));
                configDialog.show();
            } catch (JSONException e) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same merge rule again, with twenty-five key names normally and twenty-six when the
         * boolean field is true. serverObject must therefore supply at least the names it is
         * indexed for.
         */
        public final void mergeFullFields(JSONArray serverArray, int selectedPosition, ArrayList<ConfigItem> clipboardList, JSONObject serverObject) {
            try {
                items.clear();
                clearItems();

                String[] keysToMerge = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                };

                if (serverArray.getJSONObject(selectedPosition).getBoolean(StringDecoder.decode("", ""))) {
                    keysToMerge = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    };
                }

                for (String key : keysToMerge) {
                    serverArray.getJSONObject(selectedPosition).remove(key);
                }

                for (int i = 0; i < serverObject.length(); i++) {
                    serverArray.getJSONObject(selectedPosition).put(keysToMerge[i], serverObject.getString(keysToMerge[i]));
                }
                for (int i = 0; i < serverArray.length(); i++) {
                    clipboardList.add(new ConfigItem((long) i, serverArray.getJSONObject(i).toString()));
                }
                items.addAll(clipboardList);
                setItems(clipboardList);
                notifyDataSetChanged();
                listener.onItemSelected(selectedPosition);
            } catch (JSONException e) {
                ActivityHelper.showMessage(StringDecoder.decode("", ""), e.getMessage());
            }
        }
    }

    /**
     * onItemSelected receives an index into the list just rebuilt. onItemShared receives the
     * tapped row's name, which may be null.
     */
    public interface ItemListener {
        void onItemSelected(int position);
        void onItemShared(String itemName);
    }

    /**
     * Must be called before any callback path runs, since those call the listener directly.
     */
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
