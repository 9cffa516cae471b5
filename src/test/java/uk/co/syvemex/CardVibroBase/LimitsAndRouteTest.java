/*
 * Drives the app's screens under Robolectric to check two features. The first is editing the
 * vibration limits, which are saved to limit.txt and then used by the user evaluation of a
 * measurement. The second is inspection-route navigation on the measurement screens: the left and
 * right arrows, the point picture, and picking a point through the hierarchy screen. The route
 * tests first write a database with three routed points and a picture file, and only then start
 * the main screen. root() and field() are shared by all tests, and choosePoint drives the
 * hierarchy screen for the off-route test.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

/** User limits (limit.txt) and the user evaluation; the inspection route, point picture and hierarchy. */
public class LimitsAndRouteTest extends OATestSupport {
    /** The app's folder on external storage (new for each test). */
    static File root() {
        // The path is rebuilt on every call, so it follows whatever external storage directory the
        // current test run provides.
        return new File(Environment.getExternalStorageDirectory(), "data/data/WMV");
    }

    static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * The flow reaches the limit editor through the main screen and Utilities. It then checks that
     * an out-of-order set of limits is refused and an ordered set is saved. Finally, a measurement
     * judged against the saved limits lights the matching band.
     */
    @Test
    public void editedLimitsAreWrittenAndUsedByUserEvaluation() throws Exception {
        ActivityMain main = mainScreen();
        main.findViewById(R.id.MainButtonUtilities).performClick();
        ActivityUtilities utilities = next(main, ActivityUtilities.class);
        utilities.findViewById(R.id.UtilityButtonEditLimit).performClick();
        ActivityEditLimit limits = next(utilities, ActivityEditLimit.class);

        // limit.txt's velocity row, in mm/s; acceleration in g (1.0 m/s^2).
        assertEquals("2.8", field(limits, R.id.txtVelocityGUL).getText().toString());
        assertEquals("18.0", field(limits, R.id.txtVelocityAUL).getText().toString());
        assertEquals("0.102", field(limits, R.id.txtAccelerationGUL).getText().toString());
        View ok = limits.findViewById(R.id.ButtonOK);
        // These limits break their order, because the S limit (50) is below the G limit (100). The
        // OK click below therefore leaves the screen open and disables OK.
        field(limits, R.id.txtVelocityGUL).setText("100");
        field(limits, R.id.txtVelocitySUL).setText("50");
        field(limits, R.id.txtVelocityAUL).setText("300");
        ok.performClick();
        // Idling the main looper runs any posted work, such as a toast or a re-enable, before the
        // button state is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(limits.isFinishing());
        assertFalse(ok.isEnabled());
        field(limits, R.id.txtVelocitySUL).setText("200");
        // Moving focus from the SUL field to the AUL field and idling is what this test relies on
        // to get OK re-enabled. Setting the text alone is not asserted to do so.
        field(limits, R.id.txtVelocitySUL).requestFocus();
        field(limits, R.id.txtVelocityAUL).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(limits.isFinishing());
        String file = new String(Files.readAllBytes(new File(root(), "limit.txt").toPath()));
        // The saved row holds the three velocity limits as one-decimal numbers separated by
        // commas, between CRLF line ends. The integer input "100" is therefore written back as
        // "100.0".
        assertTrue(file, file.contains("\r\n100.0,200.0,300.0\r\n"));

        // A stand-in reading of about 186 mm/s RMS is Satisfactory against 100/200/300.
        connect(main, false);
        ActivityOAVibMeasure oa = openMeasurement(main);
        measure(oa);
        oa.findViewById(R.id.OAVibMeasureButtonJudge).performClick();
        ActivityJudgement judge = next(oa, ActivityJudgement.class);
        judge.findViewById(R.id.JudgementButtonUser).performClick();
        ActivityUserEvaluation user = next(judge, ActivityUserEvaluation.class);
        ((Spinner) user.findViewById(R.id.UserEvaluationSpinnerSeverity)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The band is shown with three decimals and an en dash. The saved limits 100 and 200 bound
        // the Satisfactory band.
        assertEquals("100.000 – 200.000", text(user, R.id.UserEvaluationLabelSatisfactoryRange));
        // The band that holds the reading gets the colour rgb(235, 228, 36). Bands that do not
        // hold it, such as Danger above 300, keep a black background.
        assertEquals(Color.rgb(235, 228, 36), background(user, R.id.UserEvaluationLabelSatisfactory));
        assertEquals(Color.BLACK, background(user, R.id.UserEvaluationLabelDanger));
    }

    /**
     * A limit typed as a lone "." is read as 0. A save that fails because limit.txt is a directory
     * shows a toast and keeps the editor open. Once the obstacle is removed, the same screen saves
     * and closes.
     */
    @Test
    public void limitWithoutDigitsCountsAsZeroAndFailedSaveStaysOnScreen() throws Exception {
        ActivityMain main = mainScreen();
        ActivityEditLimit limits = DataTestBase.utility(main, R.id.UtilityButtonEditLimit, ActivityEditLimit.class);
        File saved = new File(root(), "limit.txt");
        // Replacing limit.txt with a directory of the same name makes the next write fail. The &&
        // form runs mkdir only if the delete worked, so the assertion also proves the file was
        // there.
        assertTrue(saved.delete() && saved.mkdir());
        field(limits, R.id.txtVelocityGUL).setText(".");
        limits.findViewById(R.id.ButtonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field is rewritten as 0.0 even though the save failed, so the parsing happens before
        // the write.
        assertEquals("0.0", field(limits, R.id.txtVelocityGUL).getText().toString());
        assertEquals("The limits could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(limits.isFinishing());

        // Removing the directory lets the second OK write the file. The field still holds 0.0, so
        // the velocity row starts with "0.0," after a line break.
        assertTrue(saved.delete());
        limits.findViewById(R.id.ButtonOK).performClick();
        assertTrue(limits.isFinishing());
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("\r\n0.0,"));
    }

    /** The user's database (imported at start): a second point with a picture on machine 1, a third on machine 2, and a route 1-2-3. */
    static void routeDatabase() throws Exception {
        // The copy goes into the app's databases folder under root(). It must exist before
        // ActivityMain is built so that the start-up import picks it up.
        File dir = new File(root(), "databases");
        dir.mkdirs();
        File db = new File(dir, "cvndb1.db");
        // The packaged database is copied first, and the statements below then add to its existing
        // plant, machine and point 1.
        try (InputStream in = context().getAssets().open("cvndb1.db"); OutputStream out = new FileOutputStream(db)) {
            in.transferTo(out);
        }
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            d.execSQL("INSERT INTO MasterMachine (MachineID, MachineName, MachineNo, PlantID, PointIDs, Editable) VALUES (2, 'Fan', '', 1, X'00000003', 1)");
            d.execSQL("INSERT INTO MasterPoint (PointID, PointName, Editable, PointNo, MachineID, Direction, BmpFile) VALUES (2, 'Motor NDE', 1, '', 1, 'V', '/data/data/WMV/IMAGE/p2.png')");
            d.execSQL("INSERT INTO MasterPoint (PointID, PointName, Editable, PointNo, MachineID, Direction, BmpFile) VALUES (3, 'Fan DE', 1, '', 2, 'A', '')");
            // Each route row i has GroupID i, RouteNo i and PointID i, the last stored as text.
            // The route therefore runs point 1, 2, 3 with route numbers 1, 2, 3.
            for (int i = 1; i <= 3; i++)
                d.execSQL("INSERT INTO InspectRouteMaster (GroupID, RouteNo, PointID) VALUES (?, ?, ?)", new Object[] {i, i, String.valueOf(i)});
        }
        File picture = new File(root(), "IMAGE/p2.png");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            // The 4x4 bitmap is what lets the picture viewer test check a width of 4.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void stepsAlongRouteShowsPictureAndPicksPoint() throws Exception {
        routeDatabase();
        // The main screen is built directly here, after routeDatabase, so that the start-up import
        // sees the new database.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityOAVibMeasure oa = openMeasurement(main);
        View left = oa.findViewById(R.id.OAVibMeasureButtonPointLeft);
        View right = oa.findViewById(R.id.OAVibMeasureButtonPointRight);
        View picture = oa.findViewById(R.id.OAVibMeasureButtonPicture);

        // The label reads point name, a hyphen and direction, followed by machine and plant,
        // joined by " < ".
        assertEquals("Point 1-H < Machine 1 < Plant 1", text(oa, R.id.OAVibMeasureLabelInspectPoint));
        assertEquals("Route No. 1", text(oa, R.id.OAVibMeasureLabelRecordNo));
        // The left arrow is hidden on the first route stop. The picture button is disabled on
        // point 1 and enabled on point 2, the only point given a BmpFile here.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertFalse(picture.isEnabled());
        right.performClick();
        assertEquals("Motor NDE-V < Machine 1 < Plant 1", text(oa, R.id.OAVibMeasureLabelInspectPoint));
        assertEquals("Route No. 2", text(oa, R.id.OAVibMeasureLabelRecordNo));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertTrue(picture.isEnabled());
        picture.performClick();
        ActivityPictureView view = next(oa, ActivityPictureView.class);
        ImageView image = view.findViewById(R.id.PictureViewImageView);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The screen may still be drawn while it closes: nothing it shows is recycled.
        view.findViewById(R.id.ButtonBack).performClick();
        // After Back the drawable no longer holds a bitmap, so the image view refers to nothing
        // that was freed.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // The hierarchy opens on the current point; the user picks the fan's point.
        oa.findViewById(R.id.ButtonHierachy).performClick();
        // The intent is only peeked, not taken, so it can be handed back with the result further
        // down. The hierarchy screen itself is built by next.
        Intent toHierarchy = shadowOf(oa).peekNextStartedActivity();
        ActivityHierarchy hierarchy = next(oa, ActivityHierarchy.class);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner machines = hierarchy.findViewById(R.id.HierachySpinnerMachines);
        Spinner points = hierarchy.findViewById(R.id.HierachySpinnerPoints);
        assertEquals("Machine 1", machines.getSelectedItem().toString());
        // The hierarchy spinners open on the current point's machine and point. Points are listed
        // as "name - direction", with spaces, unlike the measurement label.
        assertEquals("Motor NDE - V", points.getSelectedItem().toString());
        // Index 1 is the second machine, Fan, and its only routed point, Fan DE, becomes the
        // selected point.
        machines.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fan DE - A", points.getSelectedItem().toString());
        hierarchy.findViewById(R.id.HierarchyButtonSelect).performClick();
        assertTrue(hierarchy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hierarchy).getResultCode());
        // Robolectric does not deliver activity results by itself. receiveResult feeds the
        // hierarchy's result intent back to the measurement screen's result handler.
        shadowOf(oa).receiveResult(toHierarchy, Activity.RESULT_OK, shadowOf(hierarchy).getResultIntent());

        assertEquals("Fan DE-A < Fan < Plant 1", text(oa, R.id.OAVibMeasureLabelInspectPoint));
        // Fan DE is route number 3, the last stop, so the right arrow is hidden. It has an empty
        // BmpFile, so the picture button is disabled.
        assertEquals("Route No. 3", text(oa, R.id.OAVibMeasureLabelRecordNo));
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertFalse(picture.isEnabled());
    }

