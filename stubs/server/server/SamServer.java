/*
 * Stand-in for the statistics server that com.garridex.sam.device talks to: a TCP listener on
 * 127.0.0.1. Each connection carries one fixed-width message as RequestInfo.buildMessage writes it
 * (three digits of total length, then the fields) and gets one reply built from it, in the layout
 * that processResponse in AuthKeyRequest and ServerRequestTask reads, then the connection
 * closes:
 *   0-3      the reply's length (158)
 *   3-146    the request's fields up to its operator code, echoed: the result code at 62-64 is the
 *            service code of the request it answers
 *   146-152  the auth key: six digits from the device id and app code (5-51)
 *   152-158  the value read beside the key: six digits from the whole request
 * A message whose length is not three digits, or that is shorter than those 146 characters, gets no
 * reply.
 */
package server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SamServer implements Runnable {
    static final int HEADER = 146;

    private final ServerSocket listener;
    private final List<String> received = new CopyOnWriteArrayList<>();

    private SamServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Listens on 127.0.0.1 at the port (0 picks a free one) on a daemon thread. */
    public static SamServer start(int port) throws IOException {
        SamServer server = new SamServer(port);
        Thread thread = new Thread(server, "SamServer");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** The messages read so far, in order. */
    public List<String> received() {
        return received;
    }

    public void stop() throws IOException {
        listener.close();
    }

    @Override
    public void run() {
        while (!listener.isClosed()) {
            try (Socket socket = listener.accept()) {
                socket.setSoTimeout(5000);
                String request = read(new InputStreamReader(socket.getInputStream()));
                if (request != null) {
                    received.add(request);
                }
                if (request != null && request.length() >= HEADER) {
                    Writer out = new OutputStreamWriter(socket.getOutputStream());
                    out.write(reply(request));
                    out.flush();
                }
            } catch (IOException e) {
                // a closed listener ends the loop; a broken connection is dropped
            }
        }
    }

    private static String read(Reader in) throws IOException {
        char[] prefix = new char[3];
        if (!fill(in, prefix) || !new String(prefix).matches("[0-9]{3}")) {
            return null;
        }
        char[] rest = new char[Math.max(0, Integer.parseInt(new String(prefix)) - 3)];
        return fill(in, rest) ? new String(prefix) + new String(rest) : null;
    }

    private static boolean fill(Reader in, char[] buf) throws IOException {
        for (int off = 0; off < buf.length; ) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                return false;
            }
            off += n;
        }
        return true;
    }

    static String reply(String request) {
        return "158" + request.substring(3, HEADER) + digits(request.substring(5, 51)) + digits(request);
    }

    private static String digits(String text) {
        return String.format("%06d", Math.floorMod(text.hashCode(), 1000000));
    }
}
