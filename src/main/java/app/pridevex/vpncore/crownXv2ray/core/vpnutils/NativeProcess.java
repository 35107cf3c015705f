/*
 * Builds a command from the binary's path plus its arguments, runs it on this thread and waits
 * until it exits, while a StreamGobbler logs its output. Subclasses supply the binary name and
 * arguments; interrupt kills the process as well as the thread.
 */
package app.pridevex.vpncore.crownXv2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Logger;

/** A thread that runs one of the app's native binaries from nativeLibraryDir and logs its output. */
public abstract class NativeProcess extends Thread {
    public final File binary;
    public final List<String> command = new ArrayList<>();
    public Process process;

    public NativeProcess(Context context, String binaryName, String... args) {
        binary = new File(context.getApplicationInfo().nativeLibraryDir, binaryName);
        command.add(binary.getAbsolutePath());
        command.addAll(Arrays.asList(args));
        // Daemon, so this thread never keeps the VM from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            // stderr is merged into stdout so one StreamGobbler logs both.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            new StreamGobbler(process.getInputStream(), Logger::log).start();
            // Blocks this thread until the process exits; an interrupt or a failure to start lands
            // in the catch and is logged.
            process.waitFor();
        } catch (Exception e) {
            Logger.logError(binary.getName() + ": " + e.getMessage());
        }
    }

    @Override
    public void interrupt() {
        // process stays null until run has started it.
        if (process != null) {
            process.destroy();
        }
        super.interrupt();
    }
}
