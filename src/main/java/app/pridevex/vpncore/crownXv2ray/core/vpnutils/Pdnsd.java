/*
 * Writes a pdnsd config file into the cache directory and starts the binary with -c pointing at
 * it.
 */
package app.pridevex.vpncore.crownXv2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Runs the pdnsd binary: a DNS proxy on the tunnel's address that asks the given servers. */
public class Pdnsd extends NativeProcess {
    public static final String BINARY = "libpdnsd.so";

    public Pdnsd(Context context, String[] servers, int serverPort, String listenIp, int listenPort) {
        // writeConfig is static so it can run inside the super call, before the object exists; if
        // it throws, construction fails.
        super(context, BINARY, "-c", writeConfig(context, servers, serverPort, listenIp, listenPort));
    }

    public static String writeConfig(Context context, String[] servers, int serverPort, String listenIp, int listenPort) {
        // Same file every time, so each new Pdnsd overwrites the previous config.
        File conf = new File(context.getCacheDir(), "pdnsd.conf");
        StringBuilder sb = new StringBuilder();
        // Global block: no permanent cache, listens on listenIp at listenPort, and queries
        // upstream over TCP only.
        sb.append("global {\n  perm_cache = 0;\n  server_ip = ").append(listenIp)
                .append(";\n  server_port = ").append(listenPort).append(";\n  query_method = tcp_only;\n}\n");
        // One server block per entry, all on serverPort; an empty array leaves only the global
        // block.
        for (String server : servers) {
            sb.append("server {\n  label = \"").append(server).append("\";\n  ip = ").append(server)
                    .append(";\n  port = ").append(serverPort).append(";\n  uptest = none;\n}\n");
        }
        try (FileWriter writer = new FileWriter(conf)) {
            writer.write(sb.toString());
        } catch (IOException e) {
            // An I/O failure becomes unchecked, so the constructor throws instead of starting
            // pdnsd without a config.
            throw new IllegalStateException(e);
        }
        return conf.getAbsolutePath();
    }
}
