package app.pridevex.vpncore.crownXv2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.Logger;
import unnamed.ProcessRunner;
import unnamed.StringDecoder;

/**
 * Runs the core through ProcessRunner. Each start logs the message it was given, if any, and
 * (re)starts the core; the service stops itself when the core fails.
 */
public class PrideVexService extends Service {
    public ProcessRunner runner;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra(StringDecoder.decode("", ""));
        if (message != null) {
            Logger.logInfo(message);
        }
        stopRunner();
        runner = new ProcessRunner(this, this::stopSelf);
        runner.start();
        return START_NOT_STICKY;
    }

    public final void stopRunner() {
        if (runner != null) {
            runner.interrupt();
            runner = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRunner();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
