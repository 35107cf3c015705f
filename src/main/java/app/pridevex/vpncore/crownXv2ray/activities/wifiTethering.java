/*
 * Screen that lets the user run ProxyService on a chosen port and shows the address other devices
 * can reach it on. onCreate styles the toolbar, then initViews finds the views and mirrors the
 * service's static isRunning flag, and bindListeners wires the buttons. A start click checks the
 * port text, the device's IPv4 address and whether the port can be bound, then starts the service
 * with the port as an extra and saves the port text to prefs. Stopping, either by the Stop button
 * or the toolbar back arrow, stops the service and restores the Start button and an editable port
 * field.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.StringDecoder;

/**
 * Builds on OpenVPNClientBase, whose getConfig() supplies the primary colour, text colour and
 * dark-mode flag used throughout, and whose resString() resolves string resources.
 */
public class wifiTethering extends OpenVPNClientBase {
    public EditText portInput;
    public Button startButton;
    public Button stopButton;
    public ImageView settingsIcon;
    public TextView statusText;
    public TextView addressText;
    /**
     * Holds the last port text; it is opened in onCreate before initViews reads it, so that order
     * must stay.
     */
    public SharedPreferences prefs;
    public Button helpButton, refreshButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        prefs = getSharedPreferences(StringDecoder.decode("", ""), MODE_PRIVATE);
        setContentView(R.layout.activity_wifi_tethering);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resString(R.string.wifi_tethering_title));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // Dark mode pairs black toolbar text with a black-variant arrow, and light mode pairs
        // white text with a light arrow.
        if(getConfig().isDarkMode()) {
        	toolbar.setTitleTextColor(Color.BLACK);
        	toolbar.setSubtitleTextColor(Color.BLACK);
        } else {
        	toolbar.setTitleTextColor(Color.WHITE);
        	toolbar.setSubtitleTextColor(Color.WHITE);
        }
        toolbar.setNavigationIcon(getConfig().isDarkMode() ? R.drawable.back_arrow_dark : R.drawable.back_arrow_light);
        setSupportActionBar(toolbar);

        // Leaving through the toolbar arrow stops the proxy first, so the service does not outlive
        // this screen that way.
        toolbar.setNavigationOnClickListener(v -> {
            stopTethering();
            finish();
        });

        
        // initViews must run first because bindListeners dereferences the view fields it assigns;
        // swapping them would throw NullPointerException.
        initViews();
        bindListeners();
    }
    
    public final void initViews() {
        portInput = findViewById(R.id.port_input);
        startButton = findViewById(R.id.start_button);
        stopButton = findViewById(R.id.stop_button);
        settingsIcon = findViewById(R.id.settings_icon);
        statusText = findViewById(R.id.status_text);
        addressText = findViewById(R.id.address_text);
        helpButton = findViewById(R.id.help_button);
        refreshButton = findViewById(R.id.refresh_button);
        
        if (getConfig().isDarkMode()) {
            settingsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            settingsIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }
        
        // Reopening the screen while the service runs shows Stop instead of Start and locks the
        // port field so the shown port matches the running one.
        if (ProxyService.isRunning) {
	    	startButton.setVisibility(View.GONE);
	    	stopButton.setVisibility(View.VISIBLE);
	    	portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
	    	stopButton.setVisibility(View.GONE);
        }


        // Restores the port text that startTethering saved after its last successful start; the
        // second argument is the default used before any save.
        portInput.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        
        findViewById(R.id.start_button_container).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(R.id.stop_button_container).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        helpButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }
    
    public final void bindListeners() {
        settingsIcon.setOnClickListener(this::onSettingsClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        helpButton.setOnClickListener(this::onHelpClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }
    
    public final void onSettingsClick(View v) {
        openHotspotSettings();
    }
    
    public final void onRefreshClick(View v){
    // recreate() reruns onCreate, so the buttons re-read ProxyService.isRunning and the port field
    // re-reads prefs.
    recreateActivity();    
    }
    public final void onHelpClick(View v) {
        showInfoDialog(Html.fromHtml(StringDecoder.decode("", "")).toString(), Html.fromHtml(StringDecoder.decode("", "")).toString());
    }
    
    public final void onStartClick(View v) {
        startTethering();
    }
    
    public final void onStopClick(View v) {
        stopTethering();
    }

    // Checks whether the port is free by briefly binding a server socket to it.
    public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Returns true only when a ServerSocket could be bound; a port in use, one outside 0–65535
         * (IllegalArgumentException) or a denied bind all fall to false. Port 0 binds a
         * system-chosen port, so it returns true.
         */
        @Override
        public Boolean doInBackground(Integer... params) {
            try {
                ServerSocket socket = new ServerSocket(params[0]);
                socket.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
    
    private void startTethering() {
        // parseInt below relies on this pattern check; text it cannot parse would throw
        // NumberFormatException.
        if (!portInput.getText().toString().matches(StringDecoder.decode("", ""))) {
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
        }
        int port = Integer.parseInt(portInput.getText().toString());
        
        // Takes the first non-loopback IPv4 address and, when it lacks the expected prefix, sends
        // the user to hotspot settings instead of starting.
        if (!getIpAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
            openHotspotSettings();
            return;
        }
        try {
			// get() makes the calling thread wait for the background bind test; false aborts the
			// start, and an interrupted or failed task aborts it too.
			if (!new PortCheckTask().execute(port).get()) {
			    refreshButton.setVisibility(View.GONE);
			    statusText.setText(StringDecoder.decode("", ""));
			    addressText.setText("");
			    return;
			}
		} catch (ExecutionException|InterruptedException e) {
			e.printStackTrace();
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
            return;
		}
        
        Intent intent = new Intent(this, ProxyService.class);
        // The port goes to the service as an int extra, after validation and the bind test.
        intent.putExtra(StringDecoder.decode("", ""), port);
        
        // Saved only after every check passes, so a rejected attempt never overwrites the stored
        // port.
        prefs.edit().putString(StringDecoder.decode("", ""), portInput.getText().toString()).apply();
        
        startService(intent);

        statusText.setText(StringDecoder.decode("", ""));
        // The shown address is looked up again here, so it reflects the interface state at start
        // time.
        addressText.setText(String.format(StringDecoder.decode("", ""), getIpAddress(true), port));
        
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        
        portInput.setEnabled(false);
    }
    
    /**
     * Both branches below leave Start visible and Stop hidden; the port field ends up enabled in
     * every case.
     */
    private void stopTethering() {
        Intent intent = new Intent(this, ProxyService.class);
        stopService(intent);
        
        statusText.setText(StringDecoder.decode("", ""));
        addressText.setText("");

        if (ProxyService.isRunning) {
		    startButton.setVisibility(View.VISIBLE);
		    stopButton.setVisibility(View.GONE);
		    portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
		    stopButton.setVisibility(View.GONE);
        }
        // Runs after either branch, so it overrides the disable in the running branch and the
        // field always ends editable.
        portInput.setEnabled(true);
    }
    
    /**
     * Targets an activity by explicit package and class name; startActivity throws
     * ActivityNotFoundException when no such component exists.
     */
    public final void openHotspotSettings() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }
    
    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * one of the requested family, telling IPv4 apart by the absence of ':'. For IPv6,
     * "fe80::1%wlan0" becomes "FE80::1". Any exception, or no match, yields "".
     */
    public String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // Strip the IPv6 zone index
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
    
    /**
     * Builds a single-button dialog from a custom layout; the secondary button is hidden and
     * cancelling is disabled, so only the OK area dismisses it.
     */
    private void showInfoDialog(String title, String message) {
    	View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_info, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        RelativeLayout relativeLayout = dialogView.findViewById(R.id.dialog_ok_container);
        TextView titleTextView = dialogView.findViewById(R.id.dialog_title);
        TextView messageTextView = dialogView.findViewById(R.id.dialog_message);
        TextView okTextView = dialogView.findViewById(R.id.dialog_ok_text);
        messageTextView.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(R.id.dialog_header).setBackgroundColor(getConfig().getPrimaryColor());
    	relativeLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    	titleTextView.setText(title);
        okTextView.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(R.id.dialog_secondary_button).setVisibility(View.GONE);
        relativeLayout.setOnClickListener(v -> dialog.dismiss());
        // Newlines are replaced before HTML parsing because Html.fromHtml treats raw newlines as
        // ordinary whitespace and would merge lines.
        messageTextView.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));
       dialog.setView(dialogView);dialog.setCancelable(false);
       // getWindow() is non-null here because create() has already run; the animation must be set
       // before show() to apply.
       dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
       dialog.show();
    }
    public void recreateActivity() {
        recreate();
    }
}
