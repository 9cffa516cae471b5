/*
 * Drives the overall-vibration screen end to end under Robolectric. Most tests open the main
 * screen, connect to the sensor over WiFi or USB, start a reading and wait for Save, then check
 * the shown values, the commands the sensor received, and how the save, judgement and reload
 * screens use the result. A_PEAK, V_PEAK and D_PP are derived from the sensor's fixed sine.
 * Acceleration is compared with an absolute tolerance, and velocity and displacement with a one
 * percent one. A screen that opens another is followed by taking its started intent and building
 * the next activity from it, and results come back through receiveResult. Every measurement
 * controller built here is added to measuring so teardown pauses it.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.syvemex.CardVibroBase.Database.DatabaseLayer;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrl;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrlHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOA;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

/** Overall measurement from the main screen against the stand-in sensor, then save and judgement. */
public class OAMeasureTest extends OATestSupport {
    @Test
    public void measuresOverWiFi() throws Exception {
        // openMeasurement(false) picks the WiFi entry of the network spinner, connects and opens
        // the screen; measure then waits up to 60 s for Save to be enabled.
        ActivityOAVibMeasure oa = openMeasurement(false);
        measure(oa);

        assertEquals("A [g]", text(oa, R.id.OAVibMeasureLabelA));
        assertEquals(A_PEAK, number(oa, R.id.OAVibMeasureLabelAPeak), 0.01);
        // RMS is checked as peak over root two, so the screen must report the sine's RMS: about
        // 17.007 / 1.414 ≈ 12.026 g.
        assertEquals(A_PEAK / Math.sqrt(2), number(oa, R.id.OAVibMeasureLabelARMS), 0.01);
        assertEquals("V [mm/s]", text(oa, R.id.OAVibMeasureLabelV));
        // Velocity and displacement are integrated values, so their tolerance is relative: 1% of
        // about 265.5 mm/s and of about 845.2 um.
        assertEquals(V_PEAK, number(oa, R.id.OAVibMeasureLabelVPeak), 0.01 * V_PEAK);
        assertEquals(V_PEAK / Math.sqrt(2), number(oa, R.id.OAVibMeasureLabelVRMS), 0.01 * V_PEAK);
        assertEquals("D [um]", text(oa, R.id.OAVibMeasureLabelD));
        assertEquals(D_PP, number(oa, R.id.OAVibMeasureLabelDPeak), 0.01 * D_PP);
        assertEquals("E3 [gE]", text(oa, R.id.OAVibMeasureLabelEType));
        // A, then V/D, then the E3 band: 51200 Hz x 4096, 5120 Hz x 1024 with LPF, 12800 Hz x 1024.
        List<String> cmds = sensor.received();
        // Exactly three requests mean one acquisition per stage and no repeated request.
        assertEquals(3, cmds.size());
        assertTrue(cmds.get(0).startsWith("0000000001,0000C800,00000002,00001000,00000003,00000262,"));
        assertTrue(cmds.get(1).startsWith("0000000001,00001400,00000002,00000400,00000003,00000252,"));
        assertTrue(cmds.get(2).startsWith("0000000001,00003200,00000002,00000400,00000003,00000262,"));
        // The sensor must have refused none of the requests.
        assertTrue(sensor.rejected().isEmpty());
        // The status names the connected network, followed by the firmware and voltage the sensor
        // reported.
        assertTrue(text(oa, R.id.OAVibMeasureLabelStatus).startsWith(SSID + " (FW 1, 2.88 V)"));
    }

    @Test
    public void measuresOverUsb() throws Exception {
        // true selects the second spinner entry, the SSID suffixed with (USB).
        ActivityOAVibMeasure oa = openMeasurement(true);
        measure(oa);

        List<String> cmds = sensor.received();
        // Over USB, three handshake commands come before the three measurement requests, which
        // makes six commands in all.
        assertEquals(List.of("113342690", "get mac", "~"), cmds.subList(0, 3));
        assertEquals(6, cmds.size());
        assertEquals(A_PEAK, number(oa, R.id.OAVibMeasureLabelAPeak), 0.01);
        assertEquals(V_PEAK, number(oa, R.id.OAVibMeasureLabelVPeak), 0.01 * V_PEAK);
        assertEquals(D_PP, number(oa, R.id.OAVibMeasureLabelDPeak), 0.01 * D_PP);
        assertTrue(text(oa, R.id.OAVibMeasureLabelStatus).startsWith(SSID + "(USB)"));
    }

