/*
 * Walks from the main screen through Utilities to Device setup and presses Set WiFi. With the
 * sensor network connected, the sensor must receive the channel and Tx power command and the app
 * shows the success toast. Without that network, the app reports no connection and sends nothing.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Utilities > Device setup: Set WiFi programs the sensor's channel and Tx power. */
public class DeviceSetupTest extends AppTestBase {
    @Test
    public void setWiFiSendsChannelAndTxPowerToSensor() throws Exception {
        startSensor();
        sensorNetwork(true);
        ActivityDeviceSetup setup = deviceSetup();
        ((Spinner) setup.findViewById(R.id.DeviceSetupSpinnerWiFiChannel)).setSelection(5);
        ((Spinner) setup.findViewById(R.id.DeviceSetupSpinnerTxPower)).setSelection(2);
        setup.findViewById(R.id.DeviceSetupButtonSetWiFi).performClick();

        // The expected text is the whole command built from channel position 5 and Tx power
        // position 2, and no message the sensor got may have been rejected.
        assertNotNull(sensor.waitFor("0000000019,00000006,0000001A,00000003,00000000,00000100,", 30000));
        assertTrue(sensor.rejected().isEmpty());
        assertEquals(setup.getString(R.string.ToastParametersSetOK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setWiFiWithoutSensorNetworkSaysNotConnected() throws Exception {
        startSensor();
        sensorNetwork(false);
        ActivityDeviceSetup setup = deviceSetup();
        setup.findViewById(R.id.DeviceSetupButtonSetWiFi).performClick();

        assertEquals(setup.getString(R.string.ToastDeviceNotConnected), ShadowToast.getTextOfLatestToast());
        // received stays empty because the connection check stops before any message goes out.
        assertTrue(sensor.received().isEmpty());
    }

    private static ActivityDeviceSetup deviceSetup() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.MainButtonUtilities).performClick();
        ActivityUtilities utilities = next(main, ActivityUtilities.class);
        utilities.findViewById(R.id.UtilityButtonDeviceSetup).performClick();
        return next(utilities, ActivityDeviceSetup.class);
    }
}
