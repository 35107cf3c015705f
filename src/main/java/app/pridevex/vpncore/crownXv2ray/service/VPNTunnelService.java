/*
 * Runs an Android VPN that routes device traffic through a local Tun2Socks helper and, optionally,
 * a Pdnsd DNS proxy, while showing a foreground notification. A START intent reads the settings on
 * the calling thread, then starts a worker thread that builds the interface routes, DNS servers
 * and per-app rules, calls establish(), and hands the resulting descriptor to the helpers in
 * establishTunnel. A STOP intent, or any failure during setup, tears the helpers, the descriptor
 * and the worker down through stopTunnelThreads. The running and connecting flags and the
 * tunDescriptor reference are shared between the caller, the worker and the stop threads, and the
 * synchronized stop and establish methods keep helper start and teardown from interleaving.
 */
package app.pridevex.vpncore.crownXv2ray.service;

import androidx.core.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.crownXv2ray.core.CIDRIP;
import app.pridevex.vpncore.crownXv2ray.core.NetworkSpace;
import app.pridevex.vpncore.crownXv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.crownXv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.crownXv2ray.core.vpnutils.VpnUtils;

import com.trilead.ssh2.transport.TransportManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.StringDecoder;
import unnamed.Logger;
import unnamed.StringTable;
import unnamed.VpnPrefs;

public class VPNTunnelService extends VpnService implements StringTable {
    /**
     * Passed both to the VPN builder and to Tun2Socks, so the interface and the packet helper
     * agree on packet size.
     */
    public int mtu = 1500;

    public static final String START_ACTION = StringDecoder.decode("", ""); 

    public static final String STOP_ACTION = StringDecoder.decode("", ""); 

    public static final String notificationChannelId = StringDecoder.decode("", ""); 

    public static final String tunnelTag = StringDecoder.decode("", ""); 

    public final IBinder binder = new TunnelBinder();

    /**
     * Set true only after both helpers have started, and cleared at the end of every
     * stopTunnelThreads call.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    public Thread workerThread;
    
    public VpnUtils.PrivateAddress privateAddress;

    public NetworkSpace routeSpace;


    /**
     * Created in onCreate; holds the open tun descriptor between establish() and teardown, and
     * getAndSet(null) on stop makes sure only one stopper closes it.
     */
    public AtomicReference<ParcelFileDescriptor> tunDescriptor;

    public Tun2Socks tun2socks;
    public Pdnsd dnsProxy;

    public VpnPrefs prefs;

    public NotificationManager notificationManager;

    /**
     * Cleared just before establishTunnel and flipped back to true inside it, so a second
     * establish attempt on the same descriptor is refused.
     */
    public AtomicBoolean connecting;


    // Skips only messages that contain all three configured server values.
    private void privateLog(String s) {
        String proxyIp = prefs.getResolvedValue(PRIMARY_SERVER_ADDRESS_KEY);
        String secondaryIp = prefs.getResolvedValue(SECONDARY_SERVER_ADDRESS_KEY);
        String domain = prefs.getResolvedValue(CUSTOM_DOMAINS_KEY);

        if(!s.contains(proxyIp) || !s.contains(secondaryIp) || !s.contains(domain))
        	Logger.log(s);
    }

    private String getStatusText() {
		if(prefs.getConnectionType().equals(StringDecoder.decode("", ""))) {
			return StringDecoder.decode("", ""); 
		} else if(prefs.getConnectionType().equals(StringDecoder.decode("", ""))) {
			return StringDecoder.decode("", ""); 
		} else if(prefs.getConnectionType().equals(StringDecoder.decode("", ""))) {
			return StringDecoder.decode("", ""); 
		} else {
			return StringDecoder.decode("", ""); 
		}
    }
    