    @Test
    public void savesReadingWithRemark() throws Exception {
        ActivityOAVibMeasure oa = openMeasurement(false);
        measure(oa);
        // The shown values are captured before saving so the stored row can be compared with
        // exactly what the screen displayed, to 0.001.
        double aRms = number(oa, R.id.OAVibMeasureLabelARMS);
        double vPeak = number(oa, R.id.OAVibMeasureLabelVPeak);

        // Save first asks for confirmation; its positive button starts the save screen once the
        // main looper is idled.
        oa.findViewById(R.id.OAVibMeasureButtonSave).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent queued; it is kept so the save screen's result can be handed back
        // to this screen later.
        Intent toSave = shadowOf(oa).peekNextStartedActivity();
        ActivityOASaveData save = next(oa, ActivityOASaveData.class);
        assertEquals("Machine 1", text(save, R.id.OASaveDataLabelMachineName));
        ((TextView) save.findViewById(R.id.OASaveDataTextNoteEditText)).setText("bearing noisy");
        save.findViewById(R.id.OASaveDataButtonSave).performClick();
        // isFinishing shows that the save screen closed itself after writing.
        assertTrue(save.isFinishing());

        // One OA row and one control row are expected. The control row carries kind O and the
        // hierarchy names, and it points at the OA row through DataID.
        MeasuredDataOA[] rows = new MeasuredDataOAHelper().getMany("");
        assertEquals(1, rows.length);
        MeasuredDataOA row = rows[0];
        assertEquals(1L, (long) row.PointID);
        assertEquals("bearing noisy", row.Remark);
        // SingleMeas is 0 because no single-measurement setting was made for this run.
        assertEquals(0L, (long) row.SingleMeas);
        assertEquals(aRms, row.A_Rms, 0.001);
        assertEquals(vPeak, row.V_Peak, 0.001);
        assertEquals(D_PP, row.D_Peak, 0.01 * D_PP);
        assertEquals("Auto", row.Range);
        MeasuredDataCtrl[] ctrl = new MeasuredDataCtrlHelper().getMany("");
        assertEquals(1, ctrl.length);
        assertEquals("O", ctrl[0].MeasureKind);
        assertEquals(row.OADataID, ctrl[0].DataID);
        assertEquals("Plant 1", ctrl[0].PlantName);
        assertEquals("Point 1", ctrl[0].PointName);
        assertEquals("H", ctrl[0].Direction);

        // Back on the measurement screen the saved results are cleared.
        shadowOf(oa).receiveResult(toSave, Activity.RESULT_OK, null);
        // After the OK result the screen disables Save and resets the values to the -.---
        // placeholder.
        assertFalse(oa.findViewById(R.id.OAVibMeasureButtonSave).isEnabled());
        assertEquals("-.---", text(oa, R.id.OAVibMeasureLabelAPeak));

        // Leaving the app from this screen: the next process, its own database gone, still has the reading.
        leaveMeasurementScreens();
        // The database is closed before its file is deleted, and the delete must succeed, so the
        // reading found afterwards cannot come from the old file.
        DatabaseLayer.getInstance().db.close();
        assertTrue(context().getDatabasePath("cvndb1.db").delete());
        newProcess();
        // The main screen is set up before querying, as the new process would start there.
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals("bearing noisy", new MeasuredDataOAHelper().getMany("")[0].Remark);
    }

