package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers for the overall-measurement tests: the way from the main screen to a finished reading. */
public abstract class OATestSupport extends AppTestBase {
    // The stand-in's 100 Hz sine of 8192 counts with the WMV defaults (22.05 mV/g, units g):
    // 1.5 * 8192/32768 / 0.02205 g peak; velocity peak a/(2 pi f) in mm/s; displacement p-p 2a/(2 pi f)^2 in um.
    static final double A_PEAK = 1.5 * 0.25 / 0.02205;
    /**
     * A_PEAK is about 17.007 g. 9810 mm/s^2 per g over 2 pi x 100 = 628.3 rad/s gives V_PEAK of
     * about 265.5 mm/s.
     */
    static final double V_PEAK = A_PEAK * 9810 / (2 * Math.PI * 100);
    /**
     * 9810e3 um/s^2 per g over 628.3^2 = 394784, doubled for peak-to-peak, gives D_PP of about
     * 845.2 um.
     */
    static final double D_PP = 2 * A_PEAK * 9810e3 / Math.pow(2 * Math.PI * 100, 2);

    /**
     * Every measurement controller a test opens, so they can be paused after it.
     */
    final List<ActivityController<?>> measuring = new ArrayList<>();

    /** Leaves the measurement screens as Android would (pause stops their polling timer). */
    @After
    public void leaveMeasurementScreens() {
        // Cleared after pausing, so a test that calls this itself is not paused a second time by
        // @After.
        for (ActivityController<?> c : measuring)
            c.pause();
        measuring.clear();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static double number(Activity a, int id) {
        // Throws on the "-.---" placeholder, so call it only on fields that hold a value.
        return Double.parseDouble(text(a, id));
    }

    static int background(Activity a, int id) {
        // Assumes a ColorDrawable background; any other drawable throws ClassCastException.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    /** The main screen with the stand-in sensor and its WiFi network up. */
    ActivityMain mainScreen() throws Exception {
        startSensor();
        sensorNetwork(true);
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Main screen: pick the sensor entry (WiFi, or the "(USB)" one), Connect. */
    static void connect(ActivityMain main, boolean usb) {
        Spinner networks = main.findViewById(R.id.MainSpinnerNetwork);
        networks.setSelection(usb ? 1 : 0);
        // Guards the assumed spinner order: WiFi entry at 0, USB at 1.
        assertEquals(usb ? SSID + "(USB)" : SSID, networks.getSelectedItem().toString());
        main.findViewById(R.id.MainButtonConnect).performClick();
    }

    /** Main screen's OA button; the screen it opens. */
    ActivityOAVibMeasure openMeasurement(ActivityMain main) {
        main.findViewById(R.id.MainButtonOAVibMeasure).performClick();
        // Taking the intent removes it from the queue. The controller is built from it so the
        // screen gets its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOAVibMeasure.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityOAVibMeasure> c = Robolectric.buildActivity(ActivityOAVibMeasure.class, intent).setup();
        measuring.add(c);
        return c.get();
    }

    ActivityOAVibMeasure openMeasurement(boolean usb) throws Exception {
        ActivityMain main = mainScreen();
        connect(main, usb);
        return openMeasurement(main);
    }

    /** Title-bar Settings: single measurement of the given type at the given full scale, OK. */
    static void singleMeasurement(ActivityOAVibMeasure oa, int typeRadio, int fullScale) {
        oa.findViewById(R.id.ButtonSettings).performClick();
        // Peeked, so next(...) still finds it and receiveResult below can reuse it.
        Intent toSetup = shadowOf(oa).peekNextStartedActivity();
        ActivityMeasurementSetup setup = next(oa, ActivityMeasurementSetup.class);
        // The click toggles the checkbox, so it must start unchecked.
        setup.findViewById(R.id.MeasurmentSetupCheckBoxSingleMeasurement).performClick();
        setup.findViewById(typeRadio).performClick();
        ((Spinner) setup.findViewById(R.id.MeasurementSetupSpinnerFullScale)).setSelection(fullScale);
        setup.findViewById(R.id.MeasurementSetupButtonOk).performClick();
        assertTrue(setup.isFinishing());
        // Robolectric does not deliver the finished setup screen's result on its own, so it is
        // handed back here.
        shadowOf(oa).receiveResult(toSetup, Activity.RESULT_OK, null);
    }

    /** Start, then wait until the screen offers Save (all stages done). */
    static void measure(ActivityOAVibMeasure oa) {
        Button start = oa.findViewById(R.id.OAVibMeasureButtonStart);
        // Start is enabled only once the sensor is ready.
        idleUntil(start::isEnabled, 30000);
        start.performClick();
        // Save is enabled only after every stage is done; 60 s covers all requests.
        idleUntil(() -> oa.findViewById(R.id.OAVibMeasureButtonSave).isEnabled(), 60000);
    }
}