    /**
     * Channels exist only from API 26, so older versions skip this; re-creating an existing
     * channel id has no effect.
     */
    public final void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel mChannel = new NotificationChannel(notificationChannelId, StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(StringDecoder.decode("", ""));
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public final Notification buildNotification() {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, OpenVPNClient.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(this, notificationChannelId)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(getStatusText())
                .setSmallIcon(R.drawable.notification_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setShowWhen(false)
                .setSilent(true)
                .setContentIntent(contentIntent);

        // The channel is registered before build() so the notification is shown under an existing
        // channel on API 26 and later.
        createNotificationChannel();

        return nbuilder.build();
    }

    /**
     * Called when setup fails; the stop work runs on a separate thread, and if the Logger is
     * active a reset message is also sent to PrideVexService.
     */
    public final void resetState() {
        if (running.get()) {
            privateLog(StringDecoder.decode("", "")); 
        }
        stopTunnelAsync();

        if (Logger.isActive()) {
            startService(new Intent(this, PrideVexService.class)
                    .setAction(StringDecoder.decode("", "")) 
                    .putExtra(StringDecoder.decode("", ""), getResources().getString(R.string.reset_message))); 
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction != null && intentAction.equals(START_ACTION)) {
            return binder;
        }
        // Other bind actions fall back to VpnService's own handling instead of the local binder.
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lifts all thread-policy checks here, so the host lookup in resolveServerAddress, run
        // from onStartCommand on the main thread, is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        prefs = VpnPrefs.getInstance(this);
        tunDescriptor = new AtomicReference<>();
        connecting = new AtomicBoolean(false);
        routeSpace = new NetworkSpace();

        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", "")); 
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it restarts this START_STICKY service;
        // nothing is started in that case.
        if (intent == null) {
        	privateLog(StringDecoder.decode("", "")); 
        } else {
            String intentAction = intent.getAction();
            if (intentAction == null) {
            	privateLog(StringDecoder.decode("", "")); 
            } else {
                if (intentAction.equals(START_ACTION)) {
                    // Foreground status is taken before the worker starts, so the service is
                    // already foreground while the tunnel is being built.
                    startForegroundNotification();

                    privateLog(StringDecoder.decode("", "")); 
                    startTunnelThread();
                } else if (intentAction.equals(STOP_ACTION)) {
                    stopForegroundNotification();
                    stopTunnelAsync();
                } else {
                    privateLog(StringDecoder.decode("", "") + intentAction); 
                }
            }
        }

        return START_STICKY;
    }

    public final void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }

        if (notificationManager != null) {
            // Uses the same id that startForeground was given, so the same notification is
            // removed.
            notificationManager.cancel(12121);
        }
    }

    public final void startForegroundNotification() {
        Notification notification = buildNotification();
        startForeground(12121, notification);
    }

    /**
     * Reads every setting once on the calling thread and passes the values to the worker, so
     * setting changes made later do not affect a start already in progress.
     */
    public final void startTunnelThread() {
        stopTunnelThreads();
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        final boolean ipV4 = prefs.isLocalBypassEnabled();
        final boolean split = prefs.isDebugEnabled();
        final boolean bypassVpn = prefs.isHidden();
        final boolean useApps = prefs.isCustomDnsEnabled();
        final String[] customDns = getDnsServers();
        final String directIps = resolveServerAddress();
        final Set<String> apps = prefs.getSelectedFilters();
        final boolean waitRemove = prefs.getConnectionType().equals(StringDecoder.decode("", "")); 
        // The worker is kept in workerThread so that stopTunnelThreads can interrupt it;
        // establishTunnel checks for that interrupt.
        workerThread = new Thread(() -> startVpnSafely(useApps, customDns, directIps, split, bypassVpn, apps, ipV4, waitRemove));
        workerThread.start();
    }

    /**
     * A new thread is used because stopTunnelThreads waits for this object's monitor, which
     * establishTunnel may hold when it calls resetState.
     */
    public final void stopTunnelAsync() {
        new Thread(this::stopTunnelThreads).start();
    }

    /**
     * Each teardown step has its own try block, so an exception in one still lets the rest run and
     * running always ends up false.
     */
    public final synchronized void stopTunnelThreads() {
        boolean primary = prefs.getConnectionType().equals(StringDecoder.decode("", ""));
        try {
            if (tun2socks != null) {
                tun2socks.interrupt();
                tun2socks = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        } catch (Exception ignored) {
        }
        try {
            ParcelFileDescriptor desc = tunDescriptor.getAndSet(null);
            if (desc != null)
                desc.close();
        } catch (Exception ignored) {
        }
        try {
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread = null;
            }
        } catch (Exception ignored) {
        }
        if (running.get()) {
            if (!primary) {
                privateLog(StringDecoder.decode("", "")); 

            }
        }
        running.set(false);
    }

    /**
     * Any exception thrown during configuration is turned into a full reset rather than being
     * passed to the worker thread.
     */
    public final void startVpnSafely(boolean useApps, String[] customDns, String directIps, boolean split, boolean bypassVpn, Set<String> apps, boolean ipV4, boolean waitRemove) {
        try {
            configureAndEstablish(useApps, customDns, directIps, split, bypassVpn, apps, ipV4, waitRemove);
        } catch (Exception e) {
            resetState();
        }
    }

    public final String[] getDnsServers() {
        if (prefs.isCustomDnsEnabled())
            return prefs.getCustomDnsServers();
        // Without custom DNS, only the first DNS server of the current network is used.
        return new String[]{(String) VpnUtils.getNetworkDnsServer(this).get(0)};
    }