    @Test
    public void judgesReadingAgainstIsoAndBearingBands() throws Exception {
        ActivityOAVibMeasure oa = openMeasurement(false);
        measure(oa);
        // Judge opens the judgement screen, whose ISO and Bearing buttons each open an evaluation
        // screen for this reading.
        oa.findViewById(R.id.OAVibMeasureButtonJudge).performClick();
        ActivityJudgement judge = next(oa, ActivityJudgement.class);

        judge.findViewById(R.id.JudgementButtonISO).performClick();
        ActivityISOEvaluation iso = next(judge, ActivityISOEvaluation.class);
        // Idling lets the evaluation screen apply its band colours before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // About 186 mm/s RMS is far over the class I limit of 4.5.
        assertTrue(text(iso, R.id.ISOEvaluationLabelMeasuredValue).endsWith("mm/s"));
        // Only the band the value falls in gets a colour and the others stay black, so a black
        // Good and a highlighted Danger place the reading in Danger.
        assertEquals(Color.BLACK, background(iso, R.id.ISOEvaluationLabelGood));
        assertEquals(Color.rgb(235, 78, 36), background(iso, R.id.ISOEvaluationLabelDanger));
        // Help shows a dialog titled after the screen.
        iso.findViewById(R.id.ButtonHelp).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("ISO Evaluation", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The judgement screen is still open, so its second button is pressed on the same
        // instance.
        judge.findViewById(R.id.JudgementButtonBearing).performClick();
        ActivityBearingEvaluation bearing = next(judge, ActivityBearingEvaluation.class);
        shadowOf(Looper.getMainLooper()).idle();
        // A plain sine has almost no envelope in the E3 band.
        assertEquals(Color.rgb(90, 175, 139), background(bearing, R.id.BearingEvaluationLabelGood));
        assertEquals(Color.BLACK, background(bearing, R.id.BearingEvaluationLabelDanger));
        bearing.findViewById(R.id.ButtonHelp).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Bearing Evaluation", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void singleMeasurementSendsOneRequest() throws Exception {
        ActivityOAVibMeasure oa = openMeasurement(false);
        // Sets a single displacement measurement at full-scale index 2 through the settings
        // screen, and hands OK back before measuring.
        singleMeasurement(oa, R.id.MeasurementSetupRadioD, 2);
        measure(oa);

        // One V/D request at gain index 1 (X2); the stand-in reports gain 2 for the same counts,
        // so the displacement shown is half. Only the displacement is shown.
        List<String> cmds = sensor.received();
        // A single-measurement run sends only its one stage's request, whose prefix matches the
        // V/D request of a full run.
        assertEquals(1, cmds.size());
        assertTrue(cmds.get(0).startsWith("0000000001,00001400,00000002,00000400,00000003,00000252,00000004,00000001,"));
        // D_PP / 2 is about 422.6 um, checked within 1% of the full D_PP, about ±8.5 um.
        assertEquals(D_PP / 2, number(oa, R.id.OAVibMeasureLabelDPeak), 0.01 * D_PP);
        // The stages that were not taken keep the -.--- placeholder.
        assertEquals("-.---", text(oa, R.id.OAVibMeasureLabelAPeak));
        assertEquals("-.---", text(oa, R.id.OAVibMeasureLabelVPeak));
        assertEquals("-.---", text(oa, R.id.OAVibMeasureLabelEPeak));
    }

    @Test
    public void zeroSensitivityGivesDemoData() throws Exception {
        // mainScreen starts the sensor and its network but does not connect yet.
        ActivityMain main = mainScreen();
        // The first-run dialog leads to the sensor screen, where the sensitivity is set to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivitySensor sensorScreen = next(main, ActivitySensor.class);
        ((TextView) sensorScreen.findViewById(R.id.SensorTextSensitivity)).setText("0");
        // Saving stores the zero sensitivity before any connection is made.
        sensorScreen.findViewById(R.id.SensorButtonSave).performClick();

        // Connect over WiFi, then open the measurement screen the same way the helper does.
        connect(main, false);
        ActivityOAVibMeasure oa = openMeasurement(main);
        // Once the sensor is reported ready, no later state text replaces the demo's.
        idleUntil(() -> text(oa, R.id.OAVibMeasureLabelStatus).startsWith(SSID), 30000);
        measure(oa);

        // The status reads Demo Data instead of the network name.
        assertEquals("Demo Data", text(oa, R.id.OAVibMeasureLabelStatus));
        // The demo acceleration is a 160 Hz sine of 1.0253 g.
        assertEquals(1.025, number(oa, R.id.OAVibMeasureLabelAPeak), 0.002);
        assertTrue(number(oa, R.id.OAVibMeasureLabelVPeak) > 0);
        assertTrue(oa.findViewById(R.id.OAVibMeasureButtonJudge).isEnabled());
        // No request reached the sensor, so the values come only from generated data.
        assertTrue(sensor.received().isEmpty());
    }

    @Test
    public void waitsForNetworkAndRetriesUnreachableSensor() throws Exception {
        // The sensor network is down, and nothing listens yet at the sensor address.
        int port;
        // Binding port 0 yields a free loopback port. Closing the socket at the end of the try
        // leaves nothing listening there, so connections to it fail.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // The sensor address is set to that port before the main screen starts.
        deviceAddress("127.0.0.1," + port);
        sensorNetwork(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        connect(main, false);
        ActivityOAVibMeasure oa = openMeasurement(main);
        Button start = oa.findViewById(R.id.OAVibMeasureButtonStart);

        // With the network down the status shows Not connected and Start stays disabled.
        idleUntil(() -> text(oa, R.id.OAVibMeasureLabelStatus).equals("Not connected"), 30000);
        assertFalse(start.isEnabled());
        // Bringing the network up enables Start, but the first connection attempt fails because
        // nothing listens yet.
        sensorNetwork(true);
        idleUntil(start::isEnabled, 30000);
        start.performClick();
        idleUntil(() -> text(oa, R.id.OAVibMeasureLabelStatus).endsWith("Connection failed"), 30000);
        // The connection is retried until the sensor answers; then the reading completes.
        sensor = new standin.SensorStandIn(port, 0).start();
        idleUntil(() -> oa.findViewById(R.id.OAVibMeasureButtonSave).isEnabled(), 60000);
        assertEquals(A_PEAK, number(oa, R.id.OAVibMeasureLabelAPeak), 0.01);
    }

    @Test
    public void judgementOffersOnlyTakenReadingsAndConvertsUserLimits() throws Exception {
        ActivityOAVibMeasure oa = openMeasurement(false);
        // A single acceleration measurement at full-scale index 0, so only A is taken and one
        // request is sent.
        singleMeasurement(oa, R.id.MeasurementSetupRadioA, 0);
        measure(oa);
        assertEquals(1, sensor.received().size());

        oa.findViewById(R.id.OAVibMeasureButtonJudge).performClick();
        ActivityJudgement judge = next(oa, ActivityJudgement.class);
        // For this acceleration-only reading ISO and Bearing stay disabled while User is enabled.
        assertFalse(judge.findViewById(R.id.JudgementButtonISO).isEnabled());
        assertFalse(judge.findViewById(R.id.JudgementButtonBearing).isEnabled());
        assertTrue(judge.findViewById(R.id.JudgementButtonUser).isEnabled());
        // Without limit.txt the built-in limits hold: 1, 3, 6 m/s^2, shown in g.
        assertTrue(new java.io.File(LimitsAndRouteTest.root(), "limit.txt").delete());
        judge.findViewById(R.id.JudgementButtonUser).performClick();
        ActivityUserEvaluation user = next(judge, ActivityUserEvaluation.class);
        shadowOf(Looper.getMainLooper()).idle();
        // 1 and 3 m/s^2 divided by standard gravity give 0.102 and 0.306 g.
        assertEquals("0.102 – 0.306", text(user, R.id.UserEvaluationLabelSatisfactoryRange));
        // The measured value is A RMS to three decimals, about 12.026 g.
        assertTrue(text(user, R.id.UserEvaluationLabelMeasuredValue).startsWith(String.format("Measured: %1.3f", A_PEAK / Math.sqrt(2))));
        // 12.026 g is far above 6 m/s^2, about 0.612 g, so Danger is highlighted.
        assertEquals(Color.rgb(235, 78, 36), background(user, R.id.UserEvaluationLabelDanger));
    }

    @Test
    public void valueOnBandBoundaryMarksLowerBandPerClass() {
        // The evaluation screen is built directly with a Value extra of 4.5, without any
        // measurement.
        Intent toIso = new Intent(context(), ActivityISOEvaluation.class).putExtra("Value", 4.5);
        ActivityISOEvaluation iso = Robolectric.buildActivity(ActivityISOEvaluation.class, toIso).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Class I: 1.4 / 2.8 / 4.5 mm/s, so 4.5 is still Caution.
        assertEquals(Color.rgb(235, 186, 36), background(iso, R.id.ISOEvaluationLabelCaution));
        assertEquals(Color.BLACK, background(iso, R.id.ISOEvaluationLabelDanger));
        // Class IV: 3.5 / 7.1 / 11.0, so Fair.
        ((Spinner) iso.findViewById(R.id.ISOEvaluationSpinnerSeverity)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 selects class IV, whose Fair range is shown as 3.5 – 7.1; 4.5 lies inside it.
        assertEquals("3.5 – 7.1", text(iso, R.id.ISOEvaluationLabelFairRange));
        assertEquals(Color.rgb(235, 228, 36), background(iso, R.id.ISOEvaluationLabelFair));
        assertEquals(Color.BLACK, background(iso, R.id.ISOEvaluationLabelCaution));

        // The bearing screen takes the same Value extra, here 1.0 gE, exactly on a band bound.
        Intent toBearing = new Intent(context(), ActivityBearingEvaluation.class).putExtra("Value", 1.0);
        ActivityBearingEvaluation bearing = Robolectric.buildActivity(ActivityBearingEvaluation.class, toBearing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Class 1: 0.5 / 1.0 / 2.0 gE, so 1.0 is Satisfactory; class 3: 1.0 / 4.0 / 10.0, so Good.
        assertEquals(Color.rgb(235, 228, 36), background(bearing, R.id.BearingEvaluationLabelSatisfactory));
        ((Spinner) bearing.findViewById(R.id.BearingEvaluationSpinnerSeverity)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 selects class 3, where 1.0 equals the Good bound and is still marked Good.
        assertEquals(Color.rgb(90, 175, 139), background(bearing, R.id.BearingEvaluationLabelGood));
        assertEquals(Color.BLACK, background(bearing, R.id.BearingEvaluationLabelSatisfactory));
    }

    @Test
    public void resultsStayWhenTheScreenIsRecreated() throws Exception {
        ActivityMain main = mainScreen();
        connect(main, false);
        main.findViewById(R.id.MainButtonOAVibMeasure).performClick();
        // The controller is built here, not through the helper, so the test can call recreate on
        // it; it is still added to measuring for teardown.
        ActivityController<ActivityOAVibMeasure> c = Robolectric.buildActivity(ActivityOAVibMeasure.class,
                shadowOf(main).getNextStartedActivity()).setup();
        measuring.add(c);
        measure(c.get());
        String ePeak = text(c.get(), R.id.OAVibMeasureLabelEPeak);

        c.recreate();   // as after a configuration change
        // The E peak text after recreation must equal the one captured before it.
        assertEquals(ePeak, text(c.get(), R.id.OAVibMeasureLabelEPeak));
    }

    @Test
    public void opensWithNoRouteLoadedAndNoPoints() {
        sensorNetwork(false);
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Deleting point 1 and clearing inspectList leave the screen with no points and no route,
        // so it must open showing Route No. 0.
        new MasterPointHelper().delete(1);
        CoreSettings.inspectList = null;   // as in a later process that starts on this screen
        ActivityController<ActivityOAVibMeasure> c = Robolectric.buildActivity(ActivityOAVibMeasure.class).setup();
        measuring.add(c);
        assertEquals("Route No. 0", text(c.get(), R.id.OAVibMeasureLabelRecordNo));
    }

    /** A record given by the "Load" extra: A peak 2 g, V 3 mm/s, D 4 um, E1-E3 peaks 1, 5 and 6 gE. */
    @Test
    public void loadedRecordShowsDisplayUnitsAndTheChosenBandItTook() {
        sensorNetwork(false);
        Robolectric.buildActivity(ActivityMain.class).setup();
        // In ISOmps units acceleration is shown in m/s^2: 2 g × 9.80665 = 19.613, and E3's 6 gE
        // gives 58.840.
        CoreSettings.Units = HMI.UnitType.ISOmps;
        ActivityOAVibMeasure full = load(0, 0);
        assertEquals("19.613", text(full, R.id.OAVibMeasureLabelAPeak));
        assertEquals("58.840", text(full, R.id.OAVibMeasureLabelEPeak));   // E3, the default band
        ((Spinner) full.findViewById(R.id.OAVibMeasureSpinnerEType)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner index 1 selects E2, shown as 5 × 9.80665 = 49.033.
        assertEquals("49.033", text(full, R.id.OAVibMeasureLabelEPeak));

        ActivityOAVibMeasure e2 = load(1, 4);   // a single E2 measurement
        // With single mode 4 only E2 is shown, so every value, including the E peak under the
        // default E3, stays -.--- although the row stores them all.
        assertEquals("-.---", text(e2, R.id.OAVibMeasureLabelAPeak));
        assertEquals("-.---", text(e2, R.id.OAVibMeasureLabelVPeak));
        assertEquals("-.---", text(e2, R.id.OAVibMeasureLabelDPeak));
        assertEquals("-.---", text(e2, R.id.OAVibMeasureLabelEPeak));
        ((Spinner) e2.findViewById(R.id.OAVibMeasureSpinnerEType)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("49.033", text(e2, R.id.OAVibMeasureLabelEPeak));
    }

    @Test
    public void saveScreenOpenedWithoutAPointTakesARemarkOnceOneIsChosen() {
        sensorNetwork(false);
        Robolectric.buildActivity(ActivityMain.class).setup();
        // With SelectedPointID 0 no point is chosen, and the remark field starts disabled.
        CoreSettings.SelectedPointID = 0;
        ActivityOASaveData save = Robolectric.buildActivity(ActivityOASaveData.class,
                new Intent(context(), ActivityOASaveData.class).putExtra("Taken", 1L)).setup().get();
        assertFalse(save.findViewById(R.id.OASaveDataTextNoteEditText).isEnabled());

        save.findViewById(R.id.ButtonHierachy).performClick();
        // getNextStartedActivity removes the intent, which is then used to match the returned
        // result.
        Intent toHierarchy = shadowOf(save).getNextStartedActivity();
        assertEquals(ActivityHierarchy.class.getName(), toHierarchy.getComponent().getClassName());
        // The hierarchy's answer when point 1 is selected there.
        shadowOf(save).receiveResult(toHierarchy, Activity.RESULT_OK, new Intent().putExtra("ID", 1L));
        assertEquals("Point 1", text(save, R.id.OASaveDataLabelPointName));
        // Choosing a point enables both Save and the remark field.
        assertTrue(save.findViewById(R.id.OASaveDataButtonSave).isEnabled());
        assertTrue(save.findViewById(R.id.OASaveDataTextNoteEditText).isEnabled());
    }

    /**
     * Saves a base O record for point 1, then rewrites its OA row with the given
     * single-measurement fields and fixed values, and opens the measurement screen on it through
     * the Load extra. The record number returned by saveRecord finds the control row, and that
     * row's DataID finds the OA row.
     */
    private ActivityOAVibMeasure load(long singleMeas, long singleMode) {
        long dataNo = DataTestBase.saveRecord("O", 1, 0);
        MeasuredDataOA oa = new MeasuredDataOAHelper().get(new MeasuredDataCtrlHelper().get(dataNo).DataID);
        oa.SingleMeas = singleMeas;
        oa.SingleMode = singleMode;
        oa.A_Peak = 2f;
        oa.V_Peak = 3f;
        oa.D_Peak = 4f;
        oa.E1_Peak = 1f;
        oa.E2_Peak = 5f;
        oa.E3_Peak = 6f;
        // The row is saved before the screen is built, so the screen's setup reads the rewritten
        // values.
        new MeasuredDataOAHelper().save(oa);
        ActivityController<ActivityOAVibMeasure> c = Robolectric.buildActivity(ActivityOAVibMeasure.class,
                new Intent(context(), ActivityOAVibMeasure.class).putExtra("Load", dataNo)).setup();
        measuring.add(c);
        return c.get();
    }

    @Test
    public void fullScaleSignalIsFlaggedOverRange() throws Exception {
        ActivityOAVibMeasure oa = openMeasurement(false);
        // 32700 counts is close to the 32768 full scale and about 3.99 times the default 8192.
        sensor.setAmplitude(32700);
        measure(oa);
        // A scales linearly: 17.007 × 32700 / 8192 ≈ 67.89 g, checked within 0.05.
        assertEquals(A_PEAK * 32700 / 8192, number(oa, R.id.OAVibMeasureLabelAPeak), 0.05);
        // The over-range warning at the end of the status text is waited for, up to 30 s.
        idleUntil(() -> text(oa, R.id.OAVibMeasureLabelStatus).endsWith("Over range!"), 30000);
    }
}
