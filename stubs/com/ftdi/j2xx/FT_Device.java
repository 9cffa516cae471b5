// Stand-in replacement for the vendor USB-serial library's device handle. It is not the real library: the
// "USB device" is a TCP socket opened by D2xxManager.openByIndex, and bytes are moved over it.
// Line settings (bit mode, baud rate, framing, flow control) have no meaning on a socket; they
// are accepted and change nothing. Only the members the app calls are present.
package com.ftdi.j2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class FT_Device {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    FT_Device(Socket socket) throws IOException {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    public boolean isOpen() {
        return !socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean setBitMode(byte mask, byte mode) {
        return true;
    }

    /**
     * Returns true and changes nothing, unlike the FTDI library, which sets the baud rate on the
     * chip.
     */
    public boolean setBaudRate(int baud) {
        return true;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return true;
    }

    public boolean setFlowControl(short flow, byte xon, byte xoff) {
        return true;
    }

    /** Bytes that can be read now without blocking; 0 when closed or on error. */
    public int getQueueStatus() {
        try {
            return isOpen() ? in.available() : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Fills data[0..length); blocks until done. Returns the byte count, less at end of stream, -1 on error. */
    public int read(byte[] data, int length) {
        try {
            return in.readNBytes(data, 0, length);
        } catch (IOException e) {
            return -1;
        }
    }

    /** Sends data[0..length); returns length, or -1 on error. */
    public int write(byte[] data, int length) {
        try {
            out.write(data, 0, length);
            out.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }
}
