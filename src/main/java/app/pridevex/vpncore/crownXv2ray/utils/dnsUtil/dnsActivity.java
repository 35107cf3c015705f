/*
 * Screen where the user enters a DNS value and picks a location, then runs a DnsTask and shows its
 * text result. onCreate styles the toolbar from the shared config and wires the submit button.
 * submit checks the input, logs through ActivityHelper and starts the task with this activity as
 * the listener, and the result comes back through onResult into statusView.
 */
package app.pridevex.vpncore.crownXv2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.ActivityHelper;
import unnamed.DnsResultListener;
import unnamed.DnsTask;
import unnamed.StringDecoder;

public class dnsActivity extends OpenVPNClientBase implements DnsResultListener {
    public TextView statusView;

    @Override
    public void onResult(String result) {
        // Called by the DnsTask started in submit; statusView is already set because onCreate
        // assigns it before the button is wired.
        statusView.setText(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns);

        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = resString(R.string.error_message);

        toolbar.setTitle(title);
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // Title, subtitle and navigation icon switch between black and white with the configured
        // dark mode, over the primary-colour toolbar.
        toolbar.setTitleTextColor(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isDarkMode() ? R.drawable.nav_back : R.drawable.nav_close);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        // Assigned before setupViews attaches the click listener, so onResult always finds the
        // view.
        statusView = findViewById(R.id.dnsResult);

        setupViews();
    }

    public final void setupViews() {
        EditText etDns = findViewById(R.id.dnsInput);
        Spinner spinnerLocation = findViewById(R.id.locationSpinner);
        Button buttonSubmit = findViewById(R.id.submitButton);
        TextInputLayout tilDns = findViewById(R.id.dnsInputLayout);
        tilDns.setBoxStrokeColor(getConfig().getPrimaryColor());

        View llDns = findViewById(R.id.dnsInputContainer);
        llDns.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        etDns.setTextColor(getConfig().getTextColor());

        buttonSubmit.setOnClickListener(v -> submit(etDns, spinnerLocation, v));
    }

    public final void submit(EditText etDns, Spinner spinnerLocation, View view) {
        String dns = etDns.getText().toString();
        // Spinner position 0 counts as no selection, so an empty DNS field or the first item only
        // logs and returns without starting the task.
        if (dns.isEmpty() || spinnerLocation.getSelectedItemPosition() == 0) {
            String title = resString(R.string.error_message);
            String detail = StringDecoder.decode("", "");
            ActivityHelper.log(title, detail);
            return;
        }
        Object selectedItem = spinnerLocation.getSelectedItem();
        if (selectedItem != null) {
            // DnsTask receives the DNS text first and the selected item's string second.
            String[] body = new String[]{dns, selectedItem.toString()};
            String title = resString(R.string.error_message);
            String detail = StringDecoder.decode("", "");
            ActivityHelper.log(title, detail);
            new DnsTask(this).execute(body);
        }
    }
}
