/*
 * Drives the wave and FFT analysis screens through Robolectric against the sensor that startSensor
 * launches. Every activity is launched through launch(), which records its controller in screens.
 * open() starts the activity the previous screen asked for and pauses the caller; returnTo() hands
 * a finished child's result to its parent and resumes the parent, using paused so that no screen
 * is paused or resumed twice. measure(), runUntil() and idleFor() move the main looper forward by
 * real elapsed time, so the app's timers run while the sensor answers. Saved records are checked
 * through the database helpers and by reading the data files back with readDoubles.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrl;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrlHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFT;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFTHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWV;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWVHelper;
import uk.co.syvemex.CardVibroBase.Utility.Constant;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

/**
 * Wave and FFT analysis from the main screen's FFT button against the stand-in sensor (100 Hz,
 * 8192 counts, which the WMV defaults of 22.05 mV/g scale to 17.007 g). Default settings: 51200
 * samples/s, 2048 samples, so the spectrum has 25 Hz lines and 100 Hz is line 4.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveAnalysisTest extends AppTestBase {
    /**
     * Upper bound in milliseconds for each idleUntil wait.
     */
    private static final long WAIT = 30000;
    /**
     * Each launched activity mapped to its controller, used to pause, resume and recreate it.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    /**
     * Activities currently paused. The add and remove results decide whether pause or resume
     * really runs, so each happens once per state change.
     */
    private final Set<Activity> paused = new HashSet<>();

    @After
    public void leaveScreens() {
        for (Activity screen : screens.keySet())
            pause(screen);   // stops the wave screens' timers
    }

    // ---- jobs ----

    @Test
    public void startAcquiresOnceShowingProgressBatteryAndWave() throws Exception {
        startSensor();
        ActivityWaveAnalysis wave = waveScreen();
        // 250 Hz end frequency (640 samples/s) and 1600 lines (4096 samples): 6.4 s of acquisition
        chooseSettings(wave, R.id.WaveSetupSpinnerEndFrequency, 8, R.id.WaveSetupSpinnerLines, 4);
        List<String> status = watch(wave, R.id.WaveAnalysisLabelStatus);

        measure(wave);

        // One acquisition means one request. Its fields carry 0x280 = 640 and 0x1000 = 4096,
        // matching the chosen rate and sample count.
        assertEquals(1, sensor.received().size());
        assertTrue(sensor.received().get(0).startsWith("0000000001,00000280,00000002,00001000,"));
        // The stand-in answers at once, so the transfer figure can take the acquisition one's place.
        assertTrue(status.toString(), status.stream().anyMatch(t -> t.matches("(?s).*(Acquisition|Transfer) [1-9][0-9]?% complete")));
        assertTrue(text(wave, R.id.WaveAnalysisLabelStatus).startsWith(SSID + " (FW 1, 2.88 V)"));
        assertEquals("250 Hz", text(wave, R.id.WaveAnalysisLabelEndValue));
        // For a pure sine, RMS is peak/√2 (17.007 / 1.41421 = 12.026) and the crest factor is
        // peak/RMS = 1.414.
        assertEquals("17.007", text(wave, R.id.WaveAnalysisLabelPeak));
        assertEquals("12.026", text(wave, R.id.WaveAnalysisLabelRMS));
        assertEquals("1.414", text(wave, R.id.WaveAnalysisLabelCF));
        // Start is enabled again once the acquisition has finished.
        assertTrue(wave.findViewById(R.id.WaveAnalysisButtonStart).isEnabled());
    }

    @Test
    public void waveAndFftButtonsSwitchTheGraphAndTouchMovesCursorsZoomsAndPans() throws Exception {
        startSensor();
        ActivityWaveAnalysis wave = waveScreen();
        measure(wave);
        GraphView graph = wave.findViewById(R.id.WaveAnalysisGraphView);
        // The time graph is shown first.
        assertEquals("Secs", graph.getXLabel());

        wave.findViewById(R.id.ButtonFFT).performClick();
        assertEquals("Hz", graph.getXLabel());
        assertEquals("g", graph.getYLabel());
        // 100 Hz × 60 = 6000 cycles per minute, shown as "6 Kcpm".
        assertEquals("17.007 @ 100 Hz (6 Kcpm)", text(wave, R.id.WaveAnalysisLabelPeak));
        // RMS is hidden in the spectrum view.
        assertEquals(View.INVISIBLE, wave.findViewById(R.id.WaveAnalysisLabelRMS).getVisibility());
        // The graph needs a drawn size before it can map touch positions.
        draw(wave);
        // y is the vertical middle of the graph inside the window.
        float y = wave.findViewById(R.id.WaveAnalysisGraphArea).getTop() + graph.getHeight() / 2f;

        doubleTap(wave, 160, y);   // cursor 1 under the finger, cursor 2 30 px to its right
        assertEquals(View.VISIBLE, wave.findViewById(R.id.WaveAnalysisLinearLayoutCursorInfo).getVisibility());
        assertEquals(View.GONE, wave.findViewById(R.id.WaveAnalysisTableLayoutMeasurementInfo).getVisibility());
        double c1 = cursor(wave, R.id.WaveAnalysisLabelCursor1X), c2 = cursor(wave, R.id.WaveAnalysisLabelCursor2X);
        assertTrue(c1 > 0 && c2 > c1);
        // The margin label shows cursor 2 minus cursor 1.
        assertEquals(c2 - c1, cursor(wave, R.id.WaveAnalysisLabelMarginX), 1e-6);

        drag(wave, 160, 100, y);   // cursor 1 follows the finger
        // Dragging cursor 1 left lowers its frequency and leaves cursor 2 in place.
        assertTrue(cursor(wave, R.id.WaveAnalysisLabelCursor1X) < c1);
        assertEquals(c2, cursor(wave, R.id.WaveAnalysisLabelCursor2X), 1e-6);
        doubleTap(wave, 160, y);   // cursors off
        assertEquals(View.GONE, wave.findViewById(R.id.WaveAnalysisLinearLayoutCursorInfo).getVisibility());

        pinchOut(wave, 160, y);    // zoom in around x 160: 30 px now span fewer Hz
        doubleTap(wave, 160, y);
        double zoomed = cursor(wave, R.id.WaveAnalysisLabelCursor2X) - cursor(wave, R.id.WaveAnalysisLabelCursor1X);
        // After zooming in, the same 30 px span covers less than 80 % of the earlier frequency
        // range.
        assertTrue(zoomed < (c2 - c1) * 0.8);
        // Zooming around x 160 keeps cursor 1 within one earlier span of its old frequency.
        assertEquals(c1, cursor(wave, R.id.WaveAnalysisLabelCursor1X), c2 - c1);
        doubleTap(wave, 160, y);

        drag(wave, 200, 120, y);   // pan: the chart moves left, higher frequencies come under x 160
        doubleTap(wave, 160, y);
        // After panning, cursor 1 lands higher than the old one plus the zoomed span.
        assertTrue(cursor(wave, R.id.WaveAnalysisLabelCursor1X) > c1 + zoomed);
    }

    @Test
    public void top5ListsTheHighestPeaksAndReturnsTheTwoNewestTicksAsCursors() throws Exception {
        startSensor();
        ActivityWaveAnalysis wave = waveScreen();
        measure(wave);
        wave.findViewById(R.id.ButtonFFT).performClick();
        draw(wave);

        wave.findViewById(R.id.WaveAnalysisButtonTop5).performClick();
        ActivityTop5 top5 = open(wave, ActivityTop5.class);
        // The strongest line is 100 Hz at 17.007 g. The next peaks are small leakage values,
        // listed in descending order.
        assertEquals("100.00", text(top5, R.id.Top5LabelFreq1));
        assertEquals("17.007", text(top5, R.id.Top5LabelAccel1));
        assertEquals("g", text(top5, R.id.Top5LabelUnit1));
        double a2 = Double.parseDouble(text(top5, R.id.Top5LabelAccel2));
        assertTrue(a2 < 0.1 && Double.parseDouble(text(top5, R.id.Top5LabelAccel3)) <= a2);
        String f2 = text(top5, R.id.Top5LabelFreq2), f3 = text(top5, R.id.Top5LabelFreq3);

        for (int box : new int[] {R.id.Top5CheckBox1, R.id.Top5CheckBox2, R.id.Top5CheckBox3})
            top5.findViewById(box).performClick();
        // Ticking a third box drops the oldest tick, so only boxes 2 and 3 stay checked.
        assertFalse(((CheckBox) top5.findViewById(R.id.Top5CheckBox1)).isChecked());   // at most two ticks
        top5.findViewById(R.id.Top5ButtonOK).performClick();
        returnTo(wave, top5);

        assertEquals(View.VISIBLE, wave.findViewById(R.id.WaveAnalysisLinearLayoutCursorInfo).getVisibility());
        // Frequencies are shown with two decimals, so cursors must match them to within 0.005.
        assertEquals(Double.parseDouble(f2), cursor(wave, R.id.WaveAnalysisLabelCursor1X), 0.005);
        assertEquals(Double.parseDouble(f3), cursor(wave, R.id.WaveAnalysisLabelCursor2X), 0.005);
    }

    @Test
    public void waveSettingsOkAppliesDefaultSavesInfoHelpsBackCancels() {
        ActivityWaveAnalysis wave = waveScreen();
        wave.findViewById(R.id.ButtonSettings).performClick();
        ActivityWaveSettings settings = open(wave, ActivityWaveSettings.class);
        select(settings, R.id.WaveSetupSpinnerEndFrequency, 6);   // 1000 Hz
        select(settings, R.id.WaveSetupSpinnerWindow, 2);         // FlatTop

        settings.findViewById(R.id.ButtonInfo).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals("Wave Settings", shadowOf(help).getTitle().toString());
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Default saves the current choices as preferences, shows the toast and leaves the screen
        // open.
        settings.findViewById(R.id.WaveSetupButtonDefault).performClick();
        assertEquals(settings.getString(R.string.MesurementSetupToastSettingSave), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        SharedPreferences prefs = context().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        assertEquals(6, prefs.getInt("DeviceEndFrequencyIndex", -1));
        assertEquals(2, prefs.getInt("DeviceWindowTypeIndex", -1));

        select(settings, R.id.WaveSetupSpinnerWindow, 1);         // Rectangular, OK only
        settings.findViewById(R.id.WaveSetupButtonOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        returnTo(wave, settings);
        // OK applies the window to CoreSettings but does not write it to preferences, which still
        // hold 2 from Default.
        assertEquals(1, CoreSettings.DeviceWindowTypeIndex);
        assertEquals(2, prefs.getInt("DeviceWindowTypeIndex", -1));
        assertEquals("1000 Hz", text(wave, R.id.WaveAnalysisLabelEndValue));

        wave.findViewById(R.id.ButtonSettings).performClick();
        settings = open(wave, ActivityWaveSettings.class);
        // Reopened settings show the applied window, not the saved one.
        assertEquals(1, ((Spinner) settings.findViewById(R.id.WaveSetupSpinnerWindow)).getSelectedItemPosition());
        select(settings, R.id.WaveSetupSpinnerWindow, 0);
        settings.findViewById(R.id.ButtonBack).performClick();
        // Back cancels, so the choice of 0 is dropped and the window stays 1.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        returnTo(wave, settings);
        assertEquals(1, CoreSettings.DeviceWindowTypeIndex);
    }

    @Test
    public void saveWritesRowsAndFilesAndContinueKeepsTheData() throws Exception {
        startSensor();
        // English units: the saved rows must record UnitSetting 1.
        CoreSettings.Units = HMI.UnitType.English;
        ActivityWaveAnalysis wave = waveScreen();
        chooseSettings(wave, R.id.WaveSetupSpinnerWindow, 1);   // Rectangular
        measure(wave);
        wave.findViewById(R.id.ButtonFFT).performClick();

        ActivityWaveSaveData save = saveScreen(wave);
        assertEquals("Machine 1", text(save, R.id.WaveSaveDataLabelMachineName));
        assertEquals("Point 1", text(save, R.id.WaveSaveDataLabelPointName));
        assertEquals(save.getString(R.string.LabelFFT), text(save, R.id.WaveSaveDataLabelMode));
        // Continue writes the record but keeps the data on screen, as the peak check below shows.
        save.findViewById(R.id.WaveSaveDataButtonContinue).performClick();
        idleUntil(save::isFinishing, WAIT);
        returnTo(wave, save);
        assertEquals("17.007 @ 100 Hz (6 Kcpm)", text(wave, R.id.WaveAnalysisLabelPeak));

        MeasuredDataCtrl fftCtrl = new MeasuredDataCtrlHelper().getMany("")[0];
        assertEquals("F", fftCtrl.MeasureKind);
        assertEquals("Plant 1", fftCtrl.PlantName);
        assertEquals("Point 1", fftCtrl.PointName);
        MeasuredDataFFT fft = new MeasuredDataFFTHelper().get(fftCtrl.DataID);
        // End frequency is the rate divided by 2.56: 51200 / 2.56 = 20000 Hz.
        assertEquals(Long.valueOf(20000), fft.Frequency);
        assertEquals(Long.valueOf(51200), fft.Sampling);
        assertEquals(Long.valueOf(1), fft.WindowType);
        assertEquals(Long.valueOf(1), fft.UnitSetting);
        // Folder_File starts with a backslash (as storeRecord writes it), which substring(1)
        // removes.
        double[] spectrum = readDoubles(new File(CoreSettings.FFTFolder, fft.Folder_File.substring(1)));
        assertEquals(800, spectrum.length);   // the 1024 lines up to 20 kHz
        // At 25 Hz per line, index 4 is 100 Hz.
        assertEquals(17.007, spectrum[4], 0.001);

        wave.findViewById(R.id.ButtonWave).performClick();
        save = saveScreen(wave);
        assertEquals(save.getString(R.string.LabelWave), text(save, R.id.WaveSaveDataLabelMode));
        // Save, unlike Continue, clears the result: the peak shows no value and Save turns off.
        save.findViewById(R.id.WaveSaveDataButtonSave).performClick();
        idleUntil(save::isFinishing, WAIT);
        returnTo(wave, save);
        assertEquals(wave.getString(R.string.LabelNoValueOf1dot3), text(wave, R.id.WaveAnalysisLabelPeak));
        assertFalse(wave.findViewById(R.id.WaveAnalysisButtonSave).isEnabled());

        // The second control row belongs to the wave record saved after the FFT.
        MeasuredDataCtrl waveCtrl = new MeasuredDataCtrlHelper().getMany("")[1];
        assertEquals("W", waveCtrl.MeasureKind);
        MeasuredDataWV wv = new MeasuredDataWVHelper().get(waveCtrl.DataID);
        assertEquals(Long.valueOf(51200), wv.Sampling);
        assertEquals(Long.valueOf(2048), wv.MemSamplingNum);
        assertEquals(Long.valueOf(1), wv.UnitSetting);
        double[] samples = readDoubles(new File(CoreSettings.WaveFolder, wv.Folder_File.substring(1)));
        assertEquals(2048, samples.length);
        assertEquals(17.007, max(samples), 0.001);
    }

    @Test
    public void savedRecordsOpenFromTheListStepWithArrowsAndShowInfoReadOnly() {
        sensorNetwork(true);
        // 40 lines × 2.5 Hz = 100 Hz.
        ActivityMain main = launch(Robolectric.buildActivity(ActivityMain.class));
        double[] spectrum = new double[512];   // 2560 samples/s, 2.5 Hz lines: 5 g at 100 Hz
        spectrum[40] = 5.0;
        storeRecord("F", "r1.cfd", spectrum, "bearing noise");
        double[] samples = new double[1024];   // 160 Hz at 2560 samples/s, 3 g peak
        for (int i = 0; i < samples.length; i++)
            samples[i] = 3.0 * Math.sin(2 * Math.PI * 160 * i / 2560.0);
        storeRecord("W", "r2.cfw", samples, "");

        main.findViewById(R.id.MainButtonUtilities).performClick();
        ActivityUtilities utilities = open(main, ActivityUtilities.class);
        utilities.findViewById(R.id.UtilityButtonSaveData).performClick();
        ActivitySaveData list = open(utilities, ActivitySaveData.class);
        ListView records = list.findViewById(R.id.SaveDataListViewRecords);
        assertEquals(2, records.getCount());
        // The first record is selected, then View opens it.
        shadowOf(records).performItemClick(0);
        list.findViewById(R.id.SaveDataButtonView).performClick();

        ActivityWaveAnalysis review = reviewScreen(list);
        assertEquals("5.000 @ 100 Hz (6 Kcpm)", text(review, R.id.WaveAnalysisLabelPeak));
        // Both records use 2560 samples/s, and 2560 / 2.56 = 1000 Hz.
        assertEquals("1000 Hz", text(review, R.id.WaveAnalysisLabelEndValue));
        // In this mode the status names the record number, plant, machine, point and direction.
        assertTrue(text(review, R.id.WaveAnalysisLabelStatus).startsWith("1: Plant 1, Machine 1, Point 1, H"));
        // When showing a saved record, Start is labelled "<" for the previous record and Save ">"
        // for the next.
        assertEquals("<", text(review, R.id.WaveAnalysisButtonStart));

        review.findViewById(R.id.ButtonInfo).performClick();
        ActivityWaveSaveData info = open(review, ActivityWaveSaveData.class);
        assertEquals("bearing noise", text(info, R.id.WaveSaveDataTextNoteTextView));
        // The info screen is read-only: no Save button and no editable note.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.WaveSaveDataButtonSave).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.WaveSaveDataTextNoteEditText).getVisibility());
        info.findViewById(R.id.ButtonBack).performClick();
        returnTo(review, info);

        review.findViewById(R.id.WaveAnalysisButtonSave).performClick();   // ">"
        // Stepping finishes this screen and has the list open the next record in a new one.
        returnTo(list, review);
        review = reviewScreen(list);
        // The wave record's peak is the 3 g sine amplitude.
        assertEquals("3.000", text(review, R.id.WaveAnalysisLabelPeak));
        assertEquals("1000 Hz", text(review, R.id.WaveAnalysisLabelEndValue));
        assertTrue(text(review, R.id.WaveAnalysisLabelStatus).startsWith("2: "));

        review.findViewById(R.id.WaveAnalysisButtonStart).performClick();  // "<"
        returnTo(list, review);
        review = reviewScreen(list);
        assertEquals("5.000 @ 100 Hz (6 Kcpm)", text(review, R.id.WaveAnalysisLabelPeak));
    }

    // ---- rules and error paths ----

    @Test
    public void eachWindowGivesItsOwnAmplitudeForASignalBetweenLines() throws Exception {
        startSensor().setFrequency(106.25);   // a quarter of a line above 100 Hz
        ActivityWaveAnalysis wave = waveScreen();
        // Rectangular and Hanning lose 10 % and 4 % a quarter line off centre, FlatTop under 0.1 %
        int[] windows = {1, 0, 2};
        // 17.007 × 0.90 ≈ 15.31, and 17.007 × 0.96 ≈ 16.33.
        double[] expected = {15.313, 16.332, 17.0};
        for (int i = 0; i < windows.length; i++) {
            chooseSettings(wave, R.id.WaveSetupSpinnerWindow, windows[i]);
            measure(wave);
            wave.findViewById(R.id.ButtonFFT).performClick();
            String peak = text(wave, R.id.WaveAnalysisLabelPeak);
            // 106.25 Hz is nearer the 100 Hz line than the 125 Hz one, so the peak stays there.
            assertTrue(peak, peak.endsWith(" @ 100 Hz (6 Kcpm)"));
            assertEquals("window " + windows[i], expected[i], Double.parseDouble(peak.split(" ")[0]), 0.01);
        }
    }

    @Test
    public void averagingTakesOneAcquisitionPerAverage() throws Exception {
        startSensor();
        ActivityWaveAnalysis wave = waveScreen();
        chooseSettings(wave, R.id.WaveSetupSpinnerAverages, 2);   // 4 averages
        List<String> status = watch(wave, R.id.WaveAnalysisLabelStatus);

        measure(wave);

        // Four averages ask the sensor four times.
        assertEquals(4, sensor.received().size());
        for (int n = 2; n <= 4; n++)
            assertTrue(status.contains("Averaging: " + n));
        wave.findViewById(R.id.ButtonFFT).performClick();
        assertEquals("17.007 @ 100 Hz (6 Kcpm)", text(wave, R.id.WaveAnalysisLabelPeak));

        // Exponential averaging of the same frame gives that frame.
        chooseSettings(wave, R.id.WaveSetupSpinnerAverageType, 1);
        measure(wave);
        wave.findViewById(R.id.ButtonFFT).performClick();
        assertEquals("17.007 @ 100 Hz (6 Kcpm)", text(wave, R.id.WaveAnalysisLabelPeak));
    }

    @Test
    public void continuousRepeatsUntilStop() throws Exception {
        startSensor();
        ActivityWaveAnalysis wave = waveScreen();
        TextView start = wave.findViewById(R.id.WaveAnalysisButtonStart);
        CheckBox continuous = wave.findViewById(R.id.WaveAnalysisCheckBoxContinuous);
        continuous.performClick();
        start.performClick();
        // While running, Start reads Stop and Continuous cannot be changed.
        assertEquals("Stop", start.getText().toString());
        assertFalse(continuous.isEnabled());
        // At least three requests prove that the cycle repeats.
        idleUntil(() -> sensor.received().size() >= 3, WAIT);
        assertEquals("17.007", text(wave, R.id.WaveAnalysisLabelPeak));

        start.performClick();
        assertEquals(wave.getString(R.string.OAVibMeasureButtonStart), start.getText().toString());
        // Stopping enables Save for the last result.
        assertTrue(wave.findViewById(R.id.WaveAnalysisButtonSave).isEnabled());
        int atStop = sensor.received().size();
        idleFor(4500);   // a running cycle would ask again every 3 ticks
        int after = sensor.received().size();
        // A request already under way may still arrive after Stop.
        assertTrue(after <= atStop + 1);
        // After that, nothing more is asked.
        idleFor(3500);
        assertEquals(after, sensor.received().size());
    }

    @Test
    public void recorderModeRecordsTheChosenDurationAsAWaveOnly() throws Exception {
        startSensor();
        ActivityWaveAnalysis wave = waveScreen();
        // 1000 Hz end frequency (2560 samples/s), Recorder, 5 s
        chooseSettings(wave, R.id.WaveSetupSpinnerEndFrequency, 6, R.id.WaveSetupSpinnerMode, 1,
                R.id.WaveSetupSpinnerDuration, 2);
        // Recorder mode shows its own panel and hides Continuous.
        assertEquals(View.VISIBLE, wave.findViewById(R.id.WaveAnalysisLinearLayoutREC).getVisibility());
        assertEquals(View.GONE, wave.findViewById(R.id.WaveAnalysisCheckBoxContinuous).getVisibility());

        measure(wave);

        // 0xA00 = 2560 samples/s, and 0x3200 = 12800 = 5 s × 2560.
        assertTrue(sensor.received().get(0).startsWith("0000000001,00000A00,00000002,00003200,"));
        assertEquals("17.007", text(wave, R.id.WaveAnalysisLabelPeak));
        // A recording has no Top 5.
        assertFalse(wave.findViewById(R.id.WaveAnalysisButtonTop5).isEnabled());
        wave.findViewById(R.id.ButtonFFT).performClick();
        // The FFT button does not switch a recording to the spectrum; the time axis stays.
        assertEquals("Secs", ((GraphView) wave.findViewById(R.id.WaveAnalysisGraphView)).getXLabel());
    }

    @Test
    public void zeroSensitivityShowsDemoDataWithoutAskingTheSensor() throws Exception {
        startSensor();
        // With zero sensitivity the screen makes data up instead of asking the sensor.
        CoreSettings.DeviceSensitivity = 0;
        ActivityWaveAnalysis wave = waveScreen();
        chooseSettings(wave, R.id.WaveSetupSpinnerEndFrequency, 6);   // 1000 Hz: 1.25 Hz lines

        wave.findViewById(R.id.WaveAnalysisButtonStart).performClick();

        assertEquals(wave.getString(R.string.WaveAnalysisDemoData), text(wave, R.id.WaveAnalysisLabelStatus));
        assertTrue(wave.findViewById(R.id.WaveAnalysisButtonSave).isEnabled());
        wave.findViewById(R.id.ButtonFFT).performClick();
        // 160 Hz × 60 = 9600 cpm, shown rounded as "10 Kcpm".
        assertTrue(text(wave, R.id.WaveAnalysisLabelPeak).endsWith(" @ 160 Hz (10 Kcpm)"));
        idleFor(1500);
        // Even after 1.5 s, no request has reached the sensor.
        assertTrue(sensor.received().isEmpty());
    }

    @Test
    public void noWifiOrNoSensorLeavesNothingToSave() throws Exception {
        startSensor().close();   // nothing listens at the sensor address
        sensorNetwork(false);
        ActivityMain main = launch(Robolectric.buildActivity(ActivityMain.class));
        main.findViewById(R.id.MainButtonFFTAnalysis).performClick();
        ActivityWaveAnalysis wave = open(main, ActivityWaveAnalysis.class);
        TextView status = wave.findViewById(R.id.WaveAnalysisLabelStatus);
        // With WiFi off, the screen reports no connection and Start stays disabled.
        idleUntil(() -> status.getText().toString().equals(wave.getString(R.string.WaveAnalysisStatusNotConnected)), WAIT);
        assertFalse(wave.findViewById(R.id.WaveAnalysisButtonStart).isEnabled());

        sensorNetwork(true);
        // Once the network comes up, Start becomes enabled.
        idleUntil(() -> wave.findViewById(R.id.WaveAnalysisButtonStart).isEnabled(), WAIT);
        wave.findViewById(R.id.WaveAnalysisButtonStart).performClick();
        String failed = wave.getString(R.string.WaveAnalysisStatusConnectFailed);
        // Nothing listens at the sensor address, so the connect fails and the status ends with the
        // failure text.
        idleUntil(() -> status.getText().toString().endsWith(failed), WAIT);
        assertFalse(wave.findViewById(R.id.WaveAnalysisButtonSave).isEnabled());
        // A failed connect leaves both Save and Start disabled.
        assertFalse(wave.findViewById(R.id.WaveAnalysisButtonStart).isEnabled());
    }

    @Test
    public void screenRecreatedInFftViewKeepsTheFftButtonPressed() {
        ActivityWaveAnalysis wave = waveScreen();
        wave.findViewById(R.id.ButtonFFT).performClick();
        // recreate() rebuilds the activity; the FFT view and its button images must carry over.
        ActivityWaveAnalysis again = (ActivityWaveAnalysis) screens.get(wave).recreate().get();
        assertEquals("Hz", ((GraphView) again.findViewById(R.id.WaveAnalysisGraphView)).getXLabel());
        assertTrue(shows(again.findViewById(R.id.ButtonFFT), R.drawable.btn_fft_pressed));
        assertTrue(shows(again.findViewById(R.id.ButtonWave), R.drawable.btn_wave_disabled));
    }

    @Test
    public void opensWithNoRouteLoadedAndNoPoints() {
        sensorNetwork(true);
        launch(Robolectric.buildActivity(ActivityMain.class));
        // Point 1 is removed and the inspection list cleared before the screen opens directly.
        new MasterPointHelper().delete(1);
        CoreSettings.inspectList = null;   // as in a later process that starts on this screen
        ActivityWaveAnalysis wave = launch(Robolectric.buildActivity(ActivityWaveAnalysis.class));
        assertEquals("Route No. 0", text(wave, R.id.WaveAnalysisLabelRecordNo));
    }

    @Test
    public void graphPlotsNewDataUnderCursorsAndSnapsAnEarlyCursorToTheFirstSample() {
        // shown starts flat and fresh starts with the ramp.
        double[] flat = new double[100], ramp = new double[100];
        for (int i = 0; i < ramp.length; i++)
            ramp[i] = i;
        GraphView shown = graphOf(flat), fresh = graphOf(ramp);
        int left = 0;
        // Scans right along y 150 to the first x that the graph takes as a tap on the chart.
        while (!shown.checkTapPos(left, 150))
            left++;
        // A double tap 10 px into the chart puts cursor 1 30 px to its left, before the first sample.
        shown.setCursorActive(left + 10, 150);
        // Cursor 1 would fall left of the first sample, so it is clamped to x value 0.
        assertEquals(0, shown.cursor[0].xValue, 0);
        fresh.setCursorActive(left + 10, 150);
        shown.setGraphData(ramp, 1, "g", "Hz", 0, 100, 0, 120);
        // After new data, the first graph must draw exactly what a graph built with that data
        // draws, cursors included.
        assertTrue(render(shown).sameAs(render(fresh)));
    }

    /** The other build (package uk.co.syvemex.CardVibroAir2): a stopped continuous FFT capture is saved with times in seconds. */
    @Test
    public void otherBuildSavesAStoppedContinuousSpectrumWithItsTimesInSeconds() throws Exception {
        startSensor();
        // Must run before the screens open so they see the other build.
        otherBuild();
        ActivityWaveAnalysis wave = waveScreen();
        wave.findViewById(R.id.ButtonFFT).performClick();
        wave.findViewById(R.id.WaveAnalysisCheckBoxContinuous).performClick();
        TextView start = wave.findViewById(R.id.WaveAnalysisButtonStart);
        start.performClick();
        // At least two continuous cycles before Stop.
        runUntil(() -> sensor.received().size() >= 2);
        start.performClick();   // Stop

        ActivityWaveSaveData save = saveScreen(wave);
        save.findViewById(R.id.WaveSaveDataButtonSave).performClick();
        idleUntil(save::isFinishing, WAIT);
        MeasuredDataFFT fft = new MeasuredDataFFTHelper().get(new MeasuredDataCtrlHelper().getMany("")[0].DataID);
        // 2048 samples at 51200 samples/s take 40 ms.
        assertEquals(0.04, fft.Time, 1e-6);
        assertEquals(0.04, fft.TimeConst, 1e-6);
    }

    @Test
    public void otherBuildDemoDataShowsItsSpectrum() throws Exception {
        startSensor();
        CoreSettings.DeviceSensitivity = 0;
        otherBuild();
        ActivityWaveAnalysis wave = waveScreen();
        wave.findViewById(R.id.WaveAnalysisButtonStart).performClick();
        wave.findViewById(R.id.ButtonFFT).performClick();
        // The 160 Hz sine lies nearest the 150 Hz line of the default 25 Hz lines.
        assertTrue(text(wave, R.id.WaveAnalysisLabelPeak).endsWith(" @ 150 Hz (9 Kcpm)"));
    }

    // ---- helpers ----

    /** As MyApp names the build from the package uk.co.syvemex.CardVibroAir2. */
    private static void otherBuild() throws Exception {
        // appEnum is static, so null is passed as the target.
        Field name = MyApp.class.getDeclaredField("appEnum");
        name.setAccessible(true);
        name.set(null, MyApp.ApplicationEnum.Air2);
    }

    /** Whether the view's background is the given drawable. */
    private static boolean shows(View view, int drawable) {
        // Compares the bitmaps pixel for pixel. Both backgrounds must be BitmapDrawables, or the
        // cast fails.
        return ((BitmapDrawable) view.getBackground()).getBitmap().sameAs(
                ((BitmapDrawable) view.getResources().getDrawable(drawable, null)).getBitmap());
    }

    /** A graph of the data on 0..100 x 0..120, drawn once as Android does before a touch. */
    private static GraphView graphOf(double[] data) {
        // An empty attribute set, as if the graph had been inflated with no XML attributes.
        GraphView graph = new GraphView(context(), Robolectric.buildAttributeSet().build());
        graph.setGraphData(data, 1, "g", "Hz", 0, 100, 0, 120);
        // The first draw gives the graph its size before any tap test.
        render(graph);
        return graph;
    }

    private static Bitmap render(View view) {
        // Every render uses the same fixed 400 × 300 canvas, so two renders can be compared.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Main screen with the sensor network connected, FFT button. */
    private ActivityWaveAnalysis waveScreen() {
        // The network must be connected before the main screen opens.
        sensorNetwork(true);
        ActivityMain main = launch(Robolectric.buildActivity(ActivityMain.class));
        main.findViewById(R.id.MainButtonFFTAnalysis).performClick();
        return open(main, ActivityWaveAnalysis.class);
    }

    private <T extends Activity> T launch(ActivityController<T> screen) {
        // setup() runs create, start and resume. The controller is kept for later pause, resume or
        // recreate.
        screens.put(screen.setup().get(), screen);
        return screen.get();
    }

    /** Starts the activity that `from` asked for, pausing `from` as Android does. */
    private <T extends Activity> T open(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // screen is opened once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The caller is paused first, as Android does before showing the new screen.
        pause(from);
        // The child is built with the caller's intent, so its extras arrive.
        return launch(Robolectric.buildActivity(expected, intent));
    }

    /** Hands the finished child's result to its parent, which Android then resumes. */
    private void returnTo(Activity parent, Activity child) {
        // The child must have called finish before its result is used.
        assertTrue(child.isFinishing());
        pause(child);
        // The result code and data are handed over by hand, because Robolectric does not deliver
        // them itself.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Only a paused parent is resumed, which keeps the controller's lifecycle in order.
        if (paused.remove(parent))
            screens.get(parent).resume();
        // Runs whatever the result and resume posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pause(Activity screen) {
        // Untracked or already-paused screens are left alone.
        if (screens.containsKey(screen) && paused.add(screen))
            screens.get(screen).pause();
    }

    /** Settings screen from the title bar: spinner id / position pairs, then OK. */
    private void chooseSettings(ActivityWaveAnalysis wave, int... spinnerAndPosition) {
        wave.findViewById(R.id.ButtonSettings).performClick();
        // peek leaves the intent queued. A null means a confirm dialog was shown instead of the
        // settings screen.
        if (shadowOf(wave).peekNextStartedActivity() == null) {   // unsaved data: confirm
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActivityWaveSettings settings = open(wave, ActivityWaveSettings.class);
        // Arguments come in pairs; an odd count runs past the end of the array.
        for (int i = 0; i < spinnerAndPosition.length; i += 2)
            select(settings, spinnerAndPosition[i], spinnerAndPosition[i + 1]);
        settings.findViewById(R.id.WaveSetupButtonOk).performClick();
        returnTo(wave, settings);
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();   // the spinner's listener runs
    }

    /** Start, then wait until the result is shown and can be saved. */
    private void measure(ActivityWaveAnalysis wave) {
        wave.findViewById(R.id.WaveAnalysisButtonStart).performClick();
        // Save becoming enabled marks a finished, shown result.
        runUntil(() -> wave.findViewById(R.id.WaveAnalysisButtonSave).isEnabled());
    }

    /** Like idleUntil, with the app's clock (SystemClock) following real time as on a device. */
    private static void runUntil(BooleanSupplier condition) {
        // Each poll advances the looper by the real milliseconds since the previous poll, so
        // delayed posts fire at device pace. The array lets the lambda update last.
        long[] last = {System.currentTimeMillis()};
        idleUntil(() -> {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last[0]));
            last[0] = now;
            return condition.getAsBoolean();
        }, WAIT);
    }

    /** Save button, confirmation, then the save screen. */
    private ActivityWaveSaveData saveScreen(ActivityWaveAnalysis wave) {
        wave.findViewById(R.id.WaveAnalysisButtonSave).performClick();
        // Confirms the save prompt before the save screen starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return open(wave, ActivityWaveSaveData.class);
    }

    /** The wave screen that the saved-data list opened, once it has loaded the record. */
    private ActivityWaveAnalysis reviewScreen(ActivitySaveData list) {
        ActivityWaveAnalysis review = open(list, ActivityWaveAnalysis.class);
        // The progress layout going GONE marks the record as loaded.
        idleUntil(() -> review.findViewById(R.id.layoutProgress).getVisibility() == View.GONE, WAIT);
        return review;
    }

    /** A saved FFT ("F") or wave ("W") record of point 1, as the save screen stores it. */
    private static void storeRecord(String kind, String file, double[] data, String remark) {
        MeasuredDataCtrl ctrl = new MeasuredDataCtrl();
        if (kind.equals("F")) {
            MeasuredDataFFT fft = new MeasuredDataFFT();
            fft.PointID = 1L;
            fft.Mode = "A";
            fft.Sampling = 2560L;
            fft.Frequency = 1000L;
            fft.Line = 400L;
            fft.Remark = remark;
            fft.Folder_File = "\\" + file;
            // ctrl.DataID is read after save, so it relies on save filling in the new row's id.
            new MeasuredDataFFTHelper().save(fft);
            ctrl.DataID = fft.FFTDataID;
        } else {
            MeasuredDataWV wv = new MeasuredDataWV();
            wv.PointID = 1L;
            wv.Mode = "A";
            wv.Sampling = 2560L;
            wv.MemSamplingNum = (long) data.length;
            wv.Remark = remark;
            wv.Folder_File = "\\" + file;
            new MeasuredDataWVHelper().save(wv);
            ctrl.DataID = wv.WVDataID;
        }
        // The first argument picks the FFT or the wave folder.
        Utils.WriteToFile(kind.equals("F"), file, data);
        ctrl.MeasureKind = kind;
        ctrl.Mode = "A";
        ctrl.PlantName = "Plant 1";
        ctrl.MachineName = "Machine 1";
        ctrl.PointName = "Point 1";
        ctrl.Direction = "H";
        // The control row goes last, once DataID is known.
        new MeasuredDataCtrlHelper().save(ctrl);
    }

    /**
     * Records every text the view takes from now on, but not its current text.
     */
    private static List<String> watch(Activity screen, int id) {
        List<String> texts = new ArrayList<>();
        ((TextView) screen.findViewById(id)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The value of a cursor label such as "345.0000000  Hz". */
    private static double cursor(Activity screen, int id) {
        // The number is the first space-separated part of the label.
        return Double.parseDouble(text(screen, id).split(" ")[0]);
    }

    private static void idleFor(long ms) {
        // Waits ms of real time while the looper keeps pace.
        long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Draws the screen once, as Android does before the user can touch it. */
    private static void draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // A throwaway bitmap: the draw gives views their drawn state before touches.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Gestures take their event times from the app's clock, which then moves past them. */
    private static void doubleTap(Activity screen, float x, float y) {
        // Two 50 ms taps, 150 ms apart.
        long t = SystemClock.uptimeMillis();
        touch(screen, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(screen, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        // Moving the clock on by 1 s lets the gesture detector's pending timeouts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void drag(Activity screen, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        touch(screen, t, t, MotionEvent.ACTION_DOWN, fromX, y);
        // Four evenly spaced moves 20 ms apart; 160 to 100 passes 145, 130, 115 and 100.
        for (int step = 1; step <= 4; step++)
            touch(screen, t, t + 20 * step, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y);
        touch(screen, t, t + 100, MotionEvent.ACTION_UP, toX, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Two fingers spreading from 40 px either side of x to 140 px; the first stays on the chart. */
    private static void pinchOut(Activity screen, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(screen, t, t, MotionEvent.ACTION_DOWN, x + 40, y);
        // The second finger goes down as pointer index 1, encoded in the action bits.
        touch(screen, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 40, y, x - 40, y);
        // Five moves, at d = 60, 80, 100, 120 and 140.
        for (int d = 60; d <= 140; d += 20)
            touch(screen, t, t + d, MotionEvent.ACTION_MOVE, x + d, y, x - d, y);
        // Pointer 1 lifts first, then the last finger.
        touch(screen, t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 140, y, x - 140, y);
        touch(screen, t, t + 210, MotionEvent.ACTION_UP, x + 140, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** One touch event in window coordinates, pointer i at xy[2i], xy[2i+1]. */
    private static void touch(Activity screen, long down, long time, int action, float... xy) {
        // Each pointer takes an x, y pair; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // Arguments after the coordinates: meta state 0, button state 0, x and y precision 1,
        // device 0, edge flags 0, touchscreen source, flags 0.
        MotionEvent e = MotionEvent.obtain(down, time, action, n, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        screen.dispatchTouchEvent(e);
        // The event goes back to the pool once it has been dispatched.
        e.recycle();
        // Runs anything the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double[] readDoubles(File file) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // One big-endian double per 8 bytes; leftover bytes are ignored.
            double[] values = new double[(int) (file.length() / 8)];
            for (int i = 0; i < values.length; i++)
                values[i] = in.readDouble();
            return values;
        }
    }

    private static double max(double[] values) {
        // An empty array throws here.
        double m = values[0];
        for (double v : values)
            m = Math.max(m, v);
        return m;
    }
}
