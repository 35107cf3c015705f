/*
 * An activity that lists installed apps with checkboxes, saves the checked package names, and
 * exposes two switches that set config flags and mirror them into shared preferences. onResume
 * starts a background thread that posts message 1 to show a loading sheet, builds the adapter
 * once, then posts message 2 to bind the list, attach the letter indicator and hide the sheet.
 * Checkbox changes and name taps reach this activity through the host field and update the
 * matching AppEntry. They then call saveSelection, which rebuilds selectedPackages from apps and
 * stores it in the config and in preferences.
 */
package com.belvetec.ang.util;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.PrideVexApplication;
import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClientBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActivityHelper;
import unnamed.AppEntry;
import unnamed.StringDecoder;

public class PrideVexAppManager extends OpenVPNClientBase implements CompoundButton.OnCheckedChangeListener,
android.view.View.OnClickListener{
	/**
	 * Assigned from the background thread in onResume, before message 2 binds the adapter to it.
	 */
	public ListView appList;
	/**
	 * Raw list of AppEntry objects; scroll positions and adapter positions both index into it.
	 */
	public ArrayList apps;
	/**
	 * Set to this in onCreate and used as the listener for every row's checkbox and name view, so
	 * it must be set before any row is built.
	 */
	public PrideVexAppManager host;

	/**
	 * Set by setupAdapter, so later onResume calls reuse the existing adapter and app list instead
	 * of reloading them.
	 */
	public boolean listLoaded = false;

	public ListAdapter adapter;

	public TextView letterIndicator;
	public BottomSheetBehavior bottomSheet;

	public Button actionButton;
	public TextView statusTextPrimary;
	public TextView statusTextSecondary;

	public ImageView loadingIcon;

	/**
	 * Cleared and refilled by each saveSelection call; the same set instance is passed to the
	 * config and written to preferences.
	 */
	public Set selectedPackages = new HashSet();

	// message 1 shows the loading sheet, message 2 binds the loaded list and hides the sheet
	public final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Both messages come from the loader thread in onResume, in the order 1 then 2, and
			// are handled on this handler's looper, where touching views is allowed.
			switch (msg.what) {
			case 1:
				showLoading();
				break;

			case 2:
				getListView().setAdapter(adapter);
				getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

					// Stays false until the first scroll state change, so onScroll calls made when
					// the adapter is first attached do not show the indicator.
					private boolean scrolled;

					@Override
					public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
							final int totalItemCount) {
						if (scrolled) {
							final String name = ((AppEntry) apps.get(firstVisibleItem)).getName();
							if ((name != null) && (name.length() > 0)) {
								// Shows the first letter of the top visible entry, for example
								// "Maps" gives "M"; an empty or null name takes the decoded
								// fallback string instead.
								getLetterIndicator()
										.setText(((AppEntry) apps.get(firstVisibleItem)).getName().substring(0, 1));
							} else {
								getLetterIndicator().setText(StringDecoder.decode("", ""));
							}
							getLetterIndicator().setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onScrollStateChanged(final AbsListView view, final int scrollState) {
						// Setting the flag here arms onScroll; returning to idle hides the
						// indicator again until the next scroll.
						scrolled = true;
						if (scrollState == SCROLL_STATE_IDLE) {
							getLetterIndicator().setVisibility(View.INVISIBLE);

						}
					}

				});
				hideLoading();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	public PrideVexAppManager() {
	}

	private boolean isListLoaded() {
		return this.listLoaded;
	}

	private ListView getListView() {
		return this.appList;
	}

	private PrideVexAppManager getHost() {
		return this.host;
	}

	private TextView getLetterIndicator() {
		return this.letterIndicator;
	}

	private void setListView(final ListView _l) {
		this.appList = _l;
	}

	/**
	 * Stops the spinner and collapses the sheet; the null check lets this run even if loadingIcon
	 * was never found.
	 */
	private void hideLoading() {
		if (loadingIcon != null) loadingIcon.clearAnimation();
		
		bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	private void showLoading() {
		((TextView)findViewById(R.id.loading_text)).setText(StringDecoder.decode("", ""));

		bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

		// Pivots at 37% of the parent's width and height and does one full turn every 2000 ms,
		// restarting without end until hideLoading clears it.
		Animation rotate = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_PARENT, .370f, 
				Animation.RELATIVE_TO_PARENT, .370f);

		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.RESTART);

		loadingIcon.startAnimation(rotate);
	}

	/**
	 * Returns the real icon only when the uid maps to exactly one package; a shared uid with two
	 * or more packages, an unknown uid, or a lookup exception yields the default icon.
	 */
	public Drawable getAppIcon(int uid) {
		PackageManager pm = getPackageManager();
		Drawable ic = getResources().getDrawable(R.drawable.default_app_icon);

		String[] packages = pm.getPackagesForUid(uid);
		if (packages != null) {
			if (packages.length == 1) {
				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(packages[0], 0);
					return pm.getApplicationIcon(appInfo);
				} catch (final Exception e) {
				}
			}

		}
		return ic;
	}

	/**
	 * The action button is visible only while the primary option is off.
	 */
	public final void updatePrimaryStatus(final boolean _checked) {
		if (_checked) {

			statusTextPrimary.setText(StringDecoder.decode("", ""));

			actionButton.setVisibility(View.GONE);

		} else {
			statusTextPrimary.setText(StringDecoder.decode("", ""));
			actionButton.setVisibility(View.VISIBLE);
		}
	}

	public final void updateSecondaryStatus(final boolean _checked) {
		if (_checked) {
			statusTextSecondary.setText(StringDecoder.decode("", ""));
		} else {
			statusTextSecondary.setText(StringDecoder.decode("", ""));
		}
	}

	/**
	 * Called from the primary switch listener, including when setChecked is called in code, so the
	 * status text, config flag and stored preference follow every state change.
	 */
	public final void onPrimarySwitchChanged(final SharedPreferences defaultPrefs, final CompoundButton buttonView, final boolean save) {
		updatePrimaryStatus(save);
		getConfig().setDebugEnabled(save);
		defaultPrefs.edit().putBoolean(StringDecoder.decode("", ""), save).apply();
	}

	public final void onSecondarySwitchChanged(final SharedPreferences defaultPrefs, final CompoundButton buttonView, final boolean save) {
		updateSecondaryStatus(save);
		getConfig().setHidden(save);
		defaultPrefs.edit().putBoolean(StringDecoder.decode("", ""), save).apply();
	}

	/**
	 * setChecked here also fires the switch's listener, so onPrimarySwitchChanged repeats the same
	 * config and preference update with the same value.
	 */
	public final void onPrimaryRowClicked(final SwitchCompat switchItem, final SharedPreferences defaultPrefs, final View v) {
		if (switchItem.isChecked()) {
			switchItem.setChecked(false);
			getConfig().setDebugEnabled(false);
			updatePrimaryStatus(false);
			defaultPrefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
		} else {
			switchItem.setChecked(true);
			getConfig().setDebugEnabled(true);
			updatePrimaryStatus(true);
			defaultPrefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
		}
	}

	public final void onSecondaryRowClicked(final SwitchCompat switchItem, final SharedPreferences defaultPrefs, final View v) {
		if (switchItem.isChecked()) {
			switchItem.setChecked(false);
			getConfig().setHidden(false);
			updateSecondaryStatus(false);
			defaultPrefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
		} else {
			switchItem.setChecked(true);
			getConfig().setHidden(true);
			updateSecondaryStatus(true);
			defaultPrefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
		}
	}

	/**
	 * Runs on the loader thread; only the loaded list and adapter object are built here, and
	 * binding to the ListView waits for message 2.
	 */
	public final void setupAdapter() {
		apps = AppEntry.loadAll(this, PrideVexApplication.getDefaultPrefs());
		final LayoutInflater inflater = LayoutInflater.from(this);
		adapter = new ArrayAdapter(this,
				R.layout.app_list_item, R.id.app_name, apps) {

			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {

				ViewHolder holder = null;
				View view;

				// Freshly inflated rows get their views cached in a ViewHolder tag and their
				// listeners attached once; recycled rows just read the holder back.
				if (null == convertView) {
					view = inflater.inflate(R.layout.app_list_item, parent, false);

					holder = new ViewHolder();
					holder.setContainerView((TableLayout) view.findViewById(R.id.app_row));
					holder.setIconView((ImageView) view.findViewById(R.id.app_icon));
					holder.setCheckBox((CheckBox) view.findViewById(R.id.app_checkbox));
					holder.setNameView((TextView) view.findViewById(R.id.app_name));

					holder.getNameView().setTextColor(getConfig().getTextColor());
					holder.getNameView().setOnClickListener(getHost());
					view.setTag(holder);

					// The checkbox listener is the activity, which finds the entry through the
					// checkbox tag set below.
					holder.getCheckBox().setOnCheckedChangeListener(getHost());

				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}

				// Tag chain used by the listeners: the name view holds the checkbox and the
				// checkbox holds the entry.
				final AppEntry entry = (AppEntry) apps.get(position);

				holder.getIconView().setTag(entry.getUid());
				holder.getIconView().setImageDrawable(getAppIcon(entry.getUid()));

				holder.getNameView().setText(entry.getName());

				final CheckBox cb = holder.getCheckBox();
				// The tag must be set before setChecked, because setChecked on a recycled box
				// fires onCheckedChanged. With the new tag, that call writes the new entry's own
				// state back to it instead of changing the entry the row showed before.
				cb.setTag(entry);
				cb.setChecked(entry.isSelected());
				holder.getNameView().setTag(cb);

				// Rows whose entry has an empty name are hidden but still take a position in the
				// list.
				holder.getContainerView().setVisibility(entry.getName().length() == 0 || entry.getName().isEmpty() ? View.GONE : View.VISIBLE);
				return view;
			}
		};
		listLoaded = true;
	}

	/**
	 * Example: with entries A selected and B not, the string becomes A's package name plus the
	 * decoded separator, and the set becomes {A}. Any exception is logged instead of thrown.
	 */
	public final void saveSelection() {
		try {
			if (apps == null) return;
			if (selectedPackages != null) selectedPackages.clear();
			SharedPreferences prefs = PrideVexApplication.getDefaultPrefs();
			SharedPreferences.Editor editor = prefs.edit();
			final StringBuilder sb = new StringBuilder();
			for (Object o : apps) {
				final AppEntry app = (AppEntry) o;
				if (app.isSelected()) {
					sb.append(app.getPackageName()).append(StringDecoder.decode("", ""));
					selectedPackages.add(app.getPackageName());
				}
			}

			// The config receives the same set instance that is then stored under the set key.
			getConfig().setSelectedFilters(selectedPackages);
			editor.putString(StringDecoder.decode("", ""), sb.toString()).apply();
			editor.putStringSet(StringDecoder.decode("", ""), selectedPackages).apply();
		} catch (Exception e) {
			addlogInfo(e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideLoading();
		this.finish();
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// A null tag skips the entry update, but the selection is still saved.
		AppEntry app = (AppEntry) buttonView.getTag();
		if (app != null) {
			app.setSelected(isChecked);
		}
		saveSelection();
	}

	@Override
	public void onClick(final View v) {
		// Name taps arrive here: the name view's tag is its row checkbox, whose tag is the entry.
		final CheckBox cb = (CheckBox) v.getTag();
		final AppEntry app = (AppEntry) cb.getTag();
		if (app != null) {
			app.setSelected(!app.isSelected());
			// If the state changed, this setChecked also fires onCheckedChanged, which saves as
			// well, so a tap can save twice.
			cb.setChecked(app.isSelected());
		}
		saveSelection();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new ActivityHelper(this);
		setContentView(R.layout.activity_app_manager);
		final SharedPreferences defaultPrefs = PrideVexApplication.getDefaultPrefs();
		this.getWindow().setStatusBarColor(getConfig().getPrimaryColor());
		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.app_manager_title));
		toolbar.setSubtitle(StringDecoder.decode("", ""));
		toolbar.setBackgroundColor(getConfig().getPrimaryColor());
		toolbar.setNavigationIcon(getConfig().isDarkMode() ? R.drawable.navigation_icon : R.drawable.navigation_icon_alt);
		setSupportActionBar(toolbar);

		actionButton = (Button) findViewById(R.id.action_button);
		statusTextPrimary = (TextView) findViewById(R.id.primary_status_text);
		statusTextSecondary = (TextView) findViewById(R.id.secondary_status_text);
		SwitchCompat toggleA = (SwitchCompat) findViewById(R.id.primary_switch);
		SwitchCompat toggleB = (SwitchCompat) findViewById(R.id.secondary_switch);
		letterIndicator = (TextView) findViewById(R.id.letter_indicator);
		final View layoutloading = findViewById(R.id.loading_sheet);
		loadingIcon = (ImageView) findViewById(R.id.loading_icon);
		bottomSheet = BottomSheetBehavior.from(layoutloading);

		
		// The sheet starts hidden and is only shown by message 1 from the loader thread.
		bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
		findViewById(R.id.loading_sheet_content).setBackgroundColor(getConfig().getStatusIconId());
		loadingIcon.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);



		letterIndicator.setBackgroundColor(getConfig().getPrimaryColor());

		statusTextPrimary.setTextColor(getConfig().getTextColor());
		statusTextSecondary.setTextColor(getConfig().getTextColor());

		toolbar.setNavigationOnClickListener(s -> {
			hideLoading();
			finish();
		});

		toggleA.setOnCheckedChangeListener((buttonView, checked) -> {

			onPrimarySwitchChanged(defaultPrefs, buttonView, checked);
		});

		toggleB.setOnCheckedChangeListener((buttonView, checked) -> {
			onSecondarySwitchChanged(defaultPrefs, buttonView, checked);
		});

		// Listeners are attached first, so restoring the stored states fires them whenever a state
		// differs from the layout default.
		toggleA.setChecked(getConfig().isDebugEnabled());
		toggleB.setChecked(getConfig().isHidden());




		// Must precede onResume, whose adapter rows register host as their listener.
		this.host = this;
		statusTextPrimary.setOnClickListener(v -> {
			onPrimaryRowClicked(toggleA, defaultPrefs, v);
		});


		statusTextSecondary.setOnClickListener(v -> {
			onSecondaryRowClicked(toggleB, defaultPrefs, v);
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		updatePrimaryStatus(getConfig().isDebugEnabled());
		updateSecondaryStatus(getConfig().isHidden());
		// The slow app loading runs off the main thread, while the sheet and list changes are
		// posted through uiHandler.
		new Thread() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessage(1);
				setListView((ListView) findViewById(R.id.app_list));

				// The first resume builds the adapter; later resumes skip loading and only rebind
				// the list and hide the sheet.
				if (!isListLoaded()) setupAdapter();
				uiHandler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the view lookups.
	 */
	public static class ViewHolder {
		public TextView nameView;
		public CheckBox checkBox;
		public ImageView iconView;
		public TableLayout containerView;

		private CheckBox getCheckBox() {
			return this.checkBox;
		}

		private ImageView getIconView() {
			return this.iconView;
		}

		private TableLayout getContainerView() {
			return this.containerView;
		}

		private TextView getNameView() {
			return this.nameView;
		}

		private void setCheckBox(final CheckBox _c) {
			this.checkBox = _c;
		}

		private void setIconView(final ImageView _i) {
			this.iconView = _i;
		}

		private void setContainerView(final TableLayout _c) {
			this.containerView = _c;
		}

		private void setNameView(final TextView _n) {
			this.nameView = _n;
		}

	}
}
