/*
 * Drives the tunnel from the main screen. onCreate binds the views, wires every button and starts
 * a ProxyConfigFetcher whose results are written into VpnPrefs. The connection flag in VpnPrefs is
 * the shared state that toggleConnection, connect, disconnect and showState read or write.
 * Connecting first passes through the system VPN consent, then starts PrideVexService and sends
 * START_ACTION to VPNTunnelService; disconnecting reverses both. While the screen is visible,
 * updateTraffic reschedules itself on the main-thread handler once a second.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.crownXv2ray.service.PrideVexService;
import app.pridevex.vpncore.crownXv2ray.service.VPNTunnelService;
import app.pridevex.vpncore.crownXv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.crownXv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.crownXv2ray.view.LinearInView;

import com.belvetec.ang.util.PrideVexAppManager;

import unnamed.ProxyConfigFetcher;
import unnamed.StringDecoder;
import unnamed.TrafficMonitor;
import unnamed.VpnPrefs;

/**
 * The main screen: connects and disconnects the tunnel, shows its traffic and opens every other
 * screen.
 */
public class OpenVPNClient extends OpenVPNClientBase {
    /**
     * Request code that onActivityResult matches to know a result came from the VPN consent
     * dialog.
     */
    public static final int REQUEST_VPN = 1;
    /**
     * Extra values openList sends to the list screen to choose which category it shows.
     */
    public static final String CATEGORY_SERVERS = "0";
    public static final String CATEGORY_NETWORKS = "1";

    /**
     * Bound to the main looper so each traffic tick runs on the UI thread and may touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in onPause finds and drops the pending
     * tick.
     */
    public final Runnable trafficTick = this::updateTraffic;
    public TextView statusText;
    public TextView trafficText;
    public Button connectButton;
    public LinearInView trafficGraph;
    public CircleProgressBar trafficCircle;
    public ProxyConfigFetcher configFetcher;

    /** The address the remote configuration is read from (hidden: a stand-in hands it back). */
    public static String configUrl() {
        return StringDecoder.decode("", "");
    }

    /** Decrypts a stored value (hidden: a stand-in hands it back). */
    public static String decryptValue(String value) {
        return StringDecoder.decode(value, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnPrefs.setActivityClass(OpenVPNClient.class);
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.status_text);
        trafficText = findViewById(R.id.traffic_text);
        connectButton = findViewById(R.id.connect_button);
        trafficGraph = findViewById(R.id.traffic_graph);
        trafficCircle = findViewById(R.id.traffic_circle);

        connectButton.setOnClickListener(v -> toggleConnection());
        findViewById(R.id.open_servers).setOnClickListener(v -> openList(CATEGORY_SERVERS));
        findViewById(R.id.open_networks).setOnClickListener(v -> openList(CATEGORY_NETWORKS));
        findViewById(R.id.open_browser).setOnClickListener(v -> startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""), getConfig().getLink())));
        findViewById(R.id.open_settings).setOnClickListener(v -> startActivity(new Intent(this, advanceSettings.class)));
        findViewById(R.id.open_apps).setOnClickListener(v -> startActivity(new Intent(this, PrideVexAppManager.class)));
        findViewById(R.id.open_dns).setOnClickListener(v -> startActivity(new Intent(this, dnsActivity.class)));
        findViewById(R.id.open_tethering).setOnClickListener(v -> startActivity(new Intent(this, wifiTethering.class)));

        ProxyConfigFetcher.openUrlAsync(getConfig());
        configFetcher = new ProxyConfigFetcher(this, getConfig().getConnectionType(), getConfig().isConnectionFlag(), getConfig());
        // A fetched result is stored in VpnPrefs as the feature flag and config value; an error
        // only goes to the log.
        configFetcher.setListener(new ProxyConfigFetcher.ResultListener() {
            @Override
            public void onConfig(boolean enabled, String value) {
                getConfig().setFeatureFlag(enabled);
                getConfig().setConfig(value);
            }

            @Override
            public void onError(String errorMessage) {
                addlogInfo(errorMessage);
            }
        });
        // The listener is set first, so a result that startFetch delivers has somewhere to go.
        configFetcher.startFetch();
        // Runs after the views are looked up; any earlier, statusText and connectButton would
        // still be null.
        showState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the tick at once; each tick then schedules the next one.
        handler.post(trafficTick);
    }

    @Override
    public void onPause() {
        // Drops the pending tick so nothing updates while hidden; onResume starts a fresh chain,
        // so only one chain runs at a time.
        handler.removeCallbacks(trafficTick);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        configFetcher.cancelJob();
        super.onDestroy();
    }

    public final void openList(String category) {
        startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), category));
    }

    public final void toggleConnection() {
        // A set connection flag means the tunnel is on, so a tap disconnects.
        if (getConfig().isConnectionFlag()) {
            disconnect();
            return;
        }
        // prepare returns null when this app already holds VPN permission; otherwise it returns
        // the consent intent, and connecting waits for its result.
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN);
        } else {
            connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted consent connects; a cancelled dialog leaves the flag unset and the
        // screen disconnected.
        if (requestCode == REQUEST_VPN && resultCode == RESULT_OK) {
            connect();
        }
    }

    public final void connect() {
        // The flag is set before the services start and before showState, which reads it to draw
        // the connected state.
        getConfig().setConnectionFlag(true);
        // Reset and started so the traffic totals begin at zero for this connection.
        TrafficMonitor.getInstance().getStats().reset();
        TrafficMonitor.getInstance().getStats().start();
        startService(new Intent(this, PrideVexService.class));
        startService(new Intent(this, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
        showState();
    }

    public final void disconnect() {
        getConfig().setConnectionFlag(false);
        TrafficMonitor.getInstance().getStats().reset();
        stopService(new Intent(this, PrideVexService.class));
        // The tunnel service is stopped by sending it STOP_ACTION, unlike PrideVexService, which
        // is stopped outright.
        startService(new Intent(this, VPNTunnelService.class).setAction(VPNTunnelService.STOP_ACTION));
        showState();
    }

    public final void showState() {
        boolean connected = getConfig().isConnectionFlag();
        statusText.setText(connected ? R.string.connected : R.string.disconnected);
        connectButton.setText(connected ? R.string.disconnect : R.string.connect);
        // The button tint follows the primary colour in VpnPrefs on every refresh.
        connectButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    /** Once a second while shown: counts the traffic since the last tick into the monitor and draws it. */
    public final void updateTraffic() {
        TrafficMonitor.TrafficSnapshot stats = TrafficMonitor.getInstance().getStats();
        long rx = stats.getRxBytesSinceLast();
        long tx = stats.getTxBytesSinceLast();
        // Totals only grow once connect has started the stats; the graph and circle below still
        // show each tick's own numbers.
        if (stats.isStarted()) {
            stats.addRxBytes(rx);
            stats.addTxBytes(tx);
        }
        trafficText.setText(getString(R.string.traffic, VpnPrefs.formatByteCount(stats.getTotalRxBytes(), false),
                VpnPrefs.formatByteCount(stats.getTotalTxBytes(), false)));
        // The graph plots received bytes only.
        trafficGraph.addValue(rx);
        long total = rx + tx;
        // The circle shows the download share of this tick: rx 300 and tx 100 give 100 × 300 / 400
        // = 75; a tick with no traffic gives 0 instead of dividing by zero.
        trafficCircle.setProgress(total == 0 ? 0 : 100f * rx / total);
        // Next tick one second out; onPause cancels it.
        handler.postDelayed(trafficTick, 1000);
    }
}
