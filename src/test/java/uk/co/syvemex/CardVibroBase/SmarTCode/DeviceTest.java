/*
 * Plain JUnit tests of the sensor's Device object and its link classes, with no Android runtime.
 * Device's Link field is set by reflection so that power saving has a link to work with. A
 * DeviceLinkBase subclass overrides the byte-level Read to check what the no-argument Read
 * returns.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The sensor's device object and links, without Android: rates, power saving, reads. */
public class DeviceTest {
    @Test
    public void sampleRateForIndexLeavesConfiguredRate() {
        Device device = new Device();
        device.setSampleRate(2560);
        // Looking up the rate for index 3 returns 25600 but must not overwrite the configured
        // 2560.
        assertEquals(25600, device.getSampleRateFromIndex(3));
        assertEquals(2560, device.getSampleRate());
    }

    @Test
    public void powerSavingShowsInConnectionText() throws Exception {
        Device device = new Device();
        Field link = Device.class.getDeclaredField("Link");
        link.setAccessible(true);
        // Link addresses are written as "host,port".
        link.set(device, new DeviceLinkBase("203.0.113.4,2000"));
        device.StartPowerSaving(5);
        assertEquals("In Power Saving Mode", device.ConnectionString());
        // A duration of 0 still reports power saving.
        device.StartPowerSaving(0);
        assertEquals("In Power Saving Mode", device.ConnectionString());
    }

    @Test
    public void linksReportWaitingTextAndNoConnection() {
        DeviceLinkBase link = new DeviceLinkBase("203.0.113.4,2000") {
            @Override
            public int Read(byte[] buffer, int offset, int count) {
                // Read copies at most count bytes of "OK\r" into buffer at offset. The no-argument
                // Read must return that text whole.
                byte[] waiting = "OK\r".getBytes();
                int n = Math.min(count, waiting.length);
                System.arraycopy(waiting, 0, buffer, offset, n);
                return n;
            }
        };
        assertEquals("OK\r", link.Read());
        // A serial link whose port name is empty reports no connection.
        assertFalse(new DeviceLinkSerial(",230400,RTS/CTS").isConnected());
    }
}
