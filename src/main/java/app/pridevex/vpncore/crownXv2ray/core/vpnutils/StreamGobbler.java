/*
 * Drains an InputStream on its own daemon thread, passing each line to an OnLineListener;
 * NativeProcess uses it to log a binary's output.
 */
package app.pridevex.vpncore.crownXv2ray.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a process's stream line by line and hands each line to its listener. */
public class StreamGobbler extends Thread {
    public interface OnLineListener {
        void onLine(String line);
    }

    public final InputStream stream;
    public final OnLineListener listener;

    public StreamGobbler(InputStream stream, OnLineListener listener) {
        this.stream = stream;
        this.listener = listener;
        setDaemon(true);
    }

    @Override
    public void run() {
        // A read error ends the loop quietly; try-with-resources closes the reader and the stream
        // either way.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            // readLine blocks until a whole line arrives and returns null at end of stream, which
            // ends the thread.
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
        }
    }
}
