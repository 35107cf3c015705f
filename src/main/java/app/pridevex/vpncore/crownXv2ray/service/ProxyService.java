/*
 * Runs a foreground Android service that opens a TCP server socket on a port taken from the start
 * intent and hands each accepted connection to its own ConnectionHandler thread. onStartCommand
 * reads the port, posts an ongoing notification that opens the wifiTethering activity, then starts
 * the server from a separate thread. startServer interrupts any earlier ServerThread first, so a
 * repeated start replaces the listener. The static isRunning flag is set before the accept loop
 * starts and cleared on destroy or when the current server thread fails with an I/O error.
 */
package app.pridevex.vpncore.crownXv2ray.service;

import androidx.core.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import app.pridevex.vpncore.crownXv2ray.R;
import app.pridevex.vpncore.crownXv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ConnectionHandler;
import unnamed.StringDecoder;

public class ProxyService extends Service {
    public final String tag= StringDecoder.decode("", "");

    /**
     * Set before the socket is bound, so true means a start was requested, not that the port is
     * already open.
     */
    public static boolean isRunning = false;

    public ServerThread serverThread;
    public int port;

    public class ServerThread extends Thread {
        public final int port;
        /**
         * Volatile because run() writes it on the server thread while interrupt() reads it from
         * whichever thread calls stopServer.
         */
        public volatile ServerSocket welcomeSocket;

        public ServerThread(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            // try-with-resources closes the socket when accept throws, including the IOException
            // raised when interrupt() closes it from another thread.
            try (ServerSocket welcomeSocket = new ServerSocket(port)) {
                this.welcomeSocket = welcomeSocket;
                while (!Thread.interrupted()) {
                    Socket connectionSocket = welcomeSocket.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    ConnectionHandler connection = new ConnectionHandler(connectionSocket);
                    connection.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The identity check keeps a replaced thread that dies after startServer made a
                // new one from clearing the flag the new one set.
                if (serverThread == this) ProxyService.isRunning = false;
            }
        }

        // accept() does not wake up on an interrupt: closing the socket ends it.
        @Override
        public void interrupt() {
            super.interrupt();
            try {
                if (welcomeSocket != null) welcomeSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public final void startServer() {
        // Closing the old socket before the new thread binds lets a repeated start reuse the same
        // port.
        stopServer();
        serverThread = new ServerThread(port);
        serverThread.setDaemon(true);
        ProxyService.isRunning = true;
        serverThread.start();
    }

    public final void stopServer() {
        if (serverThread != null) serverThread.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The socket is closed on a new thread so the main thread does not wait for it; isRunning
        // is cleared at once.
        new Thread(this::stopServer).start();
        ProxyService.isRunning = false;

        super.onDestroy();

        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, or a missing extra falls back to
        // port 8080.
        port = intent == null ? 8080 : intent.getIntExtra(StringDecoder.decode("", ""), 8080);

        Intent wifiTethering = new Intent(this, wifiTethering.class);
        // From Android 12 (S) a PendingIntent must state its mutability, so IMMUTABLE is passed
        // there and no flag below it.
        final int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE
                : 0;
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, wifiTethering, flag);

        // Channels exist only from Android 8 (O); the channel id is the package name, the same id
        // the builder uses below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(getPackageName(), StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));

            manager.createNotificationChannel(chan);
        }

        Notification notification = new NotificationCompat.Builder(this, getPackageName())
                .setOngoing(true).setSmallIcon(R.drawable.notification_icon).setContentTitle(StringDecoder.decode("", "")).setContentText(StringDecoder.decode("", "")).setContentIntent(pendingIntent).build();

        startForeground(1, notification);
        new Thread(this::startServer).start();

        return super.onStartCommand(intent, flags, startId);
    }
}
