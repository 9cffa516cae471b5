/*
 * Keeps the app's measurement and storage settings as public static fields that any code can read
 * or change, and copies them to and from one SharedPreferences file. Field initialisers set
 * defaults, and the static block then swaps in WMV defaults for sensitivity and units. Load
 * overwrites each field it reads from stored values, falling back to the field's current value
 * when a key is absent, so defaults survive the first run. The save methods each write a different
 * subset of keys and commit them, so an in-memory change persists only if a save covering that
 * field runs.
 */
package uk.co.syvemex.CardVibroBase.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import uk.co.syvemex.CardVibroBase.Database.InspectRouteMaster;
import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.SensorTypeOption;

public class CoreSettings {

    /**
     * A compile-time constant, so callers pick up a change only when they are recompiled.
     */
    public static final boolean UseFIRDecimator = true;

    //Settings
    public static HMI.UnitType Units                = HMI.UnitType.ISOmps;
    /**
     * SelectedPointID and the other fields with no preference key, such as RouteNo, inspectList,
     * WaveMode, IsUSB and USBIndex, live only in memory and return to these initial values in each
     * new process.
     */
    public static long SelectedPointID              = 0;
    /**
     * Load reads and SaveWaveSettings writes these nine Device index fields under keys equal to
     * their names; Save and SaveOASettings leave them untouched.
     */
    public static int DeviceModeIndex               = 0;
    public static int DeviceDurationIndex           = 0;
    public static int DeviceMeasureTypeIndex        = 0;
    public static int DeviceFullScaleIndex          = 0;
    public static int DeviceEndFrequencyIndex       = 1;
    public static int DeviceLinesIndex              = 3;
    public static int DeviceAverageTypeIndex        = 0;
    public static int DeviceAveragesIndex           = 0;
    public static int DeviceWindowTypeIndex         = 0;
    public static boolean SingleMeasurement         = false;
    public static boolean SoftwareEnveloper         = true;
    /**
     * SaveOASettings writes only part of this group: the end-frequency and displacement HPF
     * indexes reach storage only through SaveWaveSettings.
     */
    public static int SingleMeasurementDurationIndex      = 0;
    public static int SingleMeasurementTypeIndex          = 0;
    /**
     * Private, so other classes cannot reach this index; only Load assigns it, and
     * SaveWaveSettings and SaveOASettings persist it.
     */
    private static int SingleMeasurementEnveloperIndex    = 0;
    public static int SingleMeasurementEndFrequencyIndex  = 1;
    public static int SingleMeasurementFullScaleIndex     = 0;
    public static int SingleMeasurementDisplacementHPFIndex   = 0;
    /**
     * Persisted as a string: Load parses it with Double.valueOf while SaveUnits and
     * SaveWaveSettings write String.valueOf, so 2.25 round-trips as "2.25". A malformed stored
     * string makes Load throw NumberFormatException.
     */
    public static double DeviceSensitivity          = 2.25;
    /**
     * VP2001A_Sensor and VP_Sensor share the DeviceIMVSensor key: WMV builds store the boolean,
     * other builds store VP_Sensor's int value, chosen by the same application check in Load and
     * SaveWaveSettings.
     */
    public static boolean VP2001A_Sensor            = true;
    public static SensorTypeOption VP_Sensor        = SensorTypeOption.VP2012A;
    public static String DeviceName                 = "VP-2012(A)";

    /**
     * Folder paths start empty; Load fills them from storage and Save writes them back along with
     * Units and DeviceName.
     */
    public static String RootFolder                 = "";
    public static String DatabaseFolder             = "";
    public static String WaveFolder                 = "";
    public static String FFTFolder                  = "";
    public static String ImagesFolder               = "";
    /**
     * Load resets LastSSID to an empty string each time and no save method stores it, so it never
     * outlives the process.
     */
    public static String LastSSID                   = "";
    public static boolean IsUSB                     = false;
    public static int USBIndex                      = 0;
    /**
     * Load reads DeviceAddress, but none of the four save methods here writes that key.
     */
    public static String DeviceAddress              = "203.0.113.4,2000";
    /**
     * SimpleDateFormat keeps state while formatting and parsing, so these shared instances must
     * not be used by several threads at once; both use the default time zone and locale.
     */
    public static DateFormat iso8601Format 		    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat iso8601Format2 		= new SimpleDateFormat("yyyy-MM-dd");

    //Route
    public static long RouteNo                      = 0;
    /**
     * Null until other code assigns a route list; readers must check for null.
     */
    public static InspectRouteMaster[] inspectList = null;

    public static String WaveMode = "A";
    public static boolean DeviceFEUnity2Hz   = true;
    public static int DeviceLPFilter         = -1;
    public static int DeviceHPFilter         = 0;

