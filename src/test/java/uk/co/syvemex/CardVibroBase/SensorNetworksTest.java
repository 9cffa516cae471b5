/*
 * Tests the main screen's sensor list, Connect, Sleep and Exit against the sensor that startSensor
 * launches. Each test first sets the WiFi state with sensorNetwork and the D2xx USB list through
 * the "d2xx.devices" system property, then builds ActivityMain with Robolectric. Sensor
 * connections go through connectWithDeviceSetup, which walks the Utilities and Device setup
 * screens and hands the result back to the main screen. Asynchronous work is awaited either by
 * idling the main looper or by polling with idleUntil and sensor.waitFor, each with a timeout.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

/** Main screen: the sensor list, Connect, Sleep and Exit, on the stand-in sensor. */
public class SensorNetworksTest extends AppTestBase {
    /**
     * Text the sensor must receive when the app sends it to power saving. waitFor returns non-null
     * once it has arrived within the timeout and null otherwise; the Exit test relies on the null
     * case.
     */
    private static final String SLEEP = "0000000000,00000040,";

    @Test
    public void scanListsSensorNetworksAndUsbDevices() throws Exception {
        startSensor();
        // The non-sensor USB device sits at index 0 of the D2xx list, so the sensor is at index 1.
        // That is why USBIndex is 1 after a USB connect.
        otherUsbDeviceFirst();
        sensorNetwork(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Spinner list = main.findViewById(R.id.MainSpinnerNetwork);
        // Only sensor entries are listed: the configured sensor network, then the sensor's USB
        // entry with "(USB)" appended. The other USB device is left out.
        assertEquals(Arrays.asList(SSID, SSID + "(USB)"), items(list));

        // Of the three scan results, OfficeNet is not a sensor network, SSID is already listed,
        // and skf-wmv-0042 is new.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("OfficeNet", "02:00:00:00:00:02", "", -60, 2437),
                ShadowScanResult.newInstance(SSID, "02:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("skf-wmv-0042", "02:00:00:00:00:03", "", -50, 2462)));
        Button scan = main.findViewById(R.id.MainButtonScan);
        scan.performClick();
        // Scan stays disabled while the scan runs. Its re-enabling is the signal that the list has
        // been refreshed.
        assertFalse(scan.isEnabled());
        idleUntil(() -> scan.isEnabled(), 30000);
        // The newly found network is inserted between the WiFi entries and the USB entry, and SSID
        // does not appear twice.
        assertEquals(Arrays.asList(SSID, "skf-wmv-0042", SSID + "(USB)"), items(list));
    }

    @Test
    public void connectJoinsConfiguredNetworkOrUsbAndNamesSensor() throws Exception {
        startSensor();
        otherUsbDeviceFirst();
        sensorNetwork(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Spinner list = main.findViewById(R.id.MainSpinnerNetwork);
        TextView label = main.findViewById(R.id.MainLabelSensorType);

        select(list, 0);
        main.findViewById(R.id.MainButtonConnect).performClick();
        // The test takes the first configured network to be the one sensorNetwork set up for the
        // sensor.
        int sensorNetworkId = wifi().getConfiguredNetworks().get(0).networkId;
        // Robolectric records the last enableNetwork call as (networkId, disableOthers). Connect
        // must enable the sensor network and switch the others off.
        assertEquals(Pair.create(sensorNetworkId, true), shadowOf(wifi()).getLastEnabledNetwork());
        assertEquals(labelFor(main, SSID), label.getText().toString());

        // Position 1 is the USB entry, so Connect takes the USB path: IsUSB is set and USBIndex
        // points past the other D2xx device.
        select(list, 1);
        main.findViewById(R.id.MainButtonConnect).performClick();
        assertEquals(labelFor(main, SSID + "(USB)"), label.getText().toString());
        assertTrue(CoreSettings.IsUSB);
        assertEquals(1, CoreSettings.USBIndex);
    }

    @Test
    public void connectNeedsConfiguredNetworkAndSleepsConnectedSensorFirst() throws Exception {
        startSensor();
        // With no D2xx devices, the list holds only WiFi entries: SSID at 0 and the scanned,
        // unsaved network at 1.
        System.clearProperty("d2xx.devices");
        sensorNetwork(true);
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(SSID, "02:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("AIR-II-UNSAVED", "02:00:00:00:00:04", "", -45, 2437)));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Spinner list = main.findViewById(R.id.MainSpinnerNetwork);
        TextView label = main.findViewById(R.id.MainLabelSensorType);

        select(list, 1);
        main.findViewById(R.id.MainButtonConnect).performClick();
        // A scanned network that has no saved configuration is not enabled. The label's network
        // part then reads "?".
        assertNull(shadowOf(wifi()).getLastEnabledNetwork());
        assertEquals(labelFor(main, "?"), label.getText().toString());

        connectWithDeviceSetup(main);
        select(list, 0);
        main.findViewById(R.id.MainButtonConnect).performClick();
        // With the sensor already connected, connecting again first sends it SLEEP and drops the
        // device connection, then switches to the chosen entry.
        assertNotNull(sensor.waitFor(SLEEP, 30000));
        assertFalse(MyApp.getDevice().isConnected());
        assertEquals(labelFor(main, SSID), label.getText().toString());
    }

    @Test
    public void sleepPutsConnectedSensorToPowerSaving() throws Exception {
        startSensor();
        sensorNetwork(true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Spinner list = main.findViewById(R.id.MainSpinnerNetwork);
        Button sleep = main.findViewById(R.id.MainButtonSleep);
        select(list, 0);
        main.findViewById(R.id.MainButtonConnect).performClick();
        // Android reports the connection as the app's receiver takes it; WifiInfo quotes the name.
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        idle();
        // The WiFi link is up, but the app has no device connection yet, so Sleep stays off.
        assertFalse(sleep.isEnabled());

        connectWithDeviceSetup(main);
        // WiFi being switched on says nothing of the connection.
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        // Once the device is connected, the next WiFi broadcast refreshes the screen, enabling
        // Sleep and adding " Active" to the label.
        assertTrue(sleep.isEnabled());
        assertEquals(labelFor(main, SSID + " Active"), ((TextView) main.findViewById(R.id.MainLabelSensorType)).getText().toString());
        select(list, 1);
        // Sleep follows the selection: it is enabled only while the connected sensor's entry is
        // selected.
        assertFalse(sleep.isEnabled());
        select(list, 0);
        assertTrue(sleep.isEnabled());
        sleep.performClick();
        assertNotNull(sensor.waitFor(SLEEP, 30000));
        assertFalse(MyApp.getDevice().isConnected());
        // After SLEEP the device connection is gone, so the button turns off again.
        assertFalse(sleep.isEnabled());
    }

    @Test
    public void exitPutsSensorToPowerSavingAndCloses() throws Exception {
        startSensor();
        sensorNetwork(true);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        connectWithDeviceSetup(main);
        // A zero timeout checks that no SLEEP has arrived before Exit is pressed.
        assertNull(sensor.waitFor(SLEEP, 0));

        main.findViewById(R.id.MainButtonExit).performClick();
        assertTrue(main.isFinishing());
        // SLEEP is awaited only after pause, stop and destroy have run, so it may be sent anywhere
        // in the exit path, including teardown.
        controller.pause().stop().destroy();
        assertNotNull(sensor.waitFor(SLEEP, 30000));
        assertFalse(MyApp.getDevice().isConnected());
        // After destroy, no receiver is left registered for USB detach.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)).isEmpty());
    }

    /** A USB device that is no sensor comes first in the D2xx list. */
    private void otherUsbDeviceFirst() {
        // Entries are separated by ';', each written as name@host:port. The first entry, at port
        // 9, is not the sensor; the second uses the sensor's USB port.
        System.setProperty("d2xx.devices", "USB SERIAL@127.0.0.1:9;" + SSID + "@127.0.0.1:" + sensor.getUsbPort());
    }

    /** Utilities > Device setup > Set WiFi connects the sensor; then back to the main screen. */
    private static void connectWithDeviceSetup(ActivityMain main) {
        // Utilities, Device setup, Set WiFi, then Cancel and Back. The finished Utilities screen's
        // result code is then handed to the main screen by hand, because Robolectric does not
        // deliver activity results itself.
        main.findViewById(R.id.MainButtonUtilities).performClick();
        ActivityUtilities utilities = next(main, ActivityUtilities.class);
        utilities.findViewById(R.id.UtilityButtonDeviceSetup).performClick();
        ActivityDeviceSetup setup = next(utilities, ActivityDeviceSetup.class);
        setup.findViewById(R.id.DeviceSetupButtonSetWiFi).performClick();
        setup.findViewById(R.id.DeviceSetupButtonCancel).performClick();
        utilities.buttonBack_click(null);
        assertTrue(utilities.isFinishing());
        shadowOf(main).receiveResult(utilities.getIntent(), shadowOf(utilities).getResultCode(), null);
        assertTrue(MyApp.getDevice().isConnected());
    }

    private static String labelFor(ActivityMain main, String ssid) {
        // Label format is "<label text> <DeviceName> (<ssid>)". For example, labelFor(main, "?")
        // gives the label shown when the selected network cannot be connected.
        return main.getString(R.string.MainMenuLabelSensorType) + " " + CoreSettings.DeviceName + " (" + ssid + ")";
    }

    private static void select(Spinner list, int position) {
        // setSelection posts the selection callback, so the looper is idled to run the screen's
        // listener before anything is asserted.
        list.setSelection(position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(Spinner list) {
        List<String> texts = new ArrayList<>();
        // Collects the text of every adapter item, including the ones not currently shown.
        for (int i = 0; i < list.getCount(); i++)
            texts.add(list.getItemAtPosition(i).toString());
        return texts;
    }

    private static WifiManager wifi() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }
}