    /**
     * Picks the configured server for the connection type: the primary value as stored for one
     * type, null for another, and otherwise a resolved address, where server type 3 selects the
     * secondary value unless the host-type check forces the primary again. A failed lookup returns
     * null, and configureAndEstablish then adds no direct addresses.
     */
    public final String resolveServerAddress() {
        try {
            if (prefs.getConnectionType().equals(StringDecoder.decode("", ""))) { 
                return prefs.getResolvedValue(PRIMARY_SERVER_ADDRESS_KEY);
            }
            if (prefs.getConnectionType().equals(StringDecoder.decode("", ""))) { 
                return null;
            }
            String srvIp = prefs.getResolvedValue(PRIMARY_SERVER_ADDRESS_KEY);
            if (prefs.getServerType() == 3)
                srvIp = prefs.getResolvedValue(SECONDARY_SERVER_ADDRESS_KEY);
            if (prefs.getConnectionType().equals(StringDecoder.decode("", "")) && !prefs.getHostType().equals(StringDecoder.decode("", ""))) { 
                srvIp = prefs.getResolvedValue(PRIMARY_SERVER_ADDRESS_KEY);
            }
            return TransportManager.createInetAddress(srvIp).getHostAddress();
        } catch (UnknownHostException ignored) {
        }
        return null;
    }

