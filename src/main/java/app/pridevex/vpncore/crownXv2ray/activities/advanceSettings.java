/*
 * Builds an advanced-settings screen that binds text fields, checkboxes and clickable rows to the
 * config object returned by getConfig(). onCreate looks up views by id into fixed arrays and
 * attaches a watcher to each edited field. Each watcher writes the field's trimmed text to config
 * on every change. onCreate then loads the stored values into the fields and checkboxes. A lock
 * flag is read once from Logger.isLocked(); it disables the inputs and is captured by the row and
 * dialog handlers. A preference dialog refreshes two labels through PrefRefreshCallback, and back
 * navigation returns to OpenVPNClient.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import app.pridevex.vpncore.crownXv2ray.R;

import unnamed.Logger;
import unnamed.PrefDialog;
import unnamed.StringDecoder;
import unnamed.ActivityHelper;

/**
 * Changes are written to the config object as they happen, with no separate save step;
 * getConfig(), getPref() and resString() come from the base class.
 */
public class advanceSettings extends OpenVPNClientBase {


    /**
     * These loop counters are kept as fields rather than locals. After a complete onCreate they
     * hold the loop end values 11, 9, 9 and 9 (view, check, edit, layout). The click lambdas take
     * the clicked view as a parameter, so they do not depend on these counters.
     */
    public int viewIndex = 0;
    public int checkIndex = 0;
    public int editIndex = 0;
    public int layoutIndex = 0;

    /**
     * Indexed in the same order as the id arrays in onCreate, so checkBoxes[n] is the view for
     * optionCheckn and views[n] the view for optionRown.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];
    public final View[] views = new View[13];

    public final EditText[] editTexts = new EditText[9];
    public final TextInputLayout[] layouts = new TextInputLayout[9];

    /**
     * Returns the negation; used to flip a checkbox when its row is clicked.
     */
    public final boolean modifyBool(boolean bool) {
        return !bool;
    }


