/*
 * Robolectric tests of Wi-Fi tethering. One starts ProxyService on a free port and sends a plain
 * HTTP request through it to a one-shot origin server on loopback. It checks that the answer
 * arrives and that the port is released after destroy. The other checks that a non-numeric port
 * starts no service and that stop stops the service. Real sockets are used, so waits are bounded
 * retries with short sleeps.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.pridevex.vpncore.crownXv2ray.service.ProxyService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.ConnectionHandler;

@RunWith(RobolectricTestRunner.class)
public class WifiTetheringTest {
    @Test
    public void theProxyServiceForwardsARequestToTheOrigin() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        int port;
        // Binding port 0 asks the system for a free port; closing the probe leaves that port for
        // the proxy.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ServiceController<ProxyService> controller = Robolectric.buildService(ProxyService.class).create();
        ProxyService service = controller.get();
        // The port is set before startServer, which is expected to bind it and serve in the
        // background.
        service.port = port;
        service.startServer();
        // With a backlog of 1 on loopback, the origin serves a single connection, the one the
        // proxy opens.
        try (ServerSocket origin = new ServerSocket(0, 1, loopback)) {
            Thread server = new Thread(() -> {
                try (Socket s = origin.accept()) {
                    // The origin reads the forwarded head with the proxy's own readHead, then
                    // answers. Closing the socket ends the reply, so the client's readAllBytes
                    // returns.
                    ConnectionHandler.readHead(s.getInputStream());
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                }
            });
            server.start();
            Socket client = null;
            // Up to 50 tries 100 ms apart, about 5 s, give the proxy time to start listening.
            for (int i = 0; client == null && i < 50; i++) {
                try {
                    client = new Socket(loopback, port);
                } catch (java.net.ConnectException notYet) {
                    Thread.sleep(100);
                }
            }
            try (Socket c = client) {
                OutputStream out = c.getOutputStream();
                // The request line carries an absolute URL, as clients send to a proxy.
                // ConnectionHandler rewrites it to the path /x before forwarding.
                out.write(("GET http://127.0.0.1:" + origin.getLocalPort() + "/x HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // The 5 s read timeout stops a stalled proxy from hanging the test.
                c.setSoTimeout(5000);
                InputStream in = c.getInputStream();
                String answer = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("hello"));
            }
        }
        assertTrue(ProxyService.isRunning);

        controller.destroy();
        // Rebinding the same port is retried like the connect loop, since the listening socket may
        // close shortly after destroy returns.
        boolean freed = false;
        for (int i = 0; !freed && i < 50; i++) {
            try (ServerSocket again = new ServerSocket(port)) {
                freed = true;
            } catch (java.net.BindException stillBound) {
                Thread.sleep(100);
            }
        }
        assertTrue(freed);
    }

    @Test
    public void aWrongPortIsRefusedAndStopStopsTheService() {
        // isRunning is static, so it is reset in case the other test left it set.
        ProxyService.isRunning = false;
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        screen.portInput.setText("80a");
        screen.startButton.performClick();
        // A port such as "80a" must be refused before any service starts, and the screen must stay
        // in its stopped state.
        assertNull(shadowOf(screen).getNextStartedService());
        assertEquals("", screen.addressText.getText().toString());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());

        // Stop is expected to stop ProxyService even with nothing started, and to re-enable the
        // port field.
        screen.stopButton.performClick();
        assertEquals(ProxyService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.portInput.isEnabled());
    }
}
