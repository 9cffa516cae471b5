package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.SensorStandIn;
import uk.co.syvemex.CardVibroBase.Database.DatabaseLayer;
import uk.co.syvemex.CardVibroBase.Utility.Constant;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.WaveData;

/** Each test starts as a new app process; helpers for the sensor stand-in, WiFi and screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The same name goes into the scan results, the configured network, the connection info and
     * the USB device list, so all four agree.
     */
    public static final String SSID = "AIR-II-STANDIN";
    /**
     * Start values of CoreSettings' static non-final fields, taken once before any test has
     * changed them; restart puts them back.
     */
    private static Map<Field, Object> settings;
    protected SensorStandIn sensor;

    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps the app's static state between tests; a real process would not.
        if (settings == null) {
            settings = new HashMap<>();
            for (Field f : CoreSettings.class.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    settings.put(f, f.get(null));
                }
        } else {
            restart();
        }
        Constructor<DatabaseLayer> c = DatabaseLayer.class.getDeclaredConstructor();
        c.setAccessible(true);
        // As at class load: the instance is built while DATABASE_VERSION still holds 2.
        Field version = DatabaseLayer.class.getDeclaredField("DATABASE_VERSION");
        version.setAccessible(true);
        Object lowered = version.get(null);
        // The value is lowered only while the constructor runs and is put back after, so later
        // readers of the field see its own value.
        version.set(null, 2);
        Field db = DatabaseLayer.class.getDeclaredField("instance");
        db.setAccessible(true);
        // Replaces the singleton, so each test gets a new DatabaseLayer instead of the previous
        // test's one.
        db.set(null, c.newInstance());
        version.set(null, lowered);
        // The wave data singleton would otherwise keep what an earlier test left.
        WaveData.getInstance().setWaveData(null);
        // No USB device is listed until startSensor names one.
        System.clearProperty("d2xx.devices");
        // No test dials the address the code names: until startSensor, nothing listens at this one.
        deviceAddress("127.0.0.1,1");
    }

    @After
    public void stopSensor() {
        // Null when the test never started the sensor.
        if (sensor != null)
            sensor.close();
    }

    /** Starts the stand-in sensor and points the app's address setting and the USB list at it. */
    protected SensorStandIn startSensor() throws Exception {
        sensor = new SensorStandIn(0, 0).start();
        // The address reads host,port; the port is the one the sensor is listening on.
        deviceAddress("127.0.0.1," + sensor.getWifiPort());
        // Each entry reads SSID@host:port.
        System.setProperty("d2xx.devices", SSID + "@127.0.0.1:" + sensor.getUsbPort());
        return sensor;
    }

    /** The app's sensor address setting, stored and in force. */
    protected static void deviceAddress(String address) {
        // Both are written: commit puts the value on disk before the test goes on, and restart
        // resets the field but keeps the file.
        context().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE)
                .edit().putString("DeviceAddress", address).commit();
        CoreSettings.DeviceAddress = address;
    }

    /** Android's WiFi: the sensor network in the scan results, configured, and connected if asked. */
    protected static void sensorNetwork(boolean connected) {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        // The sensor network is the stronger of the two, at -40 against -60 dBm.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(SSID, "02:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("OfficeNet", "02:00:00:00:00:02", "", -60, 2437)));
        WifiConfiguration conf = new WifiConfiguration();
        // Android keeps a configured SSID in double quotes; the scan results and connection info
        // hold the bare name.
        conf.SSID = "\"" + SSID + "\"";
        wifi.addNetwork(conf);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // When not connected, the connection info is left as it was.
        if (connected) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(SSID);
            shadowOf(wifi).setConnectionInfo(info);
        }
    }

    protected static Context context() {
        return MyApp.getContext();
    }

    /** Runs the main looper until the condition holds, the timer threads working meanwhile. */
    protected static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Wall-clock deadline, because the timer threads run in real time; the condition is tested
        // after each idle, so the last pass can fall after the deadline.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met in " + timeoutMs + " ms");
            try {
                // The pause lets background threads post work to the looper before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the given one asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Taking the intent removes it from the queue, so a second call sees the next started
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started, and the message then shows null.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        // setup runs the whole start-up with this intent, so the screen reads the extras it was
        // sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** As a restart of the app's process: the settings in memory are back at their start values, the stored ones stay. */
    protected static void restart() throws IllegalAccessException {
        // Only the fields in memory are reset; shared preferences and the database stay as they
        // were.
        for (Map.Entry<Field, Object> e : settings.entrySet())
            e.getKey().set(null, e.getValue());
    }
}
