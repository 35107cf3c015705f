/*
 * Builds a modal form for one server entry, themes it with the primary color and dark-mode flag
 * from VpnPrefs, and turns it into a JSONObject or fills it from one. The expected order is:
 * construct; call setupViews for a new entry or loadFromJson for an existing one, which inflates
 * and wires a fresh view; call bindButtons; then call show. The mode spinner's listener decides
 * which field groups are visible. The expiry checkbox opens a DatePickerDialog, and the chosen
 * date lives in expiryMillis, which the pickers, the label and the save path all share. On save,
 * every field is read, the sensitive ones are encoded with CryptoUtils, and the JSON is passed to
 * the ResultCallback.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

/**
 * Dialog untuk menambah atau mengedit konfigurasi server.
 */
public class ServerConfigDialog implements  StringTable {
    /**
     * Used to inflate the layout, list assets, build the date picker and pick the device time
     * format.
     */
    public final Context context;
    /**
     * Supplies the primary color, the dark-mode flag and the theme resource id for the dialog.
     */
    public final VpnPrefs settings;
    /**
     * App-wide preferences, read here only for the default positions of the mode and level
     * spinners.
     */
    public final SharedPreferences prefs;
    /**
     * Created once in the constructor; setupViews and loadFromJson each replace its content view
     * with their own inflation.
     */
    public final AlertDialog dialog;

    /**
     * These references are reassigned on every inflation and point into the latest rootView, so
     * they are null until setupViews or loadFromJson has run.
     */
    public EditText nameInput, addressInput, portInput, pathInput, tagInput, noteInput,
            passwordInput, userInput, extraInput1, extraInput2, tokenInput, remarkInput, aliasInput, hostInput, hashInput;
    /**
     * The modeSpinner position (0 to 4) selects the visibility layout and is saved; levelSpinner
     * is disabled, so only code changes its position.
     */
    public Spinner modeSpinner, protocolSpinner, levelSpinner, configSpinner;
    /**
     * autoCheck is shown only in mode 0, optionCheck controls optionPanel, and expiryCheck drives
     * the date picker.
     */
    public CheckBox autoCheck, optionCheck, expiryCheck;
    public TextView expiryLabel;
    public TextInputLayout expiryLayout;

    /**
     * setupViews sets this to true; loadFromJson sets it to whether the JSON has a decoded key.
     * When it is true, save writes a true flag under that key.
     */
    public boolean hasSavedData = false;
    public View rootView;
    /**
     * Passed to formatTime. Because -100 is neither 0, 2 nor 1, formatTime falls through to the
     * device's locale time format.
     */
    public final int noValue = -100;

    /**
     * Zero means no expiry. showDatePicker, storeDate and confirmDate set it; both cancel paths
     * and unchecking the box reset it to 0. Save writes it as the first part of a separator-joined
     * string.
     */
    public long expiryMillis = 0;

    /**
     * Passes settings.getSmallIconId() to AlertDialog.Builder as the theme resource id. Making the
     * dialog non-cancelable means back presses and outside taps do not close it, so only the
     * cancel and save buttons do.
     */
    public ServerConfigDialog(Context ctx) {
        context = ctx;
        settings = VpnPrefs.getInstance(context);
        prefs = PrideVexApplication.getAppPrefs();
        dialog = new AlertDialog.Builder(ctx, settings.getSmallIconId()).create();
        dialog.setCancelable(false);
    }

