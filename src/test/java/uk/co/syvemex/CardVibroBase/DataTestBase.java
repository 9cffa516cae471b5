/*
 * Drives app screens the way a user and Android would. Clicks and selections are followed by a run
 * of the main looper so that posted work finishes, finished screens hand their results back to
 * their parents, and the latest alert dialog is confirmed. Data helpers write points and measured
 * records straight through the app's Helper classes, so tests can set up rows without walking the
 * editors and can then find a record's data file or control row again.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrl;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrlHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFT;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFTHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOA;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWV;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWVHelper;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

/** Helpers for the hierarchy, notes and saved-data screens. */
public abstract class DataTestBase extends AppTestBase {
    /**
     * Reports the sensor network as present but not connected before the main screen is built, so
     * the screen starts with WiFi in that state.
     */
    protected static ActivityMain startMain() {
        sensorNetwork(false);
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Main screen > Utilities > the given button. */
    protected static <T extends Activity> T utility(ActivityMain main, int button, Class<T> screen) {
        // Each step opens the following screen through next, which fails the test if a different
        // activity was asked for.
        click(main, R.id.MainButtonUtilities);
        ActivityUtilities utilities = next(main, ActivityUtilities.class);
        click(utilities, button);
        return next(utilities, screen);
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    protected static void back(Activity parent, Activity child) {
        // The child must already be finishing, meaning its save or back handler called finish. Its
        // result code and intent then reach the parent's onActivityResult together with the
        // child's own start intent, and idle runs whatever that posts.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected static void click(Activity screen, int id) {
        // performClick runs the handler at once; idle then drains the messages it posted to the
        // main looper.
        screen.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // idle runs any work the selection posted before the test reads the screen.
        idle();
    }

    /**
     * Returns null when the spinner has no selected item, which tests use to detect empty lists.
     */
    protected static String chosen(Activity screen, int spinner) {
        Object item = ((Spinner) screen.findViewById(spinner)).getSelectedItem();
        return item == null ? null : item.toString();
    }

    /** Presses the positive button of the dialog on screen. */
    protected static String confirm() {
        // The message is read before the click, because the positive button dismisses the dialog.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a point of the machine as the point editor does, and returns it with its new PointID. */
    protected static MasterPoint savePoint(String name, String direction, long machineId) {
        // save sets the new PointID on the object passed in, and callers read point.PointID
        // afterwards.
        MasterPoint point = new MasterPoint();
        point.PointName = name;
        point.Direction = direction;
        point.MachineID = machineId;
        new MasterPointHelper().save(point);
        return point;
    }

    /**
     * Saves a record of kind O, F or W for the point as the save screens do: the data row, its
     * file for F and W, and the control row with the hierarchy names. Returns the DataNo.
     */
    protected static long saveRecord(String kind, long pointId, int second) {
        // The point and its machine must already exist, because their names and the plant's name
        // are copied into the control row.
        MasterPoint point = new MasterPointHelper().get(pointId);
        MasterMachine machine = new MasterMachineHelper().get(point.MachineID);
        // second goes into both the timestamp and the file name, so records within one test are
        // told apart by it and callers pass distinct values.
        Date taken = new GregorianCalendar(2023, Calendar.NOVEMBER, 14, 22, 13, second).getTime();
        MeasuredDataCtrl ctrl = new MeasuredDataCtrl();
        if (kind.equals("O")) {
            MeasuredDataOA oa = new MeasuredDataOA();
            oa.PointID = pointId;
            oa.DateTime = taken;
            new MeasuredDataOAHelper().save(oa);
            ctrl.DataID = oa.OADataID;
        } else if (kind.equals("F")) {
            MeasuredDataFFT fft = new MeasuredDataFFT();
            fft.PointID = pointId;
            fft.Mode = "A";
            fft.DateTime = taken;
            // Folder_File holds the name with a leading backslash, which fileOf strips again.
            String name = Utils.FormattedFileName("cfd", second, fft.Mode, taken);
            fft.Folder_File = "\\" + name;
            new MeasuredDataFFTHelper().save(fft);
            Utils.WriteToFile(true, name, new double[1280]); // 1000 values are kept
            ctrl.DataID = fft.FFTDataID;
        } else {
            MeasuredDataWV wave = new MeasuredDataWV();
            wave.PointID = pointId;
            wave.Mode = "A";
            wave.DateTime = taken;
            String name = Utils.FormattedFileName("cfw", second, wave.Mode, taken);
            wave.Folder_File = "\\" + name;
            new MeasuredDataWVHelper().save(wave);
            Utils.WriteToFile(false, name, new double[2048]);
            ctrl.DataID = wave.WVDataID;
        }
        ctrl.MeasureKind = kind;
        // Overall records carry an empty mode; FFT and wave records use A, matching their data
        // row.
        ctrl.Mode = kind.equals("O") ? "" : "A";
        ctrl.DateTime = taken;
        ctrl.PlantName = new MasterPlantHelper().get(machine.PlantID).PlantName;
        ctrl.MachineName = machine.MachineName;
        ctrl.PointName = point.PointName;
        ctrl.Direction = point.Direction;
        ctrl.MachineNo = "";
        ctrl.PointNo = "";
        new MeasuredDataCtrlHelper().save(ctrl);
        // DataNo is filled in when the control row is saved, and it is the key that listed and
        // fileOf look up.
        return ctrl.DataNo;
    }

    /** The data file of the FFT or wave record with this DataNo. */
    protected static File fileOf(long dataNo) {
        MeasuredDataCtrl ctrl = new MeasuredDataCtrlHelper().get(dataNo);
        boolean fft = ctrl.MeasureKind.equals("F");
        // DataID picks the row in the FFT or wave table; MeasureKind F picks FFT, and any other
        // kind is read as wave.
        String name = fft ? new MeasuredDataFFTHelper().get(ctrl.DataID).Folder_File
                : new MeasuredDataWVHelper().get(ctrl.DataID).Folder_File;
        // The file sits in the FFT or wave folder from CoreSettings and is named by Folder_File
        // without its first character.
        return new File(fft ? CoreSettings.FFTFolder : CoreSettings.WaveFolder, name.substring(1));
    }

    /** Whether the control row with this DataNo, which the saved-data list shows, is there. */
    protected static boolean listed(long dataNo) {
        // getMany takes an SQL where clause, and exactly one matching row counts as listed.
        return new MeasuredDataCtrlHelper().getMany("DataNo = " + dataNo).length == 1;
    }
}
