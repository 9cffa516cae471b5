package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void firstRunShowsSensorDialogAndNetwork() {
        Context ctx = MyApp.getContext();
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(java.util.Arrays.asList(
                ShadowScanResult.newInstance("AIR-II-STANDIN", "00:11:22:33:44:55", "", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:66", "", -50, 2412)));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner spinner = main.findViewById(R.id.MainSpinnerNetwork);
        assertEquals(1, spinner.getCount());
        assertEquals("AIR-II-STANDIN", spinner.getItemAtPosition(0).toString());
        File root = new File(Environment.getExternalStorageDirectory(), "data/data/WMV");
        assertTrue(new File(root, "Resume.txt").exists());
        assertTrue(new File(root, "limit.txt").exists());
        assertTrue(new File(CoreSettings.FFTFolder).isDirectory());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) main.findViewById(R.id.MainLabelSensorName)).getText().length() > 0);
    }
}