    /**
     * Collects routes in routeSpace, where the boolean on addIP chooses between the two lists that
     * getNetworks(true) and getNetworks(false) later read back. The interface is then established,
     * and the helpers are started only if the descriptor is non-null and the worker was not
     * interrupted.
     */
    public final void configureAndEstablish(boolean useApps, String[] customDns, String directIps, boolean split, boolean bypassVpn, Set<String> apps, boolean ipV4, boolean waitRemove) throws Exception {
        String description = StringDecoder.decode("", "") + prefs.getProxyAddress(); 

        String pdService = null;
        if (prefs.isPdServiceEnabled()) {
            pdService = prefs.getPdService();
        }
        // recon is true when useApps and the absence of a pdService agree; for example, useApps
        // true with the service disabled gives true, and useApps false with the service disabled
        // gives false.
        boolean recon = false;
        if (useApps) {
            recon = pdService == null;
        } else {
            recon = pdService != null;
        }
        String routeString = StringDecoder.decode("", "");
        StringBuilder routeBuilder = new StringBuilder(routeString);
        String excludedString = StringDecoder.decode("", "");
        StringBuilder excludedBuilder = new StringBuilder(excludedString);

        privateAddress = VpnUtils.selectPrivateAddress();
        if (directIps != null) {
            // Each comma-free piece is trimmed and only IPv4 literals or names are added as /32
            // entries in the excluded list; IPv6 results and failed lookups are logged and
            // skipped.
            String[] directArray = directIps.split(StringDecoder.decode("", "")); 
            for (String direct : directArray) {
                direct = direct.trim();
                try {
                    InetAddress addr = InetAddress.getByName(direct);
                    if (addr instanceof Inet4Address) {
                        routeSpace.addIP(new CIDRIP(direct, 32), false);
                    } else {
                        privateLog(StringDecoder.decode("", "") + direct); 
                    }
                } catch (Exception e) {
                    privateLog(StringDecoder.decode("", "") + direct + StringDecoder.decode("", "")); 
                }
            }
        }
		// The default locale is switched while the tunnel is set up and restored afterwards.
		Locale currentLocale = Locale.getDefault();
		StringDecoder.decode("", "");
        try {
            Locale newLocale = new Locale(StringDecoder.decode("", ""));
			Locale.setDefault(newLocale);
            Builder builder = new Builder()
                    .addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);
            routeSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 0), true); 
            routeSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 8), false); 
            routeSpace.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);
            if (ipV4) {
                routeSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 23), false); 
                routeSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false); 
                routeSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false); 
            }
            // Each DNS server gets a /32 entry whose list depends on useApps; a server the builder
            // rejects is logged and left out of both.
            for (String dns : customDns) {
                try {
                    builder.addDnsServer(dns);
                    routeSpace.addIP(new CIDRIP(dns, 32), useApps);
                } catch (IllegalArgumentException e) {
                    privateLog(String.format(StringDecoder.decode("", ""), dns, e.getLocalizedMessage())); 
                }
            }
            String osVersion = Build.VERSION.RELEASE;
            builder.setMtu(mtu);
            for (NetworkSpace.ipAddress route : routeSpace.getNetworks(true)) {
                routeBuilder.append(String.format(StringDecoder.decode("", ""), route.getIPv4Address(), route.networkMask)); 
                routeBuilder.append(StringDecoder.decode("", "")); 
            }
            // Removes the trailing separator left after the last route.
            routeBuilder.deleteCharAt(routeBuilder.lastIndexOf(StringDecoder.decode("", ""))); 
            for (NetworkSpace.ipAddress route : routeSpace.getNetworks(false)) {
                excludedBuilder.append(String.format(StringDecoder.decode("", ""), route.getIPv4Address(), route.networkMask)); 
                excludedBuilder.append(StringDecoder.decode("", "")); 
            }
            excludedBuilder.deleteCharAt(excludedBuilder.lastIndexOf(StringDecoder.decode("", ""))); 
            privateLog(routeBuilder.toString());
            if (directIps != null)
                privateLog(excludedBuilder.toString().replace(directIps, StringDecoder.decode("", ""))); 
            else
                privateLog(excludedBuilder.toString());
            // Routes lying completely inside this /3 block are logged and not added to the
            // builder; a route the builder rejects is logged and skipped as well.
            NetworkSpace.ipAddress fakeDnsRange = new NetworkSpace.ipAddress(new CIDRIP(StringDecoder.decode("", ""), 3), true); 
            for (NetworkSpace.ipAddress route : routeSpace.getPositiveIPList()) {
                try {
                    if (fakeDnsRange.containsNet(route)) {
                        privateLog(StringDecoder.decode("", "") + route); 
                    } else {
                        builder.addRoute(route.getIPv4Address(), route.networkMask);
                    }
                } catch (IllegalArgumentException ia) {
                    privateLog(StringDecoder.decode("", "") + route + " " + ia.getLocalizedMessage()); 
                }
            }
            // An allowed-apps list leaves this app out already, and the builder takes only one kind of list.
            if (waitRemove && (!split || bypassVpn || apps.isEmpty())) {
                builder.addDisallowedApplication(getPackageName());
            }
            // bypassVpn decides whether each selected package is kept off the VPN or made one of
            // the only apps on it; an unknown package name is logged and skipped.
            if (split) {
                for (String appName : apps) {
                    try {
                        if (bypassVpn) {
                            builder.addDisallowedApplication(appName);
                            privateLog(String.format(StringDecoder.decode("", ""), appName)); 
                        } else {
                            builder.addAllowedApplication(appName);
                            privateLog(String.format(StringDecoder.decode("", ""), appName)); 
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        privateLog(StringDecoder.decode("", "") + appName + StringDecoder.decode("", "")); 
                    }
                }
            }
            ParcelFileDescriptor tun = builder
                    .setSession(String.format(StringDecoder.decode("", ""), getString(R.string.session_name), prefs.getResolvedValue(KEY_PROFILE_NAME))) 
                    .setConfigureIntent(VpnPrefs.getContentPendingIntent(this))
                    .establish();
            // establish() returns null when the app is not prepared as a VPN, so the service
            // resets instead of starting helpers.
            if (tun == null) {
                resetState();
                return;
            }
            tunDescriptor.set(tun);
            connecting.set(false);
            // On refusal, establishTunnel has already reset, so this method just returns and
            // leaves running false.
            if (!establishTunnel(description, customDns, useApps, pdService, recon))
                return;
            // routeSpace is a field reused by every start, so it is emptied here to keep one run's
            // routes from carrying into the next.
            routeSpace.clear();
            running.set(true);
            privateLog(StringDecoder.decode("", "")); 
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // These builder errors are wrapped so that startVpnSafely catches them and resets.
            throw new Exception(StringDecoder.decode("", ""), e); 
        } finally {
			Locale.setDefault(currentLocale);
		}

    }

    /**
     * Shares this object's monitor with stopTunnelThreads, so helpers cannot be started while a
     * teardown is in progress, or the other way round.
     */
    public final synchronized boolean establishTunnel(String description, String[] customDns, boolean ipV4, String pdService, boolean recon) {
        if (!connecting.compareAndSet(false, true)) {
            resetState();
            return false;
        }
        ParcelFileDescriptor fdtun = tunDescriptor.get();
        // A stop that came while this worker was configuring has interrupted it.
        if (fdtun == null || Thread.currentThread().isInterrupted()) {
            resetState();
            return false;
        }
        String dnsIp = null;
        // The flag here is the useApps value passed by configureAndEstablish; when it is set, a
        // Pdnsd proxy listens on the private address at a port found from 8091, and that address
        // and port are passed to Tun2Socks as dnsIp; otherwise dnsIp stays null.
        if (ipV4) {
            int dnsPort = VpnUtils.findAvailablePort(8091, 10);
            dnsIp = String.format(StringDecoder.decode("", ""), privateAddress.mIpAddress, dnsPort); 
        	dnsProxy = new Pdnsd(this, customDns, 53, privateAddress.mIpAddress, dnsPort);
			dnsProxy.start();
        }
        // Tun2Socks takes over the open descriptor, using the private router address and the same
        // MTU as the interface.
        tun2socks = new Tun2Socks(this, fdtun, mtu, privateAddress.mRouter, tunnelTag, description, pdService, dnsIp, recon);
        tun2socks.start();
        return true;
    }

   public class TunnelBinder extends Binder {

    }
}
