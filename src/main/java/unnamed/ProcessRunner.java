/*
 * Thread that launches a native executable from the app's native library directory, with arguments
 * built from stored settings, and watches its output. Two StreamGobbler threads feed each stdout
 * and stderr line to onOutputLine. That method filters lines, logs them through handleLine with
 * stored values masked, and may start a service. run blocks on waitFor and reports failure only
 * when the process ended on its own. interrupt() destroys the process and clears the field first,
 * so a requested stop is not reported.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.crownXv2ray.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.crownXv2ray.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.crownXv2ray.service.PrideVexService;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Runs the native VPN binary process, monitors its output, and invokes a failure callback when it fails.
 */
public class ProcessRunner extends Thread implements StringTable {
    public static final String DEFAULT_TAG = StringDecoder.decode("", "");

    public final VpnPrefs settings;
    public final ExitCallback exitListener;
    public final Context context;

    /**
     * Written by run and cleared by interrupt, possibly from another thread; after waitFor, null
     * marks a requested stop.
     */
    public volatile Process process;
    public File binaryFile;

    public interface ExitCallback {
        void onFailure();
    }

    public ProcessRunner(Context context, ExitCallback exitListener) {
        this.context = context;
        this.settings = VpnPrefs.getInstance(context);
        // The callback is required at construction, so the failure paths call it without null
        // checks.
        this.exitListener = Objects.requireNonNull(exitListener);
    }

    private void handleLine(String line) {
        // Both guards run before any settings are resolved, so a dropped line costs no lookups.
        if (!ActivityHelper.isValid(context)) {
            return;
        }

        if (!Logger.isLoggingEnabled()) {
            return;
        }

        final String primary = settings.getResolvedValue(StringTable.KEY_PRIMARY);
        final String tertiary = settings.getResolvedValue(StringTable.KEY_TERTIARY);
        // Lines containing either value have both replaced by their ValueCodec encoding and are
        // trimmed; other lines are logged untrimmed.
        if (line.contains(primary) || line.contains(tertiary)) {
            // Mask the configured values before the line is logged
            line = line
                .replace(primary, ValueCodec.encode(primary))
                .replace(tertiary, ValueCodec.encode(tertiary))
                .trim();
        }

        if (line.contains(StringDecoder.decode("", ""))) return;

        if (ActivityHelper.isValid(context) && !line.contains(StringDecoder.decode("", ""))) {
            Logger.info(line);
        }
    }

    public final void onOutputLine(String output) {
        final String keyword = StringDecoder.decode("", "");
        // The logging check and the service check below are independent, so a single line may
        // trigger both.
        if (output.contains(keyword) && !output.contains(StringDecoder.decode("", ""))) {
            handleLine(output);
        }

        final String livePrefix = StringDecoder.decode("", "");
        // The service is started only when the secondary setting resolves to empty and logging is
        // enabled.
        if (output.contains(livePrefix)
                && settings.getResolvedValue(StringTable.KEY_SECONDARY).isEmpty()
                && Logger.isLoggingEnabled()) {
            handleLine(StringDecoder.decode("", ""));
            context.startService(new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")));
        }
    }

    @Override
    public void interrupt() {
        try {
            // The field is read once, so the null check and destroy act on the same process.
            final Process prc = this.process;
            if (prc != null) {
                prc.destroy();
                // Clearing the field tells run that the exit seen after waitFor was requested.
                this.process = null;
            }
        } catch (Exception ignored) {}

        // Each cleanup step swallows its own exception, so one failing never skips the other or
        // super.interrupt().
        try {
            final File wrk = this.binaryFile;
            if (wrk != null) {
                VpnUtils.killProcess(wrk);
                this.binaryFile = null;
            }
        } catch (Exception ignored) {}

        super.interrupt();
    }

    @Override
    public final void run() {
        try {
            final String dir = context.getApplicationInfo().nativeLibraryDir;
            binaryFile = new File(dir, StringDecoder.decode("", ""));
            String binaryPath = binaryFile.getCanonicalPath();
            String args = StringDecoder.decode("", "")
                    + settings.getResolvedValue(StringTable.KEY_PRIMARY)
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
                    + settings.getResolvedValue(StringTable.KEY_SECONDARY)
                    + " "
                    + settings.getResolvedValue(StringTable.KEY_TERTIARY)
                    + " "
                    + StringDecoder.decode("", "");

            // exec(String) splits the command on whitespace, so a setting value containing a space
            // becomes several arguments.
            process = Runtime.getRuntime().exec(binaryPath + args);

            // Both streams are drained on their own threads so the process never stalls on a full
            // pipe; onOutputLine may run on both at once.
            final StreamGobbler.OnLineListener gobblerCallback = this::onOutputLine;
            final Thread stdOut = new StreamGobbler(process.getInputStream(), gobblerCallback);
            final Thread stdErr = new StreamGobbler(process.getErrorStream(), gobblerCallback);
            stdOut.start();
            stdErr.start();

            int exitCode = process.waitFor();
            // interrupt() clears process: only a binary that ended by itself is a failure
            if (process != null) {
                handleLine(StringDecoder.decode("", "") + exitCode);
                exitListener.onFailure();
            }
        } catch (InterruptedException e) {
            // An interrupted wait only cleans up and does not invoke the failure callback.
            interrupt();
        } catch (IOException e) {
            // An I/O failure, such as exec failing, cleans up, logs and reports failure; any other
            // exception is only logged.
            interrupt();
            handleLine(StringDecoder.decode("", "") + e.getMessage());
            exitListener.onFailure();
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + e.getMessage());
        }
    }
}