    /**
     * Prepares the form for a new entry: inflates a fresh view, applies colors and sizes, binds
     * every field, fills the config spinner, applies prefs defaults and installs the listeners.
     * The view is attached to the dialog only at the end.
     */
    public void setupViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_server_config, null);

        // The header, title and save button take the primary color so the dialog matches the
        // user's chosen theme.
        rootView.findViewById(R.id.headerBar).setBackgroundColor(settings.getPrimaryColor());
        ((TextView) rootView.findViewById(R.id.titleText)).setTextColor(settings.getPrimaryColor());
        rootView.findViewById(R.id.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));

        nameInput = rootView.findViewById(R.id.nameInput);
        nameInput = rootView.findViewById(R.id.nameInput);
        addressInput = rootView.findViewById(R.id.addressInput);
        configSpinner = rootView.findViewById(R.id.configSpinner);
        protocolSpinner = rootView.findViewById(R.id.protocolSpinner);
        levelSpinner = rootView.findViewById(R.id.levelSpinner);
        passwordInput = rootView.findViewById(R.id.passwordInput);
        hostInput = rootView.findViewById(R.id.hostInput);
        noteInput = rootView.findViewById(R.id.noteInput);
        userInput = rootView.findViewById(R.id.userInput);
        aliasInput = rootView.findViewById(R.id.aliasInput);
        pathInput = rootView.findViewById(R.id.pathInput);
        tagInput = rootView.findViewById(R.id.tagInput);
        tokenInput = rootView.findViewById(R.id.tokenInput);
        portInput = rootView.findViewById(R.id.portInput);
        remarkInput = rootView.findViewById(R.id.remarkInput);
        extraInput1 = rootView.findViewById(R.id.extraInput1);
        extraInput2 = rootView.findViewById(R.id.extraInput2);
        optionCheck = rootView.findViewById(R.id.optionCheck);
        autoCheck = rootView.findViewById(R.id.autoCheck);
        expiryCheck = rootView.findViewById(R.id.expiryCheck);
        hashInput = rootView.findViewById(R.id.hashInput);
        expiryLayout = rootView.findViewById(R.id.expiryLayout);
        expiryLabel = rootView.findViewById(R.id.expiryLabel);

        // Applies the same primary color to the expiry field outline and to all three checkboxes'
        // text.
        expiryLayout.setBoxStrokeColor(settings.getPrimaryColor());
        optionCheck.setTextColor(settings.getPrimaryColor());
        autoCheck.setTextColor(settings.getPrimaryColor());
        expiryCheck.setTextColor(settings.getPrimaryColor());

        // All three checkbox labels and the expiry label are set to 8 density-independent units,
        // so they scale with screen density rather than with the user's font scale.
        optionCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        // In dark mode these labels get black text; otherwise they get white.
        expiryLabel.setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);

        ((TextView) rootView.findViewById(R.id.primaryLabel)).setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.secondaryLabel)).setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);

        optionCheck.setButtonTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getPrimaryColor()));

        // Each of the five section headers gets a primary-color background and the same
        // black-or-white text as the labels above.
        for (int id : new int[]{R.id.sectionHeader1, R.id.sectionHeader2, R.id.sectionHeader3,
                R.id.sectionHeader4, R.id.sectionHeader5}) {
            ((TextView) rootView.findViewById(id)).setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(settings.getPrimaryColor());
        }

        // Every outlined input box gets the primary color as its stroke, so new layouts added here
        // must be TextInputLayout or the cast fails.
        for (int id : new int[]{R.id.boxLayout1, R.id.boxLayout2, R.id.boxLayout3, R.id.boxLayout4,
                R.id.noteLayout, R.id.userLayout, R.id.pathLayout, R.id.tagLayout,
                R.id.portLayout, R.id.remarkLayout, R.id.tokenLayout,
                R.id.hostLayout, R.id.passwordLayout, R.id.addressLayout}) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(settings.getPrimaryColor());
        }

        // Lists the file names in a decoded asset folder as the config choices. If listing throws,
        // the error is only logged and the spinner is left without an adapter.
        try {
            String[] assetList = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> configList = new ArrayList<>();
            Collections.addAll(configList, assetList);
            configSpinner.setAdapter(new AssetAdapter(context, configList));
        } catch (Exception ex) {
            ActivityHelper.log(StringDecoder.decode("", ""), ex.getMessage());
        }

        // Starts in the mode remembered under a decoded prefs key, or position 0 if the key is
        // absent.
        modeSpinner = rootView.findViewById(R.id.modeSpinner);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // The level spinner is disabled, so the user cannot change it; its position comes from
        // prefs.
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // On each mode change, a common baseline is set first (path, tag input, note and header
        // three are visible; autoCheck and the token field are hidden), and then one branch
        // adjusts it. Views that neither the baseline nor the branch touches keep whatever
        // visibility the previous selection left. Positions above 4 get only the baseline.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rootView.findViewById(R.id.sectionHeader3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.pathLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tagInput).setVisibility(View.VISIBLE);
                autoCheck.setVisibility(View.GONE);
                rootView.findViewById(R.id.noteLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tokenLayout).setVisibility(View.GONE);

                // Modes 0 and 1 share a layout that shows the advanced group and port row and
                // hides password, address, host and the extra group. Only the path hint differs
                // between them, chosen by position.
                if (position == 0 || position == 1) {
                    ((TextInputLayout) rootView.findViewById(R.id.pathLayout)).setHint( (position == 0) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.noteLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sectionHeader3).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pathLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.portRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hostLayout).setVisibility(View.GONE);
                    // Only mode 0 offers autoCheck, and the token field follows its current state,
                    // so a box checked before a mode switch reappears with its token.
                    if (position == 0) {
                        autoCheck.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.tokenLayout).setVisibility(
                                autoCheck.isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(R.id.noteLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    // Mode 2 hides the advanced group along with the extra, password and address
                    // fields, and relabels the note and user hints.
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                } else if (position == 3) {
                    // Mode 3 also hides the note field, so only the user hint is relabelled.
                    rootView.findViewById(R.id.noteLayout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hostLayout).setVisibility(View.GONE);
                } else if (position == 4) {
                    ((TextInputLayout) rootView.findViewById(R.id.noteLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    // Mode 4 keeps the advanced group but hides header three, path, tag and the
                    // port row inside it.
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sectionHeader3).setVisibility(View.GONE);
                    rootView.findViewById(R.id.pathLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tagLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.portRow).setVisibility(View.GONE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hostLayout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // These checkbox handlers belong to the new-entry path; loadFromJson wires its own
        // handlers for the edit path.
        optionCheck.setOnClickListener(this::onOptionClicked);
        autoCheck.setOnClickListener(this::onAutoCheckToggled);
        expiryCheck.setOnClickListener(this::onExpiryClicked);
        // Marking the form this way makes save add the flag described on the field.
        hasSavedData = true;
        // The view must be set before show, or the dialog opens empty.
        dialog.setView(rootView);
    }

    /**
     * Shows the optional panel while optionCheck is ticked and hides it otherwise. Save only
     * writes the two extra inputs when this box is ticked.
     */
    public final void onOptionClicked(View v) {
        if (optionCheck.isChecked()) {
            rootView.findViewById(R.id.optionPanel).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.optionPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the token field in step with autoCheck. The token is saved only when this box is
     * ticked and the mode is 0.
     */
    private void onAutoCheckToggled(View v) {
        if (autoCheck.isChecked()) {
            rootView.findViewById(R.id.tokenLayout).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.tokenLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Ticking the box shows the expiry field and opens the picker, which immediately presets
     * expiryMillis to tomorrow. Unticking hides the field and resets expiryMillis to 0, so save
     * then writes a zero expiry.
     */
    private void onExpiryClicked(View v) {
        if (expiryCheck.isChecked()) {
            expiryLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            expiryLayout.setVisibility(View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * The edit-path version of the expiry handler. When unticked, it also hides the label that
     * loadFromJson may have filled.
     */
    public final void onExpiryToggled(View v) {
        if (expiryCheck.isChecked()) {
            expiryLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            expiryLabel.setVisibility(View.GONE);
            expiryLayout.setVisibility(View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Must be called after setupViews or loadFromJson, because it looks the buttons up in
     * rootView. Cancel closes the dialog without calling the callback.
     */
    public void bindButtons(ResultCallback callback) {

        rootView.findViewById(R.id.cancelButton).setOnClickListener(this::dismissDialog);

        rootView.findViewById(R.id.saveButton).setOnClickListener(v -> onSaveClicked(callback, v));
    }

    public final void dismissDialog(View v) {
        dialog.dismiss();
    }

    /**
     * Collects every field into one JSONObject under decoded keys, passes it to the callback and
     * closes the dialog. Any exception is logged and leaves the dialog open with no callback. For
     * example, if the config spinner has no selection, getSelectedItemPosition returns -1, the
     * array index throws, and nothing is saved.
     */
    public final void onSaveClicked(ResultCallback callback, View v) {
        JSONObject json = new JSONObject();
        try {
            int configIndex = configSpinner.getSelectedItemPosition();
            // The asset folder is listed again here, so the index only matches if the folder
            // contents are the same as when the spinner was filled.
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            // Auto mode counts only in mode 0. If the box is ticked and the mode is then changed
            // to 1, this is false and the token is saved as an empty string.
            boolean autoRotation = (modeSpinner.getSelectedItemPosition() == 0) && autoCheck.isChecked();

            json.put(StringDecoder.decode("", ""), nameInput.getText().toString());
            json.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
            // Two decoded substrings are removed from the file name before it is stored.
            // loadFromJson strips the same two substrings to find the entry again, so both places
            // must change together.
            json.put(StringDecoder.decode("", ""), assetFiles[configIndex].replace(StringDecoder.decode("", ""), "")
                    .replace( StringDecoder.decode("", ""),""));
            json.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), levelSpinner.getSelectedItemPosition());
            // Password, host and address go through mask, wrap and encode, in that order.
            // loadFromJson reverses this with decode, TextCodec.unwrap and TextCodec.unmask.
            json.put(StringDecoder.decode("", ""),
                    CryptoUtils.encode(CryptoUtils.wrap(CryptoUtils.mask(passwordInput.getText().toString()))) );
            json.put(StringDecoder.decode("", ""),
                    CryptoUtils.encode(CryptoUtils.wrap(CryptoUtils.mask(hostInput.getText().toString()))));
            // Writes an empty string under this decoded key on every save.
            json.put(StringDecoder.decode("", ""), "");
            // Note, user, alias and port are encoded only, without the mask and wrap steps. Path,
            // tag and remark are stored as typed.
            json.put(StringDecoder.decode("", ""),
                    CryptoUtils.encode(noteInput.getText().toString()));
            json.put(StringDecoder.decode("", ""),
                    CryptoUtils.encode(CryptoUtils.wrap(CryptoUtils.mask(addressInput.getText().toString()))));
            json.put(StringDecoder.decode("", ""), CryptoUtils.encode(userInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), CryptoUtils.encode(aliasInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), pathInput.getText().toString());
            json.put(StringDecoder.decode("", ""), tagInput.getText().toString());
            json.put(StringDecoder.decode("", ""),
                    CryptoUtils.encode(portInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), remarkInput.getText().toString());
            // The option flag is saved alongside its two extra inputs. When the flag is off, both
            // inputs are saved as empty strings, even if text is present.
            json.put(StringDecoder.decode("", ""), optionCheck.isChecked());
            // Writes a constant false under this decoded key on every save.
            json.put(StringDecoder.decode("", ""), false);
            json.put(StringDecoder.decode("", ""), optionCheck.isChecked() ?
                    CryptoUtils.encode(extraInput1.getText().toString()) : "");
            json.put(StringDecoder.decode("", ""), optionCheck.isChecked() ?
                    CryptoUtils.encode(extraInput2.getText().toString()) : "");
            json.put(StringDecoder.decode("", ""), autoRotation);
            json.put(StringDecoder.decode("", ""), autoRotation ?
                    CryptoUtils.encode(tokenInput.getText().toString()) : "");
            // Stores the checkbox state, then expiryMillis, a decoded separator and the current
            // time from formatTime(noValue). loadFromJson splits on that separator, reading index
            // 0 as millis and index 1 as the trailing note. A cleared expiry is therefore saved as
            // 0 followed by the separator and the time.
            json.put(StringDecoder.decode("", ""), expiryCheck.isChecked());
            json.put(StringDecoder.decode("", ""),
                    expiryMillis + StringDecoder.decode("", "") + formatTime(noValue));
            json.put(StringDecoder.decode("", ""), hashInput.getText().toString());
            // The flag is added only when hasSavedData is true; otherwise the key is absent
            // instead of false.
            if (hasSavedData) json.put(StringDecoder.decode("", ""), true);

            // The callback runs before dismiss. If the callback throws, the catch below runs and
            // the dialog stays open.
            callback.onResult(json);
            dialog.dismiss();
        } catch (Exception ex) {
            ActivityHelper.log(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Prepares the form for editing an existing entry. It performs the same inflation, theming and
     * spinner setup as setupViews, but locks the mode spinner and then fills every field from the
     * JSON. The mode listener is installed before the selections are applied, so the restored mode
     * drives the visibility layout.
     */
    public void loadFromJson(JSONObject json) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_server_config, null);

        rootView.findViewById(R.id.headerBar).setBackgroundColor(settings.getPrimaryColor());
        ((TextView) rootView.findViewById(R.id.titleText)).setTextColor(settings.getPrimaryColor());
        rootView.findViewById(R.id.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));

        // Binds the same fields as setupViews so that save reads from this new inflation.
        nameInput = rootView.findViewById(R.id.nameInput);
        addressInput = rootView.findViewById(R.id.addressInput);
        configSpinner = rootView.findViewById(R.id.configSpinner);
        protocolSpinner = rootView.findViewById(R.id.protocolSpinner);
        levelSpinner = rootView.findViewById(R.id.levelSpinner);
        passwordInput = rootView.findViewById(R.id.passwordInput);
        hostInput = rootView.findViewById(R.id.hostInput);
        noteInput = rootView.findViewById(R.id.noteInput);
        userInput = rootView.findViewById(R.id.userInput);
        aliasInput = rootView.findViewById(R.id.aliasInput);
        pathInput = rootView.findViewById(R.id.pathInput);
        tagInput = rootView.findViewById(R.id.tagInput);
        tokenInput = rootView.findViewById(R.id.tokenInput);
        portInput = rootView.findViewById(R.id.portInput);
        remarkInput = rootView.findViewById(R.id.remarkInput);
        extraInput1 = rootView.findViewById(R.id.extraInput1);
        extraInput2 = rootView.findViewById(R.id.extraInput2);
        optionCheck = rootView.findViewById(R.id.optionCheck);
        autoCheck = rootView.findViewById(R.id.autoCheck);
        expiryCheck = rootView.findViewById(R.id.expiryCheck);
        expiryLayout = rootView.findViewById(R.id.expiryLayout);
        hashInput = rootView.findViewById(R.id.hashInput);
        expiryLabel = rootView.findViewById(R.id.expiryLabel);

        expiryLayout.setBoxStrokeColor(settings.getPrimaryColor());
        optionCheck.setTextColor(settings.getPrimaryColor());
        autoCheck.setTextColor(settings.getPrimaryColor());
        expiryCheck.setTextColor(settings.getPrimaryColor());

        optionCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        ((TextView) rootView.findViewById(R.id.secondaryLabel)).setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.primaryLabel)).setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);
        expiryLabel.setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);

        optionCheck.setButtonTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getPrimaryColor()));

        for (int id : new int[]{R.id.sectionHeader1, R.id.sectionHeader2, R.id.sectionHeader3,
                R.id.sectionHeader4, R.id.sectionHeader5}) {
            ((TextView) rootView.findViewById(id)).setTextColor(settings.isDarkMode() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(settings.getPrimaryColor());
        }

        for (int id : new int[]{R.id.boxLayout1, R.id.boxLayout2, R.id.boxLayout3, R.id.boxLayout4,
                R.id.noteLayout, R.id.userLayout,
                R.id.pathLayout, R.id.tagLayout, R.id.portLayout, R.id.remarkLayout,
                R.id.tokenLayout, R.id.hostLayout,
                R.id.passwordLayout, R.id.addressLayout}) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(settings.getPrimaryColor());
        }
        // Fills the config spinner the same way as setupViews, so the positions match the index
        // that save uses.
        try {
            String[] assetList = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> configList = new ArrayList<>();
            for (String config : assetList) {
                configList.add(config);
            }
            configSpinner.setAdapter(new AssetAdapter(context, configList));
        } catch (Exception ex) {
            ActivityHelper.log(StringDecoder.decode("", ""), ex.getMessage());
        }
        modeSpinner = rootView.findViewById(R.id.modeSpinner);
        // The mode of an existing entry cannot be changed, but code can still set its position
        // from the JSON below.
        modeSpinner.setEnabled(false); // not editable
        // These prefs-based positions are temporary; the JSON values applied below replace them.
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Mirrors the new-entry listener. In addition, modes 2 and 3 here hide the host field and
        // mode 3 relabels the password hint.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rootView.findViewById(R.id.sectionHeader3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.pathLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tagInput).setVisibility(View.VISIBLE);
                autoCheck.setVisibility(View.GONE);
                rootView.findViewById(R.id.noteLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tokenLayout).setVisibility(View.GONE);

                if (position == 0 || position == 1) {
                    ((TextInputLayout) rootView.findViewById(R.id.pathLayout))
                            .setHint( (position == 0) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.noteLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sectionHeader3).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pathLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.portRow).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hostLayout).setVisibility(View.GONE);
                    if (position == 0) {
                        autoCheck.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.tokenLayout).setVisibility(
                                autoCheck.isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(R.id.noteLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hostLayout).setVisibility(View.GONE);
                } else if (position == 3) {
                    rootView.findViewById(R.id.noteLayout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.passwordLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hostLayout).setVisibility(View.GONE);
                } else if (position == 4) {
                    ((TextInputLayout) rootView.findViewById(R.id.noteLayout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(R.id.userLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.advancedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sectionHeader3).setVisibility(View.GONE);
                    rootView.findViewById(R.id.pathLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tagLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.portRow).setVisibility(View.GONE);
                    rootView.findViewById(R.id.extraGroup).setVisibility(View.GONE);
                    rootView.findViewById(R.id.passwordLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hostLayout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Wires the edit-path handlers, which behave like their new-entry counterparts except that
        // unticking expiry also hides its label.
        autoCheck.setOnClickListener(this::onAutoCheckToggled);
        optionCheck.setOnClickListener(this::onOptionToggled);
        expiryCheck.setOnClickListener(this::onExpiryToggled);

        // All filling happens in one try block that swallows errors. The first missing required
        // key or unparsable value stops the filling, and every later field keeps its layout
        // default.
        try {
            // Presence of this key decides whether save writes the flag again.
            hasSavedData = json.has(StringDecoder.decode("", ""));

            nameInput.setText(json.getString(StringDecoder.decode("", "")));
            // The note and alias are decoded only when the matching boolean is true; otherwise the
            // field is left empty. getBoolean throws if the key is missing.
            noteInput.setText(json.getBoolean(StringDecoder.decode("", "")) ?
                    CryptoUtils.decode(json.getString(StringDecoder.decode("", ""))) : "");
            aliasInput.setText(json.getBoolean(StringDecoder.decode("", ""))? CryptoUtils.decode(
                    json.getString(StringDecoder.decode("", ""))) : "");
            pathInput.setText(json.getString(StringDecoder.decode("", "")));
            tagInput.setText(json.getString(StringDecoder.decode("", "")));
            // Port and token are filled only when the guard key exists and is true, so older
            // entries without it load with empty fields instead of failing.
            portInput.setText(json.has(StringDecoder.decode("", "")) &&
                    json.getBoolean(StringDecoder.decode("", ""))? CryptoUtils.decode(json.getString(StringDecoder.decode("", ""))) : "");
            remarkInput.setText(json.has(StringDecoder.decode("", ""))? json.getString(StringDecoder.decode("", "")) : "");
            tokenInput.setText(json.has(StringDecoder.decode("", "")) &&
                    json.getBoolean(StringDecoder.decode("", ""))? CryptoUtils.decode(json.getString(StringDecoder.decode("", ""))) : "");
            // autoCheck defaults to unticked when its key is absent.
            autoCheck.setChecked(json.has(StringDecoder.decode("", ""))?
                    json.getBoolean(StringDecoder.decode("", "")) : false);
            optionCheck.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            // optString tolerates a missing key instead of throwing, so these six fields cannot
            // stop the filling.
            passwordInput.setText(TextCodec.unmask(TextCodec.unwrap(CryptoUtils.decode(json.optString(StringDecoder.decode("", ""))))));
            hostInput.setText(TextCodec.unmask(TextCodec.unwrap(CryptoUtils.decode(json.optString(StringDecoder.decode("", ""))))));
            addressInput.setText(TextCodec.unmask(TextCodec.unwrap(CryptoUtils.decode(json.optString(StringDecoder.decode("", ""))))));
            userInput.setText(CryptoUtils.decode(json.optString(StringDecoder.decode("", ""))));
            extraInput1.setText(CryptoUtils.decode(json.optString(StringDecoder.decode("", ""))));
            extraInput2.setText(CryptoUtils.decode(json.optString(StringDecoder.decode("", ""))));

            // Selects the asset whose stripped name equals the stored one. If several names match,
            // the last one wins. If none match, the spinner keeps its default position.
            String[] assetList = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < assetList.length; i++) {
                if (assetList[i].replace(StringDecoder.decode("", ""), "")
                        .replace(  StringDecoder.decode("", ""),"")
                        .equals(json.getString(StringDecoder.decode("", "")))) {
                    configSpinner.setSelection(i);
                }
            }

            hashInput.setText(json.has(StringDecoder.decode("", ""))?
                    json.getString(StringDecoder.decode("", "")) : "");
            // Restores the three spinner positions from the JSON, which replaces the prefs
            // defaults applied earlier for the mode and level spinners.
            modeSpinner.setSelection(json.getInt( StringDecoder.decode("", "")));
            protocolSpinner.setSelection(json.getInt( StringDecoder.decode("", "")));
            levelSpinner.setSelection(json.getInt( StringDecoder.decode("", "")));

            // The optional panel is shown only when the stored option flag is true.
            rootView.findViewById(R.id.optionPanel).setVisibility(
                    json.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);

            // The token field's visibility is restored only for mode 0 entries that carry the auto
            // flag.
            if (json.getInt(StringDecoder.decode("", "")) == 0 &&
                    json.has(StringDecoder.decode("", ""))) {
                rootView.findViewById(R.id.tokenLayout).setVisibility(
                        json.getBoolean(StringDecoder.decode("", "")) ?  View.VISIBLE : View.GONE);
            }

            // Restores the expiry. A stored millis of 0 ticks or unticks the box but leaves the
            // label and field as they were. A value that is not a number, or one missing the
            // separator, throws and ends the filling.
            if (json.has(StringDecoder.decode("", ""))) {
                expiryCheck.setChecked(json.getBoolean(StringDecoder.decode("", "")));
                String data = json.getString(StringDecoder.decode("", ""));
                long time = Long.parseLong(data.split(StringDecoder.decode("", ""))[0]);
                if (time != 0) {
                    expiryMillis = Long.parseLong(
                            json.getString(StringDecoder.decode("", ""))
                                    .split(StringDecoder.decode("", ""))[0]);

                    String note = json.getString(StringDecoder.decode("", ""))
                            .split(StringDecoder.decode("", ""))[1];

                    long todayMillis = Calendar.getInstance().getTimeInMillis();
                    Format format = SimpleDateFormat.getDateInstance();
                    long diff = expiryMillis - todayMillis;
                    // Days left use integer division that truncates toward zero. For example,
                    // 302,400,000 ms (3.5 days) becomes 302,400 s, then 5,040 min, then 84 h, then
                    // 3 days. A date 1.5 days in the past gives -1.
                    long remain = (diff / 1000) / 60 / 60 / 24;

                    expiryLabel.setVisibility(View.VISIBLE);
                    expiryLayout.setVisibility(View.VISIBLE);

                    // The formatted text is checked for a decoded prefix to choose between two
                    // format strings. Both receive the day count and the locale date, and the
                    // saved note is appended.
                    if (String.format(StringDecoder.decode("", ""),
                            remain, format.format(expiryMillis))
                            .startsWith(StringDecoder.decode("", ""))) {
                        expiryLabel.setText( String.format(StringDecoder.decode("", ""),
                                remain, format.format(expiryMillis)) + note);
                    } else {
                        expiryLabel.setText( String.format(StringDecoder.decode("", ""),
                                remain, format.format(expiryMillis)) + note);
                    }
                }
            } else {
                // Without an expiry key, all expiry state is reset so that a previous entry's date
                // does not carry over.
                expiryMillis = 0;
                expiryCheck.setChecked(false);
                expiryLabel.setVisibility(View.GONE);
                expiryLayout.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {}
        // The view is set even if filling stopped early, so the dialog still opens with whatever
        // was filled.
        dialog.setView(rootView);
    }

    /**
     * Shows or hides the optional panel to match optionCheck, the same as onOptionClicked.
     */
    public final void onOptionToggled(View v) {
        if (optionCheck.isChecked()) {
            rootView.findViewById(R.id.optionPanel).setVisibility(View.VISIBLE);
        } else
        {
            rootView.findViewById(R.id.optionPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Opens a date picker preset to tomorrow. The label is shown only if it already has text.
     * today is captured here and later used by confirmDate as the lower bound.
     */
    public final void showDatePicker(Context ctx) {
        expiryLabel.setVisibility(expiryLabel.getText().toString().isEmpty()
                ? View.GONE : View.VISIBLE);

        Calendar cal = Calendar.getInstance();
        long today = cal.getTimeInMillis();
        // Adds one day: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int.
        cal.setTimeInMillis(today + 24 * 60 * 60 * 1000);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Setting this before the picker opens means the preset date counts even before the user
        // confirms.
        expiryMillis = cal.getTimeInMillis();

        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx,
                this::storeDate,
                year, month, day);

        // The positive button is replaced by a handler that validates and labels the picked date
        // through confirmDate.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                StringDecoder.decode("", ""),
                (dialog, which) -> confirmDate(datePickerDialog, today, ctx, dialog, which));

        // Both the negative button and the cancel listener clear all expiry state, so closing the
        // picker leaves no date behind.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                StringDecoder.decode("", ""), this::onDateCancel);

        datePickerDialog.setOnCancelListener(this::onDateDialogCancelled);
        datePickerDialog.show();
    }

    /**
     * Calendar.set replaces only the year, month and day, so the stored instant keeps the current
     * time of day.
     */
    public final void storeDate(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        expiryMillis = calendar.getTimeInMillis();
    }

    /**
     * Reads the picker, keeps the current time of day, and rejects any date before today as
     * captured when the picker opened. Picking today's date gives an instant slightly after today,
     * so it is accepted with 0 days left.
     */
    public final void confirmDate(DatePickerDialog datePickerDialog, long today,
                             Context ctx, DialogInterface dialog, int which) {
        Format format = SimpleDateFormat.getDateInstance();
        DatePicker picker = datePickerDialog.getDatePicker();
        Calendar cal = Calendar.getInstance();
        cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        expiryMillis = cal.getTimeInMillis();

        // For a past date, expiryMillis is reset to 0 and a short toast is shown, and the label is
        // left untouched.
        if (expiryMillis < today) {
            expiryMillis = 0;
            Toast.makeText(ctx, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            return;
        }

        // For a date 10 days ahead, diff is slightly over 864,000,000 ms, and the divisions
        // truncate it to 10.
        long diff = expiryMillis - today;
        long remain = (diff / 1000) / 60 / 60 / 24;
        expiryLabel.setVisibility(View.VISIBLE);

        // Like the load path, this picks one of two formats by a decoded prefix and appends the
        // current time from formatTime(noValue).
        if (String.format(StringDecoder.decode("", ""), remain,
                format.format(expiryMillis)).startsWith(StringDecoder.decode("", ""))) {
            expiryLabel.setText( String.format(StringDecoder.decode("", ""),
                    remain, format.format(expiryMillis)) + formatTime(noValue));
        } else {
            expiryLabel.setText( String.format(StringDecoder.decode("", ""),
                    remain, format.format(expiryMillis)) +  formatTime(noValue));
        }
    }

    /**
     * Resets the label, millis, checkbox and field together so that save writes no expiry.
     */
    public final void onDateCancel(DialogInterface dialog, int which) {
        expiryLabel.setVisibility(View.GONE);
        expiryMillis = 0;
        expiryCheck.setChecked(false);
        expiryLayout.setVisibility(View.GONE);
    }

    /**
     * Performs the same reset when the picker is dismissed by back press or an outside tap.
     */
    public final void onDateDialogCancelled(DialogInterface dialog) {
        expiryLabel.setVisibility(View.GONE);
        expiryMillis = 0;
        expiryLayout.setVisibility(View.GONE);
        expiryCheck.setChecked(false);
    }

    /**
     * Returns the current time as text, or nothing for mode 0. Mode 2 uses a decoded pattern with
     * the default locale, and mode 1 uses another decoded pattern. Every other value, such as
     * noValue, uses the device time format, which follows the 12- or 24-hour setting.
     */
    public final String formatTime(int mode) {
        if (mode != 0) {
            Date now = new Date(System.currentTimeMillis());
            DateFormat formatter = (mode == 2) ?
                    new SimpleDateFormat(StringDecoder.decode("", ""), java.util.Locale.getDefault()) :
                    (mode == 1) ?
                            new SimpleDateFormat(StringDecoder.decode("", "")) :
                            android.text.format.DateFormat.getTimeFormat(context);
            return formatter.format(now);
        }
        return "";
    }

    /**
     * Call this after setupViews or loadFromJson, and after bindButtons, so the dialog has a view
     * and working buttons.
     */
    public void show() {
        dialog.show();
    }
}