    // A row click toggles its checkbox unless the settings are locked, then stores the state.
    public final void handleViewClick(boolean locked, View v) {

        // Only rows 1 to 5 have a branch, and clicks on any other row change nothing. When locked,
        // the checkbox is left as it is, but its current state is still written to config, which
        // rewrites the same value.
        if (v.getId() == R.id.optionRow1) {
            CompoundButton checkBox = checkBoxes[1];
            if (!locked)
                checkBox.setChecked(modifyBool(checkBox.isChecked()));
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());

        } else if (v.getId() == R.id.optionRow2) {
            CompoundButton checkBox = checkBoxes[2];
            if (!locked)
                checkBox.setChecked(modifyBool(checkBox.isChecked()));
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());

        } else if (v.getId() == R.id.optionRow3) {
            CompoundButton checkBox = checkBoxes[3];
            if (!locked)
                checkBox.setChecked(modifyBool(checkBox.isChecked()));
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());

        } else if (v.getId() == R.id.optionRow4) {
            CompoundButton checkBox = checkBoxes[4];
            if (!locked)
                checkBox.setChecked(modifyBool(checkBox.isChecked()));
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());

        } else if (v.getId() == R.id.optionRow5) {
            CompoundButton checkBox = checkBoxes[5];
            if (!locked)
                checkBox.setChecked(modifyBool(checkBox.isChecked()));
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());
        }
    }

    /**
     * Called from a checkbox's own click listener. A CompoundButton toggles itself in performClick
     * before the listener runs, so isChecked() already returns the new state and only needs
     * copying into config. Checkboxes 0 and 8 have no branch. When locked the boxes are disabled
     * and do not deliver clicks.
     */
    public final void handleCheckClick(View v) {

        if (v.getId() == R.id.optionCheck1) {
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());

        } else if (v.getId() == R.id.optionCheck2) {
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());

        } else if (v.getId() == R.id.optionCheck3) {
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());

        } else if (v.getId() == R.id.optionCheck4) {
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());

        } else if (v.getId() == R.id.optionCheck5) {
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());

        } else if (v.getId() == R.id.optionCheck6) {
            getConfig().setOption6Enabled(checkBoxes[6].isChecked());

        } else if (v.getId() == R.id.optionCheck7) {
            getConfig().setOption7Enabled(checkBoxes[7].isChecked());

        }
    }

    /**
     * The dialog and its callback are built on every call even when locked. Only show() is
     * skipped, so a locked screen never opens the dialog and the labels keep their loaded text.
     */
    public final void showPrefDialog(TextView firstLabel, TextView secondLabel, boolean locked, View v) {
        PrefDialog dialog = new PrefDialog(advanceSettings.this);
        dialog.setCallback(new PrefRefreshCallback(this, firstLabel, secondLabel));
        if (!locked) {
            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Explicitly starts the main client screen with no transition animation and then closes
        // this activity. setFlags replaces any other flags on the intent.
        Intent intent = new Intent(advanceSettings.this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The single primary colour from config themes the status bar, toolbar, input outlines,
        // checkbox tints and header text.
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        setContentView(R.layout.activity_advance_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resString(R.string.advance_settings_title));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // In dark mode the title, subtitle and back arrow use dark variants; otherwise they are
        // white with the light arrow.
        toolbar.setTitleTextColor(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isDarkMode() ? R.drawable.back_arrow_dark : R.drawable.back_arrow_light);
        setSupportActionBar(toolbar);
        // The toolbar arrow only finishes this activity, unlike onBackPressed, which also starts
        // OpenVPNClient.
        toolbar.setNavigationOnClickListener(v -> finish());

        // Any exception during binding is logged and onCreate returns early, leaving whatever was
        // bound so far in place. Examples are a null view from findViewById or a split pair
        // shorter than two entries.
        try {

            // Each id array is read by position into the matching view array. Reordering an array
            // changes which view each index and handler refers to.
            final int[] rowIds = {
                    R.id.optionRow0, R.id.optionRow1, R.id.optionRow2, R.id.optionRow3, R.id.optionRow4, R.id.optionRow5, R.id.optionRow6,
                    R.id.optionRow7, R.id.optionRow8, R.id.optionRow9, R.id.optionRow10
            };
            final int[] checkIds = {
                    R.id.optionCheck0, R.id.optionCheck1, R.id.optionCheck2, R.id.optionCheck3, R.id.optionCheck4, R.id.optionCheck5, R.id.optionCheck6, R.id.optionCheck7, R.id.optionCheck8
            };
            final int[] layoutIds = {
                    R.id.inputLayout0, R.id.inputLayout1, R.id.inputLayout2, R.id.inputLayout3, R.id.inputLayout4, R.id.inputLayout5, R.id.inputLayout6, R.id.inputLayout7, R.id.inputLayout8
            };

            final int[] inputIds = {
                    R.id.domainInput, R.id.pairFirstInput, R.id.pairSecondInput, R.id.spareInput, R.id.wssInput, R.id.mtuInput, R.id.cneInput, R.id.mssInput, R.id.secondMtuInput
            };

            // When locked, all inputs and checkboxes are read-only.
            boolean locked = Logger.isLocked();

            // locked was read once above and is captured by the row and dialog lambdas, so a
            // change to the lock state takes effect only when the screen is recreated.
            for (editIndex = 0; editIndex < editTexts.length; editIndex++) {
                editTexts[editIndex] = findViewById(inputIds[editIndex]);
                editTexts[editIndex].setEnabled(!locked);
                editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }

            for (layoutIndex = 0; layoutIndex < layouts.length; layoutIndex++) {
                layouts[layoutIndex] = findViewById(layoutIds[layoutIndex]);
                layouts[layoutIndex].setBoxStrokeColor(getConfig().getPrimaryColor());
            }

            // Watchers are attached before the stored values are loaded further down. Each setText
            // there therefore also fires onTextChanged and writes the value straight back to
            // config.
            editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the whole field rather than the changed range, so every change stores
                    // the full trimmed text; a blank field stores an empty domain.
                    String DOM = editTexts[0].getText().toString().trim();
                    getConfig().setDomain(DOM);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Either half of the pair rebuilds the whole value from both fields joined by
                    // a fixed separator. During loading, setting field 1 fires this while field 2
                    // is still empty. For a stored pair a and b, config briefly holds a, the
                    // separator and an empty second part. The full pair is written again once
                    // field 2 is set.
                    String ED = editTexts[1].getText().toString().trim();
                    String EC = editTexts[2].getText().toString().trim();
                    getConfig().setProfileSafe(ED + StringDecoder.decode("", "") + EC);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same join as the first field's watcher, so editing either field writes the
                    // complete pair.
                    String ED = editTexts[1].getText().toString().trim();
                    String EC = editTexts[2].getText().toString().trim();
                    getConfig().setProfileSafe(ED + StringDecoder.decode("", "") + EC);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stored as trimmed text without validation, like the CNE and MSS fields
                    // below.
                    String wss = editTexts[4].getText().toString().trim();
                    getConfig().setWss(wss);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field falls back to a decoded default before parsing. For example,
                    // 1500 calls setMtu(1500). Text that is not an int, such as 15a or a value
                    // beyond the int range, throws NumberFormatException; it is ignored, so the
                    // previous MTU stays in config.
                    String MMTU = editTexts[5].getText().toString().trim();
                    MMTU = MMTU.isEmpty() ? StringDecoder.decode("", "") : MMTU;
                    try {
                        int RMMTU = Integer.parseInt(MMTU);
                        getConfig().setMtu(RMMTU);
                    } catch (NumberFormatException ignored) {
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String CNE = editTexts[6].getText().toString().trim();
                    getConfig().setCne(CNE);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String MSS = editTexts[7].getText().toString().trim();
                    // MSS is kept as a string, unlike the two MTU fields, which are parsed to int.
                    getConfig().setMss(MSS);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same parse-and-ignore handling as the first MTU field, written to the second
                    // MTU setting instead.
                    String MMTU = editTexts[8].getText().toString().trim();
                    MMTU = MMTU.isEmpty() ? StringDecoder.decode("", "") : MMTU;
                    try {
                        int RMMTU = Integer.parseInt(MMTU);
                        getConfig().setSecondMtu(RMMTU);
                    } catch (NumberFormatException ignored) {
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Fills views 0 to 10 from rowIds. Every row gets the same handler, which picks the
            // option by the clicked view's id.
            for (viewIndex = 0; viewIndex < 11; viewIndex++) {
                views[viewIndex] = findViewById(rowIds[viewIndex]);
                views[viewIndex].setOnClickListener(view -> handleViewClick(locked, view));
            }

            // Fills checkBoxes 0 to 8. Disabling them when locked blocks direct taps, while row
            // clicks are blocked by the locked check in handleViewClick.
            for (checkIndex = 0; checkIndex < 9; checkIndex++) {
                checkBoxes[checkIndex] = findViewById(checkIds[checkIndex]);
                checkBoxes[checkIndex].setOnClickListener(v -> handleCheckClick(v));
                checkBoxes[checkIndex].setEnabled(!locked);
                checkBoxes[checkIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
            }

            TextView firstLabel = findViewById(R.id.firstPrefLabel);
            TextView secondLabel = findViewById(R.id.secondPrefLabel);

            // Built the same way as in PrefRefreshCallback, so the labels match what that callback
            // writes after the dialog closes.
            firstLabel.setText(StringDecoder.decode("", "") + getPref()
                    .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            secondLabel.setText(StringDecoder.decode("", "") + getPref()
                    .getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            View prefButton = findViewById(R.id.prefDialogButton);
            prefButton.setOnClickListener(v -> showPrefDialog(firstLabel, secondLabel, locked, v));


            // Indexes 0 and 1 must exist; a shorter array throws and is handled by the catch
            // below.
            String[] splitPair = getConfig().getSplitPair();

            editTexts[0].setText(getConfig().getDomain());
            editTexts[1].setText(splitPair[0]);
            editTexts[2].setText(splitPair[1]);
            editTexts[4].setText(getConfig().getWss());
            // Concatenating with an empty string turns the int into text, which the MTU watcher
            // then parses back.
            editTexts[5].setText("" + getConfig().getMtu());
            editTexts[6].setText(getConfig().getCne());
            editTexts[7].setText(getConfig().getMss());
            editTexts[8].setText("" + getConfig().getSecondMtu());

            // setChecked does not fire an OnClickListener, so loading the boxes does not call
            // handleCheckClick and writes nothing back, unlike the text fields above.
            checkBoxes[1].setChecked(getConfig().isOption1Enabled());
            checkBoxes[2].setChecked(getConfig().isOption2Enabled());
            checkBoxes[3].setChecked(getConfig().isOption3Enabled());
            checkBoxes[4].setChecked(getConfig().isOption4Enabled());
            checkBoxes[5].setChecked(getConfig().isOption5Enabled());
            checkBoxes[6].setChecked(getConfig().isOption6Enabled());
            checkBoxes[7].setChecked(getConfig().isOption7Enabled());

            TextView header = findViewById(R.id.headerText);
            header.setTextColor(getConfig().getPrimaryColor());


        } catch (Exception e) {
            // Only the exception's message is passed on, not the exception itself.
            ActivityHelper.log(StringDecoder.decode("", ""), e.getMessage());
            return;
        }
    }

}
