// Stand-in replacement for the vendor USB-serial library's manager class. It is not the real library:
// it lists "USB devices" taken from the system property d2xx.devices and opens each one as a
// plain TCP connection, so the app's USB link can be exercised against a local test server.
// Only the members the app calls are present.
//
// Property format: entries separated by ';', each "description@host:port",
// e.g. -Dd2xx.devices=AIR-II-STANDIN@127.0.0.1:40001. The id of an entry is its position.
package com.ftdi.j2xx;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class D2xxManager {
    public static final String DEVICES_PROPERTY = "d2xx.devices";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    public static final byte FT_BITMODE_RESET = 0;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;

    private static D2xxManager instance;

    private List<Entry> devices = new ArrayList<>();

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    /** Re-reads the device list from the property and returns how many devices it holds. */
    public synchronized int createDeviceInfoList(Context ctx) {
        devices = parse(System.getProperty(DEVICES_PROPERTY, ""));
        return devices.size();
    }

    /** Fills list[0..n) from the last createDeviceInfoList, n = min(numDevs, list size, devices). */
    public synchronized int getDeviceInfoList(int numDevs, FtDeviceInfoListNode[] list) {
        int n = Math.min(Math.min(numDevs, list.length), devices.size());
        for (int i = 0; i < n; i++) {
            FtDeviceInfoListNode node = new FtDeviceInfoListNode();
            node.description = devices.get(i).description;
            node.id = i;
            list[i] = node;
        }
        return n;
    }

    /** Connects to the entry at index; null when there is no such entry or the connection fails. */
    public FT_Device openByIndex(Context ctx, int index, DriverParameters params) {
        // This re-reads the property instead of using the list from createDeviceInfoList, so the
        // index refers to the property's current entries. The real library opens from the device
        // list it built when enumerating.
        List<Entry> current = parse(System.getProperty(DEVICES_PROPERTY, ""));
        if (index < 0 || index >= current.size()) {
            return null;
        }
        Entry e = current.get(index);
        Socket socket = new Socket();
        try {
            if (params != null && params.maxBufferSize > 0) {
                socket.setReceiveBufferSize(params.maxBufferSize); // driver buffer -> socket buffer
            }
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(e.host, e.port), CONNECT_TIMEOUT_MS);
            return new FT_Device(socket);
        } catch (IOException ex) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    private static List<Entry> parse(String spec) {
        List<Entry> result = new ArrayList<>();
        for (String item : spec.split(";")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            int at = item.lastIndexOf('@');
            int colon = item.lastIndexOf(':');
            if (at <= 0 || colon < at + 2 || colon == item.length() - 1) {
                throw new IllegalArgumentException(DEVICES_PROPERTY + ": expected description@host:port, got \"" + item + "\"");
            }
            result.add(new Entry(item.substring(0, at), item.substring(at + 1, colon),
                    Integer.parseInt(item.substring(colon + 1))));
        }
        return result;
    }

    private static final class Entry {
        final String description;
        final String host;
        final int port;

        Entry(String description, String host, int port) {
            this.description = description;
            this.host = host;
            this.port = port;
        }
    }

    public static class DriverParameters {
        int maxBufferSize;

        public DriverParameters() {
        }

        public boolean setMaxBufferSize(int size) {
            maxBufferSize = size;
            return true;
        }
    }

    public static class FtDeviceInfoListNode {
        public String description;
        public int id;
    }
}
