/*
 * Checks main-screen start-up on a first run with one sensor network. The network spinner lists
 * that SSID alone. limit.txt, Resume.txt and the FFT folder are created, a dialog is shown, and
 * the sensor label shows the default device name. A separate test checks that copying an asset
 * into a folder that does not exist yet creates the folder.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class MainScreenTest extends AppTestBase {
    @Test
    public void firstRunShowsSensorDialogAndNetwork() {
        sensorNetwork(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        Spinner spinner = main.findViewById(R.id.MainSpinnerNetwork);
        assertEquals(1, spinner.getCount());
        assertEquals(SSID, spinner.getItemAtPosition(0).toString());
        File root = new File(Environment.getExternalStorageDirectory(), "data/data/WMV");
        assertTrue(new File(root, "Resume.txt").exists());
        assertTrue(new File(root, "limit.txt").exists());
        assertTrue(new File(CoreSettings.FFTFolder).isDirectory());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.LabelWMVDevice),
                ((TextView) main.findViewById(R.id.MainLabelSensorName)).getText().toString());
    }

    @Test
    public void assetCopyMakesAMissingFolder() throws Exception {
        // The "new" folder does not exist beforehand, so a non-empty file proves the copy created
        // the missing parent folder.
        File limit = new File(context().getFilesDir(), "new/limit.txt");
        Utils.fileCopyFromAssets(context(), "limit.txt", limit.getPath());
        assertTrue(limit.length() > 0);
    }
}
