/*
 * Exercises the sensor access layer without any screen. It covers an AccessHandler talking to a
 * loopback socket that acts as a USB sensor, the handler's disposal, and the back end accepting a
 * message. A shared listener ignores state changes and asks for 1024 samples at 2560 Hz each time
 * the handler composes a request.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import uk.co.syvemex.CardVibroBase.ListenerInterface.AccessHandlerListener;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessComposeRequestDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessHandler;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessHandlerDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.BackEnd;
import uk.co.syvemex.CardVibroBase.SmarTCode.BackEndMessage;
import uk.co.syvemex.CardVibroBase.SmarTCode.Property;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.AccessStateOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.PropertyOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

/** The sensor access layer below the screens: the polling handler and the back end. */
public class SensorAccessTest extends AppTestBase {
    private final AccessHandlerListener listener = new AccessHandlerListener() {
        @Override
        public void onStateChange(AccessStateOption handlerEnum, AccessHandlerDto dto) {
        }

        @Override
        public AccessComposeRequestDto onComposeRequest() {
            AccessComposeRequestDto dto = new AccessComposeRequestDto();
            dto.setSampleRate(2560);
            dto.setSamples(1024);
            return dto;
        }
    };

    @Test
    public void usbHandshakeAsksAgainAfterShortAnswers() throws Exception {
        // The list is synchronized because the sensor thread adds to it while the test thread
        // polls its size.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket usb = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A USB sensor whose first answers to "get mac" and "~" are one byte short.
            Thread sensor = new Thread(() -> {
                try (Socket s = usb.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    StringBuilder line = new StringBuilder();
                    int b;
                    while ((b = in.read()) != -1) {
                        // A '~' is a command on its own, any other command ends at a carriage
                        // return, and all other bytes build up the line.
                        if (b != '~' && b != '\r') {
                            line.append((char) b);
                            continue;
                        }
                        String cmd = b == '~' ? "~" : line.toString();
                        line.setLength(0);
                        got.add(cmd);
                        // Answer sizes are 47 bytes for get mac and 2 for ~. The first time a
                        // command arrives its answer is one byte short, and the repeat gets the
                        // full size.
                        int n = cmd.equals("get mac") ? 47 : cmd.equals("~") ? 2 : 0;
                        // The first command is answered with a single byte; commands with no set
                        // size get no answer.
                        if (cmd.equals("113342690"))
                            out.write('1');
                        else if (n > 0)
                            out.write(new byte[Collections.frequency(got, cmd) == 1 ? n - 1 : n]);
                        out.flush();
                    }
                } catch (IOException e) {
                    // closed at the end of the test
                }
            });
            // A daemon thread, so a blocked accept or read cannot keep the JVM running.
            sensor.setDaemon(true);
            sensor.start();
            // The property lists the USB device as the SSID at this socket's address; USB mode
            // with index 0 selects that first device.
            System.setProperty("d2xx.devices", SSID + "@127.0.0.1:" + usb.getLocalPort());
            CoreSettings.IsUSB = true;
            CoreSettings.USBIndex = 0;

            AccessHandler handler = new AccessHandler(listener);
            handler.init(100);
            handler.start();
            try {
                // Five commands are the first one plus each handshake command sent twice. dispose
                // runs even if the wait ends early.
                idleUntil(() -> got.size() >= 5, 30000);
            } finally {
                handler.dispose();
            }
            // Each short answer must be followed by the same command again.
            assertEquals(List.of("113342690", "get mac", "get mac", "~", "~"), got.subList(0, 5));
        }
    }

    @Test
    public void disposedHandlerLeavesNoTimerThread() {
        // The threads alive before the handler are recorded, so only new threads with the
        // java.util.Timer default name prefix Timer- are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AccessHandler handler = new AccessHandler(listener);
        handler.init();
        handler.dispose();
        // Passes once no new Timer- thread remains, waiting up to 2 s.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")), 2000);
    }

    @Test
    public void backEndHandsMessageToDevice() {
        BackEndMessage message = new BackEndMessage();
        // One Property per PropertyOption, each set to integer 0, so the message is fully
        // populated; the test passes if setPortal throws nothing.
        message.Properties = new Property[PropertyOption.values().length];
        for (int i = 0; i < message.Properties.length; i++) {
            message.Properties[i] = new Property();
            message.Properties[i].setInteger(0);
        }
        BackEnd.getInstance().setPortal(message);
    }
}
