package unnamed;

import static org.junit.Assert.assertTrue;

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
    @Test
    public void forwardsAPlainRequestAndReturnsTheAnswer() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (ServerSocket origin = new ServerSocket(0, 1, loopback); ServerSocket proxy = new ServerSocket(0, 1, loopback)) {
            Thread server = new Thread(() -> {
                try (Socket s = origin.accept()) {
                    ConnectionHandler.readHead(s.getInputStream());
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                }
            });
            server.start();
            try (Socket client = new Socket(loopback, proxy.getLocalPort())) {
                new ConnectionHandler(proxy.accept()).start();
                OutputStream out = client.getOutputStream();
                out.write(("GET http://127.0.0.1:" + origin.getLocalPort() + "/x HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                client.setSoTimeout(5000);
                InputStream in = client.getInputStream();
                String answer = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("hello"));
            }
        }
    }
}
