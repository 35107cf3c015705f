/*
 * Runs one DNS A-record lookup off the main thread and hands a single text result to the listener
 * on the main thread. doInBackground splits an optional port from the server, resolves the server,
 * and calls query. query builds the request packet by hand, sends it over UDP, and walks the
 * reply's header, question and answer sections. Every failure, from a bad port to a timeout or a
 * mismatched reply, becomes a message string rather than an exception.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Looks a name up through a given DNS server: params are {server, name}, where the server may
 * carry a port as host:port. The listener gets the name's IPv4 addresses, or why there are none.
 */
public class DnsTask extends AsyncTask<String, Void, String> {
    public static final int TIMEOUT_MILLIS = 5000;
    public final DnsResultListener listener;

    public DnsTask(DnsResultListener listener) {
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... params) {
        try {
            String server = params[0].trim();
            int port = 53;
            int colon = server.lastIndexOf(':');
            if (colon > 0 && server.indexOf(':') == colon) {
                port = Integer.parseInt(server.substring(colon + 1));
                server = server.substring(0, colon);
            }
            List<String> addresses = query(InetAddress.getByName(server), port, params[1].trim());
            // Several addresses are joined one per line.
            return addresses.isEmpty() ? "No address for " + params[1] : String.join("\n", addresses);
        } catch (Exception e) {
            return "Lookup failed: " + e.getMessage();
        }
    }

    @Override
    public void onPostExecute(String result) {
        listener.onResult(result);
    }

    /** Sends one A query over UDP and reads the A records of the answer. */
    public static List<String> query(InetAddress server, int port, String name) throws Exception {
        // The server echoes this 16-bit id, and it is checked below to tie the reply to this
        // query.
        int id = new Random().nextInt(0x10000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header holds the id, flags 0x0100 (recursion desired), one question, and zero
        // answer, authority and additional counts.
        out.write(new byte[]{(byte) (id >> 8), (byte) id, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0});
        // Each dot-separated label is written as a length byte followed by its ASCII bytes. For
        // example, "a.bc" becomes 1 'a' 2 'b' 'c'.
        for (String label : name.split("\\.")) {
            byte[] bytes = label.getBytes(StandardCharsets.US_ASCII);
            out.write(bytes.length);
            out.write(bytes);
        }
        // A zero byte ends the name, followed by type 1 (A) and class 1 (IN).
        out.write(new byte[]{0, 0, 1, 0, 1});
        byte[] request = out.toByteArray();
        // 512 bytes is the classic UDP DNS limit; a longer datagram is truncated to this size.
        byte[] buffer = new byte[512];
        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
        try (DatagramSocket socket = new DatagramSocket()) {
            // After 5 s without a reply, receive throws, and the lookup is reported as failed.
            socket.setSoTimeout(TIMEOUT_MILLIS);
            socket.send(new DatagramPacket(request, request.length, server, port));
            socket.receive(reply);
        }
        // Wrapping only the received length makes a short or malformed reply throw
        // BufferUnderflowException, which doInBackground reports as a failed lookup.
        ByteBuffer in = ByteBuffer.wrap(buffer, 0, reply.getLength());
        if ((in.getShort() & 0xFFFF) != id) {
            throw new IllegalStateException("answer to another query");
        }
        // The low four bits of the flags word are the response code. Any nonzero code, such as 3
        // for a name that does not exist, is reported as an error.
        int rcode = in.getShort() & 0x0F;
        if (rcode != 0) {
            throw new IllegalStateException("server answered code " + rcode);
        }
        int questions = in.getShort() & 0xFFFF;
        int answers = in.getShort() & 0xFFFF;
        // Skips the authority and additional counts, two shorts read as one int.
        in.getInt();
        for (int i = 0; i < questions; i++) {
            skipName(in);
            // Skips each question's type and class.
            in.getInt();
        }
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < answers; i++) {
            skipName(in);
            int type = in.getShort() & 0xFFFF;
            // Skips the record's class here and its TTL on the next line.
            in.getShort();
            in.getInt();
            // The record's own data length decides how far to read, so records of any type are
            // stepped over correctly.
            byte[] data = new byte[in.getShort() & 0xFFFF];
            in.get(data);
            // Only type-1 records with four bytes of data become addresses; CNAME and other
            // records are passed over.
            if (type == 1 && data.length == 4) {
                addresses.add(InetAddress.getByAddress(data).getHostAddress());
            }
        }
        return addresses;
    }

    private static void skipName(ByteBuffer in) {
        while (true) {
            int length = in.get() & 0xFF;
            if (length == 0) {
                return;
            }
            // A byte with both top bits set starts a two-byte compression pointer, which always
            // ends the name, so only its second byte remains to skip.
            if ((length & 0xC0) == 0xC0) {
                in.get();
                return;
            }
            in.position(in.position() + length);
        }
    }
}
