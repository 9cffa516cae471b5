/*
 * Starts the test sensor with its network connected and stores indexes for end frequency and
 * lines. It then opens the main screen, starts CaptureService as Android would, and checks the
 * acquisition request the sensor receives.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.syvemex.CardVibroBase.SmarTCode.CaptureService;
import uk.co.syvemex.CardVibroBase.Utility.Constant;

/** CaptureService, started by Android, requests an acquisition with the saved device settings. */
public class CaptureServiceTest extends AppTestBase {
    @Test
    public void startRequestsSavedSampleRateAndCount() throws Exception {
        startSensor();
        sensorNetwork(true);
        // Saved indexes: end frequency 4 (12800 samples/s), lines 2 (1024 samples).
        context().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE).edit()
                .putInt("DeviceEndFrequencyIndex", 4).putInt("DeviceLinesIndex", 2).commit();
        Robolectric.buildActivity(ActivityMain.class).setup();

        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(CaptureService.class, new Intent(context(), CaptureService.class)).create().startCommand(0, 1);
        String request = sensor.waitFor("0000000001,", 30000);
        assertNotNull(request);
        // The fields after the command number are 00003200 and 00000400, which are 12800 and 1024
        // in hexadecimal, matching the saved indexes in the comment above.
        assertTrue(request, request.startsWith("0000000001,00003200,00000002,00000400,"));
        assertTrue(sensor.rejected().isEmpty());
    }
}
