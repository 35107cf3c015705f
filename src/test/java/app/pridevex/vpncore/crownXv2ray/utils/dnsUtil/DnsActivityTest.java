/*
 * Drives dnsActivity through its input field, location spinner and submit button against a local
 * UDP responder that answers a single query. The result arrives asynchronously, so the tests poll
 * statusView while idling the main looper. An empty server field must leave the status blank.
 */
package app.pridevex.vpncore.crownXv2ray.utils.dnsUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import app.pridevex.vpncore.crownXv2ray.R;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DnsActivityTest {
    /** Answers one A query with 192.0.2.7. */
    static void answerOnce(DatagramSocket socket) {
        try {
            byte[] buffer = new byte[512];
            DatagramPacket query = new DatagramPacket(buffer, buffer.length);
            socket.receive(query);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(buffer, 0, 2);
            out.write(new byte[]{(byte) 0x81, (byte) 0x80, 0, 1, 0, 1, 0, 0, 0, 0});
            // query.getLength() bounds the copy, so only received bytes are echoed and not the
            // rest of the 512-byte buffer.
            out.write(buffer, 12, query.getLength() - 12);
            out.write(new byte[]{(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, (byte) 192, 0, 2, 7});
            socket.send(new DatagramPacket(out.toByteArray(), out.size(), query.getSocketAddress()));
        } catch (Exception ignored) {
        }
    }

    @Test
    public void aQueryThroughTheGivenServerShowsItsAnswer() throws Exception {
        dnsActivity screen = Robolectric.setupActivity(dnsActivity.class);
        // Port 0 binds any free loopback port. The responder thread starts before the click so
        // that it is already waiting when the query is sent.
        try (DatagramSocket responder = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> answerOnce(responder)).start();
            ((EditText) screen.findViewById(R.id.dnsInput)).setText("127.0.0.1:" + responder.getLocalPort());
            ((Spinner) screen.findViewById(R.id.locationSpinner)).setSelection(1);
            screen.findViewById(R.id.submitButton).performClick();
            // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each
            // round so that results posted to it reach statusView.
            for (int i = 0; i < 100 && screen.statusView.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("192.0.2.7", screen.statusView.getText().toString());
    }

    @Test
    public void anEmptyServerIsRefused() throws Exception {
        dnsActivity screen = Robolectric.setupActivity(dnsActivity.class);
        ((Spinner) screen.findViewById(R.id.locationSpinner)).setSelection(1);
        screen.findViewById(R.id.submitButton).performClick();
        // A fixed wait followed by an idle. An empty field is expected to post nothing, so
        // statusView stays empty.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", screen.statusView.getText().toString());
    }
}
