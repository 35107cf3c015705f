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

import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.ActivityHelper;
import unnamed.DnsResultListener;
import unnamed.DnsTask;
import unnamed.DrawableIds;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.LayoutIds;
import unnamed.ViewIds;

public class dnsActivity extends OpenVPNClientBase implements DnsResultListener {
    public TextView statusView;

    @Override
    public void onResult(String st) {
        statusView.setText(st);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDns);

        getWindow().setStatusBarColor(getConfig().getDefaultPort());
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        String title = resString(StringRes.errorMessage);

        toolbar.setTitle(title);
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getDefaultPort());
        toolbar.setTitleTextColor(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isDarkMode() ? DrawableIds.navBack : DrawableIds.navClose);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(vIew -> finish());

        statusView = findViewById(ViewIds.dnsResult);

        setupViews();
    }

    public final void setupViews() {
        EditText etDns = findViewById(ViewIds.dnsInput);
        Spinner spinnerLocation = findViewById(ViewIds.locationSpinner);
        Button buttonSubmit = findViewById(ViewIds.submitButton);
        TextInputLayout tilDns = findViewById(ViewIds.dnsInputLayout);
        tilDns.setBoxStrokeColor(getConfig().getDefaultPort());

        View llDns = findViewById(ViewIds.dnsInputContainer);
        llDns.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultPort()));
        etDns.setTextColor(getConfig().getTextColor());

        buttonSubmit.setOnClickListener(v -> submit(etDns, spinnerLocation, v));
    }

    public final void submit(EditText etDns, Spinner spinnerLocation, View vIew) {
        String dns = etDns.getText().toString();
        if (dns.isEmpty() || spinnerLocation.getSelectedItemPosition() == 0) {
            String title = resString(StringRes.errorMessage);
            String detail = StringDecoder.decode("", "");
            ActivityHelper.log(title, detail);
            return;
        }
        Object selectedItem = spinnerLocation.getSelectedItem();
        if (selectedItem != null) {
            String[] body = new String[]{dns, selectedItem.toString()};
            String title = resString(StringRes.errorMessage);
            String detail = StringDecoder.decode("", "");
            ActivityHelper.log(title, detail);
            new DnsTask(this).execute(body);
        }
    }
}
