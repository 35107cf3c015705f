package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * The tethering proxy's worker for one accepted connection: reads the client's HTTP request,
 * opens the target it names, answers CONNECT with a tunnel and hands plain requests on, then
 * copies bytes both ways until either side closes.
 */
public class ConnectionHandler extends Thread {
    public final Socket client;

    public ConnectionHandler(Socket client) {
        this.client = client;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            byte[] head = readHead(in);
            String headText = new String(head, StandardCharsets.ISO_8859_1);
            String[] requestLine = headText.substring(0, headText.indexOf("\r\n")).split(" ");
            boolean connect = requestLine[0].equalsIgnoreCase("CONNECT");
            String host;
            int port;
            byte[] forward = head;
            if (connect) {
                int colon = requestLine[1].lastIndexOf(':');
                host = requestLine[1].substring(0, colon);
                port = Integer.parseInt(requestLine[1].substring(colon + 1));
            } else {
                URI uri = URI.create(requestLine[1]);
                host = uri.getHost();
                port = uri.getPort() < 0 ? 80 : uri.getPort();
                String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                if (uri.getRawQuery() != null) {
                    path += "?" + uri.getRawQuery();
                }
                // Origin servers expect the path alone on the request line.
                forward = (requestLine[0] + " " + path + " " + requestLine[2]
                        + headText.substring(headText.indexOf("\r\n"))).getBytes(StandardCharsets.ISO_8859_1);
            }
            try (Socket to = new Socket(host, port)) {
                if (connect) {
                    from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    from.getOutputStream().flush();
                } else {
                    to.getOutputStream().write(forward);
                    to.getOutputStream().flush();
                }
                Thread upstream = new Thread(() -> copy(in, to));
                upstream.setDaemon(true);
                upstream.start();
                copy(to.getInputStream(), from);
            }
        } catch (Exception e) {
            Logger.log("Proxy connection ended: " + e.getMessage());
        }
    }

    /** Reads up to and including the blank line that ends the request's head. */
    public static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = (b == '\r' || b == '\n') && (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        if (matched < 4) {
            throw new IOException("connection closed before the request's head ended");
        }
        return head.toByteArray();
    }

    /** Copies until the source ends, then closes the sending side of the target. */
    public static void copy(InputStream source, Socket target) {
        try {
            OutputStream out = target.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            target.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
