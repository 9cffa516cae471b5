// Stand-in for the vibration sensor, for tests and manual runs. It is not the real device: a small
// loopback server that speaks the wire protocol the app expects.
//
// Two listening ports on 127.0.0.1:
//  - WiFi/TCP port: sends the 7-byte welcome "*Hello*" on accept, then serves commands.
//  - USB port (reached through the USB-library stand-in): no welcome; also answers the init
//    handshake: "113342690\r" -> '1', "get mac\r" -> 47 bytes, "~" -> 2 bytes.
// Commands are "<code><field>,...,<check>\r"; the check digit is verified and every command is
// recorded. An acquisition request (code 00, pair 00000000,00000003) is answered with a sine of
// the configured frequency and amplitude at the requested rate, sample k =
// round(amp * sin(2 pi f k / rate)), then status words W0 = 700 (2.88 V), W1 = 1 (firmware 1),
// W2 = gain used, all int16 little-endian, in 1458-byte packets. Other commands get no reply.
package standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SensorStandIn implements AutoCloseable {
    static final int PACKET_LENGTH = 1458;
    static final int HEADER_LENGTH = 4;
    static final int MAX_PAYLOAD = PACKET_LENGTH - HEADER_LENGTH; // 1454
    static final int BATTERY_WORD = 700;   // 2.88 V
    static final int FIRMWARE_WORD = 1;    // firmware 1, not charging
    static final int MAX_LINE = 4096;

    private final int requestedWifiPort;
    private final int requestedUsbPort;
    private volatile double frequencyHz;
    private volatile int amplitude;

    private ServerSocket wifiServer;
    private ServerSocket usbServer;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final List<String> received = new ArrayList<>();  // guarded by itself
    private final List<String> rejected = new ArrayList<>();  // guarded by received

    /** Ports 0 mean ephemeral; signal 100 Hz, amplitude 8192 counts. */
    public SensorStandIn(int wifiPort, int usbPort) {
        this(wifiPort, usbPort, 100.0, 8192);
    }

    public SensorStandIn(int wifiPort, int usbPort, double frequencyHz, int amplitude) {
        this.requestedWifiPort = wifiPort;
        this.requestedUsbPort = usbPort;
        this.frequencyHz = frequencyHz;
        this.amplitude = amplitude;
    }

    public void setFrequency(double hz) {
        frequencyHz = hz;
    }

    public void setAmplitude(int counts) {
        amplitude = counts;
    }

    /** Binds both ports on 127.0.0.1 and starts accepting. */
    public synchronized SensorStandIn start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        wifiServer = new ServerSocket(requestedWifiPort, 50, loopback);
        usbServer = new ServerSocket(requestedUsbPort, 50, loopback);
        daemon("standin-accept-wifi", () -> acceptLoop(wifiServer, false));
        daemon("standin-accept-usb", () -> acceptLoop(usbServer, true));
        return this;
    }

    public int getWifiPort() {
        return wifiServer.getLocalPort();
    }

    public int getUsbPort() {
        return usbServer.getLocalPort();
    }

    /** All commands received so far, in order, without the trailing '\r' (handshake ones included). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The framed commands whose check digit was wrong (also present in received()). */
    public List<String> rejected() {
        synchronized (received) {
            return new ArrayList<>(rejected);
        }
    }

    /** Waits until a command starting with prefix has been received; returns the first one, or null on timeout. */
    public String waitFor(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (String c : received) {
                    if (c.startsWith(prefix)) {
                        return c;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    @Override
    public synchronized void close() {
        closeQuietly(wifiServer);
        closeQuietly(usbServer);
        for (Socket s : connections) {
            closeQuietly(s);
        }
        connections.clear();
    }

    // ---- connections ----

    private void acceptLoop(ServerSocket server, boolean usb) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                connections.add(s);
                daemon("standin-" + (usb ? "usb" : "wifi") + "-" + s.getPort(), () -> serve(s, usb));
            } catch (IOException e) {
                // server closed, or a failed accept: the loop condition decides
            }
        }
    }

    private void serve(Socket s, boolean usb) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            if (!usb) {
                send(out, "*Hello*".getBytes(StandardCharsets.US_ASCII));
            }
            StringBuilder line = new StringBuilder();
            int b;
            while ((b = in.read()) != -1) {
                if (usb && b == '~' && line.length() == 0) {
                    record("~", null);
                    send(out, "OK".getBytes(StandardCharsets.US_ASCII)); // 2 bytes, content unused
                } else if (b == '\r') {
                    handle(line.toString(), usb, out);
                    line.setLength(0);
                } else if (line.length() < MAX_LINE) {
                    line.append((char) b);
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            connections.remove(s);
        }
    }

    private void handle(String cmd, boolean usb, OutputStream out) throws IOException {
        if (usb && cmd.equals("113342690")) {
            record(cmd, null);
            send(out, new byte[] {'1'});
            return;
        }
        if (usb && cmd.equals("get mac")) {
            record(cmd, null);
            send(out, padded("02:53:54:41:4E:44", 47));
            return;
        }
        boolean ok = cmd.length() >= 2 && checkDigit(cmd.substring(0, cmd.length() - 1)) == cmd.charAt(cmd.length() - 1);
        record(cmd, ok);
        if (!ok) {
            return;
        }
        Map<Integer, Long> pairs = pairs(cmd);
        if (pairs != null && Long.valueOf(3).equals(pairs.get(0))) {
            acquire(pairs, out);
        }
    }

    /** ok = null for the unframed USB handshake strings, which carry no check digit. */
    private void record(String cmd, Boolean ok) {
        System.out.println("standin: received " + cmd + (ok == null ? " (handshake)" : ok ? " check OK" : " check BAD"));
        synchronized (received) {
            received.add(cmd);
            if (Boolean.FALSE.equals(ok)) {
                rejected.add(cmd);
            }
            received.notifyAll();
        }
    }

    // ---- protocol ----

    /** Sum of the char codes, low 4 bits, as one upper-case hex digit. */
    static char checkDigit(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            sum += s.charAt(i);
        }
        return Character.toUpperCase(Character.forDigit(sum & 0xF, 16));
    }

    /** ID -> value for a code-00 command, or null when the command is not code 00 or is malformed. */
    static Map<Integer, Long> pairs(String cmd) {
        if (!cmd.startsWith("00")) {
            return null;
        }
        String body = cmd.substring(2, cmd.length() - 1); // fields, each followed by ','
        if (body.isEmpty() || !body.endsWith(",")) {
            return null;
        }
        String[] f = body.substring(0, body.length() - 1).split(",", -1);
        if (f.length % 2 != 0) {
            return null;
        }
        Map<Integer, Long> map = new HashMap<>();
        try {
            for (int i = 0; i < f.length; i += 2) {
                map.put((int) Long.parseLong(f[i], 16), Long.parseLong(f[i + 1], 16));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return map;
    }

    private void acquire(Map<Integer, Long> p, OutputStream out) throws IOException {
        Long rate = p.get(1);
        Long count = p.get(2);
        if (rate == null || count == null || rate <= 0 || count < 0) {
            System.out.println("standin: acquisition request without a usable rate/count, ignored");
            return;
        }
        boolean autorange = p.getOrDefault(0x1B, 0L) != 0;
        int gain = autorange ? 0 : (int) Math.max(0, Math.min(7, p.getOrDefault(4, 0L)));
        byte[] reply = packets(payload(rate, count.intValue(), gain));
        send(out, reply);
        System.out.println("standin: sent " + count + " samples at " + rate + " Hz, " + frequencyHz + " Hz sine, amplitude "
                + amplitude + ", gain " + gain + ", " + reply.length / PACKET_LENGTH + " packets");
    }

    /** count samples then W0, W1, W2, int16 little-endian. */
    byte[] payload(double rate, int count, int gain) {
        double f = frequencyHz;
        int amp = amplitude;
        byte[] b = new byte[(count + 3) * 2];
        for (int k = 0; k < count; k++) {
            long v = Math.round(amp * Math.sin(2 * Math.PI * f * k / rate));
            putWord(b, k, (int) Math.max(-32768, Math.min(32767, v)));
        }
        putWord(b, count, BATTERY_WORD);
        putWord(b, count + 1, FIRMWARE_WORD);
        putWord(b, count + 2, gain);
        return b;
    }

    /** Splits the payload into 1458-byte packets: length LE, two zero bytes, payload, zero padding. */
    static byte[] packets(byte[] payload) {
        int n = Math.max(1, (payload.length + MAX_PAYLOAD - 1) / MAX_PAYLOAD);
        byte[] b = new byte[n * PACKET_LENGTH];
        for (int i = 0; i < n; i++) {
            int off = i * MAX_PAYLOAD;
            int len = Math.min(MAX_PAYLOAD, payload.length - off);
            int at = i * PACKET_LENGTH;
            b[at] = (byte) len;
            b[at + 1] = (byte) (len >> 8);
            System.arraycopy(payload, off, b, at + HEADER_LENGTH, len);
        }
        return b;
    }

    private static void putWord(byte[] b, int index, int v) {
        b[2 * index] = (byte) v;
        b[2 * index + 1] = (byte) (v >> 8);
    }

    private static byte[] padded(String text, int length) {
        byte[] b = new byte[length];
        java.util.Arrays.fill(b, (byte) ' ');
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, 0, Math.min(t.length, length - 2));
        b[length - 2] = '\r';
        b[length - 1] = '\n';
        return b;
    }

    private static void send(OutputStream out, byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception ignored) {
        }
    }

    /** Usage: SensorStandIn wifiPort usbPort [freqHz [amplitude]]; runs until killed. */
    public static void main(String[] args) throws Exception {
        int wifi = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int usb = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        double freq = args.length > 2 ? Double.parseDouble(args[2]) : 100.0;
        int amp = args.length > 3 ? Integer.parseInt(args[3]) : 8192;
        SensorStandIn s = new SensorStandIn(wifi, usb, freq, amp).start();
        System.out.println("standin: wifi port " + s.getWifiPort() + " usb port " + s.getUsbPort()
                + " signal " + freq + " Hz amplitude " + amp);
        Thread.currentThread().join();
    }
}
