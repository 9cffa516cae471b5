/*
 * Tests the Utilities sub-screens: sensor type and sensitivity, units, acceleration F-max with the
 * displacement high-pass filter, and memory use. Values are checked in CoreSettings and, where
 * they must persist, again after restart(). The utilities() helper opens ActivityMain and presses
 * Utilities; next(...) then picks up each screen that a click started. The unit tests follow how
 * DeviceSensitivity is divided or multiplied by G as the acceleration unit moves to or from m/s².
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

/** Utilities: Sensor, Units, AccelFMax and Memory, each in force after a restart. */
public class SettingsTest extends AppTestBase {
    /**
     * Standard gravity in m/s². A sensitivity per g divided by G gives the same sensitivity per
     * m/s², so 98.0665 mV/g becomes 10 mV/(m/s²).
     */
    private static final double G = 9.80665;

    @Test
    public void sensorChosenFromFirstRunDialogStaysAfterRestart() throws Exception {
        sensorNetwork(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The first-run dialog's positive button opens the sensor screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivitySensor screen = next(main, ActivitySensor.class);
        ((Spinner) screen.findViewById(R.id.SensorSpinnerSensors)).setSelection(1);
        ((EditText) screen.findViewById(R.id.SensorTextSensitivity)).setText("10.5");
        // Position 1 must be the VP-2012PS1: after the restart the label names it and
        // VP2001A_Sensor is false.
        screen.findViewById(R.id.SensorButtonSave).performClick();
        assertTrue(screen.isFinishing());

        restart();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // With sensorNetwork(false), the label's network part reads "?".
        assertEquals(main.getString(R.string.MainMenuLabelSensorType) + " VP-2012PS1 (?)",
                ((TextView) main.findViewById(R.id.MainLabelSensorType)).getText().toString());
        assertFalse(CoreSettings.VP2001A_Sensor);
        assertEquals(10.5, CoreSettings.DeviceSensitivity, 1e-9);
    }

    @Test
    public void sensitivityThatIsNoNumberKeepsTheSensorScreenOpenAndSavesNothing() throws Exception {
        sensorNetwork(false);
        ActivityUtilities utilities = utilities();
        double start = CoreSettings.DeviceSensitivity;
        utilities.findViewById(R.id.UtilityButtonSensor).performClick();
        ActivitySensor screen = next(utilities, ActivitySensor.class);
        EditText sensitivity = screen.findViewById(R.id.SensorTextSensitivity);
        // Neither the empty text nor a lone "." parses as a number. Save must refuse it, set an
        // error on the field, keep the screen open and leave DeviceSensitivity unchanged.
        for (String typed : new String[] {"", "."}) {
            sensitivity.setText(typed);
            screen.findViewById(R.id.SensorButtonSave).performClick();
            assertFalse(screen.isFinishing());
            assertNotNull(sensitivity.getError());
            assertEquals(start, CoreSettings.DeviceSensitivity, 1e-9);
        }
        // A valid value saves and closes the screen, which shows that the earlier refusals were
        // not sticky.
        sensitivity.setText("10.5");
        screen.findViewById(R.id.SensorButtonSave).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(10.5, CoreSettings.DeviceSensitivity, 1e-9);
    }

    @Test
    public void unitsConvertSensitivityAndStayAfterRestart() throws Exception {
        sensorNetwork(false);
        ActivityUtilities utilities = utilities();
        double start = CoreSettings.DeviceSensitivity;
        utilities.findViewById(R.id.UtilityButtonUnits).performClick();
        ActivityUnits units = next(utilities, ActivityUnits.class);
        // g is the starting unit.
        assertTrue(((RadioButton) units.findViewById(R.id.UnitsRadioG)).isChecked());
        units.findViewById(R.id.UnitsRadioMS2).performClick();
        units.findViewById(R.id.UnitsButtonSave).performClick();
        utilities.buttonBack_click(null);

        restart();
        utilities = utilities();
        utilities.findViewById(R.id.UtilityButtonSensor).performClick();
        ActivitySensor sensorScreen = next(utilities, ActivitySensor.class);
        assertEquals("mV / m/s^2", ((TextView) sensorScreen.findViewById(R.id.SensorLabelSensitivityUnits)).getText().toString());
        // The field shows rounded text, so the converted value is compared to within 0.0005.
        assertEquals(start / G, Double.parseDouble(
                ((EditText) sensorScreen.findViewById(R.id.SensorTextSensitivity)).getText().toString()), 0.0005);
        assertEquals(HMI.UnitType.ISOmps, CoreSettings.Units);
    }

    @Test
    public void accelFMaxStaysAfterRestartAndInfoShowsHelp() throws Exception {
        sensorNetwork(false);
        ActivityUtilities utilities = utilities();
        utilities.findViewById(R.id.UtilityButtonAccelFmax).performClick();
        ActivityAccelFMax fmax = next(utilities, ActivityAccelFMax.class);
        fmax.findViewById(R.id.ButtonInfo).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acceleration F-max", shadowOf(help).getTitle().toString());
        ((Spinner) fmax.findViewById(R.id.AccelFMaxSpinnerFMax)).setSelection(4);
        ((Spinner) fmax.findViewById(R.id.DisplacementHPFSpinner)).setSelection(2);
        fmax.findViewById(R.id.AccelFMaxButtonSave).performClick();

        restart();
        utilities = utilities();
        utilities.findViewById(R.id.UtilityButtonAccelFmax).performClick();
        fmax = next(utilities, ActivityAccelFMax.class);
        // Spinner positions map to texts: F-max position 4 is "5000" and high-pass filter position
        // 2 is "Low". Both must survive the restart.
        assertEquals("5000", ((Spinner) fmax.findViewById(R.id.AccelFMaxSpinnerFMax)).getSelectedItem());
        assertEquals("Low", ((Spinner) fmax.findViewById(R.id.DisplacementHPFSpinner)).getSelectedItem());
    }

    @Test
    public void memoryShowsUseAndCapacity() throws Exception {
        sensorNetwork(false);
        ActivityUtilities utilities = utilities();
        utilities.findViewById(R.id.UtilityButtonMemory).performClick();
        ActivityMemory memory = next(utilities, ActivityMemory.class);
        // Expected text is the screen's own format string filled with the FFT records in use and a
        // capacity of 1000.
        assertEquals(String.format(memory.getString(R.string.MemoryLabelFFTData), HMI.GetMemoryInfo().FFTInUse, 1000),
                ((TextView) memory.findViewById(R.id.MemoryLabelFFT)).getText().toString());
    }

    /** g and English units share one sensitivity; only a change to or from m/s² converts it. */
    @Test
    public void unitChangesConvertSensitivityOnlyToAndFromMetresPerSecond() throws Exception {
        sensorNetwork(false);
        ActivityUtilities utilities = utilities();
        double start = CoreSettings.DeviceSensitivity;
        // Trace: English keeps start. Metric plus m/s² gives start/G. English again multiplies
        // back to start. Metric alone gives ISOg with start unchanged.
        saveUnits(utilities, R.id.UnitsRadioEnglish);
        assertEquals(HMI.UnitType.English, CoreSettings.Units);
        assertEquals(start, CoreSettings.DeviceSensitivity, 1e-9);
        utilities.findViewById(R.id.UtilityButtonSensor).performClick();
        assertEquals("mV / g", ((TextView) next(utilities, ActivitySensor.class).findViewById(R.id.SensorLabelSensitivityUnits)).getText().toString());
        saveUnits(utilities, R.id.UnitsRadioMetric, R.id.UnitsRadioMS2);
        assertEquals(start / G, CoreSettings.DeviceSensitivity, 1e-9);
        saveUnits(utilities, R.id.UnitsRadioEnglish);
        assertEquals(start, CoreSettings.DeviceSensitivity, 1e-9);
        saveUnits(utilities, R.id.UnitsRadioMetric);
        assertEquals(HMI.UnitType.ISOg, CoreSettings.Units);
        assertEquals(start, CoreSettings.DeviceSensitivity, 1e-9);
    }

    private static void saveUnits(ActivityUtilities utilities, int... radios) {
        utilities.findViewById(R.id.UtilityButtonUnits).performClick();
        ActivityUnits units = next(utilities, ActivityUnits.class);
        // Radios are clicked in the given order, so Metric is picked before its m/s² option.
        for (int radio : radios)
            units.findViewById(radio).performClick();
        units.findViewById(R.id.UnitsButtonSave).performClick();
    }

    /** The main screen's Utilities button (the first-run dialog is left unanswered). */
    private static ActivityUtilities utilities() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.MainButtonUtilities).performClick();
        // next(...) takes the activity that the Utilities click started.
        return next(main, ActivityUtilities.class);
    }
}