    static {
        // Runs after the field initialisers above, so for WMV it replaces their sensitivity and
        // units before Load uses fields as fallbacks; a fresh WMV install therefore starts at
        // 22.05 with ISOg.
        if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
            DeviceSensitivity = 22.05;
            Units = HMI.UnitType.ISOg;
        }
    }

    public static void Load() {
        Log.d("CoreSettings", "Load Settings");
        // Every method here opens the same private preferences file, so all keys share one
        // namespace.
        SharedPreferences sharedPref = MyApp.getContext().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE);

        // Units is stored by its toString text; a stored string matching none of the three types
        // leaves Units at its current value.
        String storedUnits = sharedPref.getString("Units", Units.toString());
        if (HMI.UnitType.ISOg.toString().equals(storedUnits)) {
            Units = HMI.UnitType.ISOg;
        }
        else if (HMI.UnitType.ISOmps.toString().equals(storedUnits)) {
            Units = HMI.UnitType.ISOmps;
        }
        else if (HMI.UnitType.English.toString().equals(storedUnits)) {
            Units = HMI.UnitType.English;
        }

        // The fallback is the current sensitivity as text, so the parse returns it unchanged when
        // the key is missing.
        DeviceSensitivity = Double.valueOf(sharedPref.getString("DeviceSensitivity", Double.valueOf(DeviceSensitivity).toString()));
        DeviceModeIndex = sharedPref.getInt("DeviceModeIndex", DeviceModeIndex);
        DeviceDurationIndex = sharedPref.getInt("DeviceDurationIndex", DeviceDurationIndex);
        DeviceMeasureTypeIndex  = sharedPref.getInt("DeviceMeasureTypeIndex", DeviceMeasureTypeIndex);
        DeviceFullScaleIndex  = sharedPref.getInt("DeviceFullScaleIndex", DeviceFullScaleIndex);
        DeviceEndFrequencyIndex = sharedPref.getInt("DeviceEndFrequencyIndex", DeviceEndFrequencyIndex);
        DeviceLinesIndex = sharedPref.getInt("DeviceLinesIndex", DeviceLinesIndex);
        DeviceAverageTypeIndex = sharedPref.getInt("DeviceAverageTypeIndex", DeviceAverageTypeIndex);
        DeviceAveragesIndex = sharedPref.getInt("DeviceAveragesIndex", DeviceAveragesIndex);
        DeviceWindowTypeIndex = sharedPref.getInt("DeviceWindowTypeIndex", DeviceWindowTypeIndex);

        SingleMeasurement = sharedPref.getBoolean("SingleMeasurement", SingleMeasurement);
        SoftwareEnveloper = sharedPref.getBoolean("SoftwareEnveloper", SoftwareEnveloper);
        SingleMeasurementTypeIndex = sharedPref.getInt("SingleMeasurementTypeIndex", SingleMeasurementTypeIndex);
        SingleMeasurementEnveloperIndex = sharedPref.getInt("SingleMeasurementEnveloperIndex", SingleMeasurementEnveloperIndex);
        SingleMeasurementDurationIndex = sharedPref.getInt("SingleMeasurementDurationIndex", SingleMeasurementDurationIndex);
        SingleMeasurementEndFrequencyIndex = sharedPref.getInt("SingleMeasurementEndFrequencyIndex", SingleMeasurementEndFrequencyIndex);
        SingleMeasurementFullScaleIndex = sharedPref.getInt("SingleMeasurementFullScaleIndex", SingleMeasurementFullScaleIndex);
        SingleMeasurementDisplacementHPFIndex = sharedPref.getInt("SingleMeasurementDisplacementHPFIndex", SingleMeasurementDisplacementHPFIndex);

        // SharedPreferences.getInt throws ClassCastException when the key holds a boolean, which
        // is how a boolean stored for a non-WMV build reaches the catch below.
        try {
            if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
                VP2001A_Sensor = sharedPref.getBoolean("DeviceIMVSensor", VP2001A_Sensor);
            } else {
                VP_Sensor = SensorTypeOption.getValue(sharedPref.getInt("DeviceIMVSensor", VP_Sensor.getValue()));
            }
        }
        catch( Exception e ) {
            // Older settings stored the sensor as a boolean
            boolean wkFlg = sharedPref.getBoolean("DeviceIMVSensor", true);
            // Stored true maps to SensorTypeOption.getValue(0) and false to getValue(1); nothing
            // is written back here, so the boolean stays in storage until SaveWaveSettings
            // replaces it with an int.
            if (wkFlg == true) {
                VP_Sensor = SensorTypeOption.getValue(0);
            } else {
                VP_Sensor = SensorTypeOption.getValue(1);
            }
        }

        DeviceFEUnity2Hz = sharedPref.getBoolean("DeviceFEUnity2Hz", DeviceFEUnity2Hz);
        DeviceLPFilter = sharedPref.getInt("DeviceLPFilter", DeviceLPFilter);
        DeviceHPFilter = sharedPref.getInt("DeviceHPFilter", DeviceHPFilter);

        DeviceName = sharedPref.getString("DeviceName", DeviceName);
        RootFolder = sharedPref.getString("RootFolder", RootFolder);
        DatabaseFolder = sharedPref.getString("DatabaseFolder", DatabaseFolder);
        WaveFolder = sharedPref.getString("WaveFolder", WaveFolder);
        FFTFolder = sharedPref.getString("FFTFolder", FFTFolder);
        ImagesFolder = sharedPref.getString("ImagesFolder", ImagesFolder);
        DeviceAddress = sharedPref.getString("DeviceAddress", DeviceAddress);
        LastSSID = "";
    }

    public static void Save() {
        Log.d("CoreSettings", "Save Settings");
        SharedPreferences sharedPref = MyApp.getContext().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        // All puts go into one editor, and commit writes them synchronously as one batch,
        // returning a success flag that is not checked.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Units", Units.toString());
        editor.putString("DeviceName", DeviceName);
        editor.putString("RootFolder", RootFolder);
        editor.putString("DatabaseFolder", DatabaseFolder);
        editor.putString("WaveFolder", WaveFolder);
        editor.putString("FFTFolder", FFTFolder);
        editor.putString("ImagesFolder", ImagesFolder);
        editor.commit();
    }

    /**
     * Writes only units and sensitivity, the two values the WMV static block also sets.
     */
    public static void SaveUnits() {
        SharedPreferences sharedPref = MyApp.getContext().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Units", Units.toString());
        editor.putString("DeviceSensitivity", String.valueOf(DeviceSensitivity));
        editor.commit();
    }

    public static void SaveWaveSettings() {
        Log.d("CoreSettings", "Save Wave Settings");
        SharedPreferences sharedPref = MyApp.getContext().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("DeviceModeIndex", DeviceModeIndex);
        editor.putInt("DeviceDurationIndex", DeviceDurationIndex);
        editor.putInt("DeviceMeasureTypeIndex", DeviceMeasureTypeIndex);
        editor.putInt("DeviceFullScaleIndex", DeviceFullScaleIndex);
        editor.putInt("DeviceEndFrequencyIndex", DeviceEndFrequencyIndex);
        editor.putInt("DeviceLinesIndex", DeviceLinesIndex);
        editor.putInt("DeviceAverageTypeIndex", DeviceAverageTypeIndex);
        editor.putInt("DeviceAveragesIndex", DeviceAveragesIndex);
        editor.putInt("DeviceWindowTypeIndex", DeviceWindowTypeIndex);

        editor.putBoolean("SingleMeasurement", SingleMeasurement);
        editor.putBoolean("SoftwareEnveloper", SoftwareEnveloper);
        editor.putInt("SingleMeasurementTypeIndex", SingleMeasurementTypeIndex);
        editor.putInt("SingleMeasurementEnveloperIndex", SingleMeasurementEnveloperIndex);
        editor.putInt("SingleMeasurementDurationIndex", SingleMeasurementDurationIndex);
        editor.putInt("SingleMeasurementEndFrequencyIndex", SingleMeasurementEndFrequencyIndex);
        editor.putInt("SingleMeasurementFullScaleIndex", SingleMeasurementFullScaleIndex);
        editor.putString("DeviceSensitivity", String.valueOf(DeviceSensitivity));
        editor.putInt("SingleMeasurementDisplacementHPFIndex", SingleMeasurementDisplacementHPFIndex);

        // Must match the branch in Load, or Load would read this key with the wrong type.
        if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
            editor.putBoolean("DeviceIMVSensor", VP2001A_Sensor);
        } else {
            editor.putInt("DeviceIMVSensor", VP_Sensor.getValue());
        }

        editor.putBoolean("DeviceFEUnity2Hz", DeviceFEUnity2Hz);
        editor.putInt("DeviceLPFilter", DeviceLPFilter);
        editor.putInt("DeviceHPFilter", DeviceHPFilter);

        editor.commit();
    }

    /**
     * Writes six single-measurement keys only; sensitivity, filters and the other indexes stay
     * unsaved unless another save covers them.
     */
    public static void SaveOASettings() {
        Log.d("CoreSettings", "Save OA Settings");
        SharedPreferences sharedPref = MyApp.getContext().getSharedPreferences(Constant.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("SingleMeasurementDurationIndex", SingleMeasurementDurationIndex);
        editor.putInt("SingleMeasurementFullScaleIndex", SingleMeasurementFullScaleIndex);
        editor.putBoolean("SingleMeasurement", SingleMeasurement);
        editor.putBoolean("SoftwareEnveloper", SoftwareEnveloper);
        editor.putInt("SingleMeasurementTypeIndex", SingleMeasurementTypeIndex);
        editor.putInt("SingleMeasurementEnveloperIndex", SingleMeasurementEnveloperIndex);
        editor.commit();
    }

}