    @Test
    public void pointOffTheRouteStaysChosenOnBothMeasurementScreens() throws Exception {
        routeDatabase();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MasterPoint inlet = new MasterPoint();
        inlet.PointName = "Inlet";
        inlet.Direction = "V";
        inlet.MachineID = 2L;
        // save fills in inlet.PointID, which the assertions below compare with the selected point
        // ID.
        new MasterPointHelper().save(inlet);

        ActivityOAVibMeasure oa = openMeasurement(main);
        choosePoint(oa, "Inlet - V");
        assertEquals(inlet.PointID, Long.valueOf(CoreSettings.SelectedPointID));
        // The point has no route row, so the label is empty and the right arrow is hidden.
        assertEquals("", text(oa, R.id.OAVibMeasureLabelInspectPoint));
        assertEquals(View.INVISIBLE, oa.findViewById(R.id.OAVibMeasureButtonPointRight).getVisibility());

        main.findViewById(R.id.MainButtonFFTAnalysis).performClick();
        // The wave screen is built from the intent the main screen started on the FFT button.
        ActivityController<ActivityWaveAnalysis> wave = Robolectric.buildActivity(ActivityWaveAnalysis.class,
                shadowOf(main).getNextStartedActivity()).setup();
        measuring.add(wave);
        // The wave screen opens on route point 1, even though Inlet was chosen on the other
        // screen.
        assertEquals("Point 1-H < Machine 1 < Plant 1", text(wave.get(), R.id.WaveAnalysisLabelInspectPoint));
        choosePoint(wave.get(), "Inlet - V");
        assertEquals(inlet.PointID, Long.valueOf(CoreSettings.SelectedPointID));
        assertEquals("", text(wave.get(), R.id.WaveAnalysisLabelInspectPoint));
    }

    /** Hierarchy from the title bar: the second machine, the given point of it, Select. */
    private static void choosePoint(Activity screen, String point) {
        screen.findViewById(R.id.ButtonHierachy).performClick();
        Intent toHierarchy = shadowOf(screen).peekNextStartedActivity();
        ActivityHierarchy hierarchy = next(screen, ActivityHierarchy.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) hierarchy.findViewById(R.id.HierachySpinnerMachines)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner points = hierarchy.findViewById(R.id.HierachySpinnerPoints);
        points.setSelection(1);
        assertEquals(point, points.getSelectedItem().toString());
        hierarchy.findViewById(R.id.HierarchyButtonSelect).performClick();
        shadowOf(screen).receiveResult(toHierarchy, Activity.RESULT_OK, shadowOf(hierarchy).getResultIntent());
    }
}
