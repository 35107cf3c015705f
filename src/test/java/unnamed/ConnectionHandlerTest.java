/*
 * Tests ConnectionHandler as a loopback HTTP proxy. A CONNECT request must get a 200 line and then
 * relay bytes both ways, and a request to a port with no listener must close the client without
 * any reply. The helper ask wires one client socket to one handler per call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHandlerTest {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * Connects first, then accepts; the backlog of 1 holds the pending connection so accept
     * returns it. The client half-closes its output so the handler sees end of stream.
     * readAllBytes then returns everything written until the handler closes, within a five-second
     * read timeout. ISO-8859-1 maps each byte to one character both ways.
     */
    static String ask(ServerSocket proxy, String request, String payload) throws Exception {
        try (Socket client = new Socket(LOOPBACK, proxy.getLocalPort())) {
            new ConnectionHandler(proxy.accept()).start();
            OutputStream out = client.getOutputStream();
            out.write((request + payload).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            client.shutdownOutput();
            client.setSoTimeout(5000);
            InputStream in = client.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void connectOpensATunnelThatCarriesBytesBothWays() throws Exception {
        try (ServerSocket echo = new ServerSocket(0, 1, LOOPBACK); ServerSocket proxy = new ServerSocket(0, 1, LOOPBACK)) {
            new Thread(() -> {
                try (Socket s = echo.accept()) {
                    // copy writes whatever the echo socket reads back to that same socket, so ping
                    // returns after the proxy's status line.
                    ConnectionHandler.copy(s.getInputStream(), s);
                } catch (Exception ignored) {
                }
            }).start();
            String answer = ask(proxy, "CONNECT 127.0.0.1:" + echo.getLocalPort() + " HTTP/1.1\r\n\r\n", "ping");
            assertEquals("HTTP/1.1 200 Connection established\r\n\r\nping", answer);
        }
    }

    @Test
    public void anUnreachableTargetClosesTheClientWithoutAnswer() throws Exception {
        int closedPort;
        // Binding and then closing a probe socket yields a port that has no listener for the
        // request that follows.
        try (ServerSocket probe = new ServerSocket(0, 1, LOOPBACK)) {
            closedPort = probe.getLocalPort();
        }
        try (ServerSocket proxy = new ServerSocket(0, 1, LOOPBACK)) {
            assertEquals("", ask(proxy, "GET http://127.0.0.1:" + closedPort + "/ HTTP/1.1\r\n\r\n", ""));
        }
    }
}
