/*
 * Measures overall vibration and shows acceleration, velocity, displacement and one chosen
 * envelope band as RMS, peak and crest factor. Start sets a RequestStage and calls
 * accessHandler.start. The handler gets acquisition settings from onComposeRequest and reports
 * through onStateChange, whose ConnectionEnd step analyses the waveform in SetDataResults,
 * refreshes the labels and, in full mode, restarts for the next stage. These callbacks share
 * stage, rawWaveData, oversample and dataResults. Results go on to the save and judgement screens.
 * A stored reading opened by its "DataID" extra makes the screen read-only, with Start and Save
 * returning a Direction to the caller.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.Random;

import uk.co.syvemex.CardVibroBase.CP3.Signal.FIRDecimator;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalData;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalFunctions;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalGenerator;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalDomainTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalScalesTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalSpecialTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;
import uk.co.syvemex.CardVibroBase.Database.InspectRouteMasterHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPlant;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrl;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrlHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOA;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.ListenerInterface.AccessHandlerListener;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessComposeRequestDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessHandler;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessHandlerDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.Device;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.AccessStateOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.SensorTypeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceFullScaleOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;
import uk.co.syvemex.CardVibroBase.Utility.WaveData;
import uk.co.syvemex.CardVibroBase.WiFi.WiFi;

public class ActivityOAVibMeasure extends ActivityBase implements AccessHandlerListener {
    /**
     * Id of a record loaded through the "Load" extra, or -1 when there is none or its control
     * record is missing or has no MeasureKind. setLabels and setELabels show stored values only
     * while it is not -1 and result_OA is set. buttonStart_click clears it and removes the extra
     * before a new measurement.
     */
    private long dataNo = -1;
    private Button buttonStart;
    private Button buttonSave;
    private Button buttonJudge;
    private Button buttonPointLeft;
    private Button buttonPointRight;
    private TextView labelInspectPoint;
    private Button buttonPicture;
    private TextView labelRecordNo;
    private TextView labelDuration;
    private TextView labelA;
    private TextView labelV;
    private TextView labelD;
    private TextView labelARMS;
    private TextView labelAPeak;
    private TextView labelACF;
    private TextView labelVRMS;
    private TextView labelVPeak;
    private TextView labelVCF;
    private TextView labelDRMS;
    private TextView labelDPeak;
    private TextView labelDCF;
    private TextView labelERMS;
    private TextView labelEPeak;
    private TextView labelECF;
    private Spinner spinnerETypes;
    private ArrayAdapter<String> adapterETypes;
    private TextView labelStatus;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. No case there handles
     * Judgement, so the judgement screen's result changes nothing here.
     */
    private static final int SelectPoint = 1;
    private static final int ChangeSettings = 2;
    private static final int SaveReading = 3;
    private static final int Judgement = 4;

    /**
     * Stored OA record for the "Load" path. It stays null for a live or DataID-opened screen, and
     * the label rules treat null as no stored values.
     */
    private MeasuredDataOA result_OA = null;

    /**
     * Only onResume and onRestoreInstanceState create it, and both reuse an existing one. It is
     * disposed in onPause and supplies the sample rate for analysis and demo data.
     */
    AccessHandler accessHandler;

    /**
     * Control record opened by the "DataID" extra. When it is non-null the screen is read-only: no
     * device connection is started, and Start and Save navigate instead of measuring.
     */
    private MeasuredDataCtrl Reading = null;

    /**
     * Last status text written to labelStatus. onStateChange compares each new text against it
     * before touching the label.
     */
    private String connectText = "";
    /**
     * Current results in display units. It is replaced by a new instance when a measurement
     * starts, when the settings screen returns, and after a confirmed save.
     */
    private HMI.DataResults dataResults = new HMI.DataResults();

    /**
     * Acquisition order. A is acceleration, VD is one waveform analysed as both velocity and
     * displacement, and E1 to E4 are the envelope bands in spinner order. The ints 0 to 5 store
     * the stage in the instance Bundle and allow arithmetic such as stage 2 plus a spinner
     * position.
     */
    private enum RequestStage{
        A,
        VD,
        E1,
        E2,
        E3,
        E4;

        /**
         * E4 is the only value not listed, so it falls through to 5.
         */
        public int getStage(){
            switch (this){
                case A:
                    return 0;
                case VD:
                    return 1;
                case E1:
                    return 2;
                case E2:
                    return 3;
                case E3:
                    return 4;
            }
            return 5;
        }

        /**
         * Inverse of getStage, except that any int other than 0 to 4, such as -1 or 7, maps to E4.
         */
        public static RequestStage getStageEnum(int s){
            return s == 0 ? A : s == 1 ? VD : s == 2 ? E1 : s == 3 ? E2 : s == 4 ? E3 : E4 ;
        }
    }
    private RequestStage stage = RequestStage.A;
    /**
     * Oversampling factor passed to the envelope detector in SE. composeSERequest and genSEData
     * set it and clamp it to at least 1, so it must be computed for the same band before SE reads
     * it.
     */
    private int oversample = 1;
    /**
     * Set once a waveform has been analysed. It is saved with the instance state so
     * onRestoreInstanceState knows whether results can be rebuilt from rawWaveData.
     */
    private boolean dataReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This block runs before super.onCreate and setContentView, so it may touch only fields,
        // not views. A missing control record, or one without MeasureKind, resets dataNo to -1,
        // which keeps the stored values hidden by the label rules.
        Intent i = getIntent();
        if (i != null){
            Bundle b = i.getExtras();
            if (b != null) {
                dataNo = b.getLong("Load", -1);
                if (dataNo != -1){
                    MeasuredDataCtrlHelper helper = new MeasuredDataCtrlHelper();
                    MeasuredDataCtrl result = helper.get(dataNo);
                    if (result != null && result.MeasureKind != null){
                        MeasuredDataOAHelper oaHelper = new MeasuredDataOAHelper();
                        result_OA = oaHelper.get(result.DataID);
                        if (result_OA != null){
                            PointID = result_OA.PointID;
                            int i1 = 0;
                            for (;i1 < TraceFullScaleOption.values().length; i1++)
                                if (TraceFullScaleOption.values()[i1].equals(result_OA.Range))
                                    break;
                            // Acceleration and envelope take the display scale, velocity and
                            // displacement the stored UnitSetting's ratio, as in the DataID path.
                            float ratio = (float)Utils.DetermineAccelerationScale();
                            float ratioV = storedUnitRatio(result_OA.UnitSetting);
                            dataResults.ARMS = result_OA.A_Rms.floatValue() * ratio;
                            dataResults.APeak = result_OA.A_Peak.floatValue() * ratio;
                            // Crest factors are a peak-to-RMS ratio and get no scaling. Peak 10
                            // and RMS 5 give 2 in any unit, so only the RMS and peak values are
                            // multiplied.
                            dataResults.ACF = result_OA.A_Cf.floatValue();
                            dataResults.VRMS = result_OA.V_Rms.floatValue() * ratioV;
                            dataResults.VPeak = result_OA.V_Peak.floatValue() * ratioV;
                            dataResults.VCF = result_OA.V_Cf.floatValue();
                            dataResults.DRMS = result_OA.D_Rms.floatValue() * ratioV;
                            dataResults.DPeak = result_OA.D_Peak.floatValue() * ratioV;
                            dataResults.DCF = result_OA.D_Cf.floatValue();
                            dataResults.E1RMS = result_OA.E1_Rms.floatValue() * ratio;
                            dataResults.E1Peak = result_OA.E1_Peak.floatValue() * ratio;
                            dataResults.E1CF =  result_OA.E1_Cf.floatValue();
                            dataResults.E2RMS = result_OA.E2_Rms.floatValue() * ratio;
                            dataResults.E2Peak = result_OA.E2_Peak.floatValue() * ratio;
                            dataResults.E2CF = result_OA.E2_Cf.floatValue();
                            dataResults.E3RMS = result_OA.E3_Rms.floatValue() * ratio;
                            dataResults.E3Peak = result_OA.E3_Peak.floatValue() * ratio;
                            dataResults.E3CF = result_OA.E3_Cf.floatValue();
                            dataResults.E4RMS = result_OA.E4_Rms.floatValue() * ratio;
                            dataResults.E4Peak = result_OA.E4_Peak.floatValue() * ratio;
                            dataResults.E4CF = result_OA.E4_Cf.floatValue();
                        }
                    }else
                        dataNo = -1;
                }
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oavibmeasure);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        buttonStart = (Button)findViewById(R.id.OAVibMeasureButtonStart);
        buttonSave = (Button)findViewById(R.id.OAVibMeasureButtonSave);
        buttonJudge = (Button)findViewById(R.id.OAVibMeasureButtonJudge);
        buttonPointLeft = (Button)findViewById(R.id.OAVibMeasureButtonPointLeft);
        buttonPointRight = (Button)findViewById(R.id.OAVibMeasureButtonPointRight);
        labelInspectPoint = (TextView)findViewById(R.id.OAVibMeasureLabelInspectPoint);
        buttonPicture = (Button)findViewById(R.id.OAVibMeasureButtonPicture);
        labelRecordNo = (TextView)findViewById(R.id.OAVibMeasureLabelRecordNo);
        labelDuration = (TextView)findViewById(R.id.OAVibMeasureLabelDuration);
        labelA = (TextView)findViewById(R.id.OAVibMeasureLabelA);
        labelV = (TextView)findViewById(R.id.OAVibMeasureLabelV);
        labelD = (TextView)findViewById(R.id.OAVibMeasureLabelD);
        labelARMS = (TextView)findViewById(R.id.OAVibMeasureLabelARMS);
        labelAPeak = (TextView)findViewById(R.id.OAVibMeasureLabelAPeak);
        labelACF = (TextView)findViewById(R.id.OAVibMeasureLabelACF);
        labelVRMS = (TextView)findViewById(R.id.OAVibMeasureLabelVRMS);
        labelVPeak = (TextView)findViewById(R.id.OAVibMeasureLabelVPeak);
        labelVCF = (TextView)findViewById(R.id.OAVibMeasureLabelVCF);
        labelDRMS = (TextView)findViewById(R.id.OAVibMeasureLabelDRMS);
        labelDPeak = (TextView)findViewById(R.id.OAVibMeasureLabelDPeak);
        labelDCF = (TextView)findViewById(R.id.OAVibMeasureLabelDCF);
        labelERMS = (TextView)findViewById(R.id.OAVibMeasureLabelERMS);
        labelEPeak = (TextView)findViewById(R.id.OAVibMeasureLabelEPeak);
        labelECF = (TextView)findViewById(R.id.OAVibMeasureLabelECF);
        labelStatus = (TextView)findViewById(R.id.OAVibMeasureLabelStatus);

        // The point label holds "point < machine < plant" text that may be longer than the view,
        // so it gets a scrolling movement method and focus.
        labelInspectPoint.setMovementMethod(ScrollingMovementMethod.getInstance());
        labelInspectPoint.setFocusable(true);
        labelInspectPoint.requestFocus(View.FOCUS_RIGHT);

        // SingleMeasurementDurationIndex also scales every request's sample count: by 4 for index
        // 1, by 8 for index 2, and by 1 otherwise. The displayed duration and the acquisition
        // length therefore follow the same setting.
        labelDuration.setText(getResources().getString(R.string.OAVibMeasureLabelDuration) + HMI.getDurationOA[CoreSettings.SingleMeasurementDurationIndex]);
        // Save and Judge stay off until a measurement completes at ConnectionEnd or demo data is
        // generated.
        buttonSave.setEnabled(false);
        buttonJudge.setEnabled(false);

        spinnerETypes= (Spinner)findViewById(R.id.OAVibMeasureSpinnerEType);
        // Spinner positions 0 to 3 stand for envelope bands E1 to E4 throughout. Starting uses
        // stage E1 plus the position, saving uses SingleMode 3 plus the position, and
        // SetDataResults and setELabels choose their branch by it.
        adapterETypes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Utils.getEnveloopModes());
        adapterETypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerETypes.setAdapter(adapterETypes);
        // Position 2 selects the E3 band by default. In read-only mode it may be changed below to
        // the first band that holds values.
        spinnerETypes.setSelection(2);

        TextView label = (TextView)findViewById(R.id.OAVibMeasureLabelEType);
        label.setText(spinnerETypes.getSelectedItem().toString());

        // Bundle.getLong returns 0 for a missing key, so only a positive DataID opens a stored
        // reading.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            long DataId = extras.getLong("DataID");
            if (DataId > 0){
                MeasuredDataCtrlHelper helper = new MeasuredDataCtrlHelper();
                Reading = helper.get(DataId);
            }
        }
        // Live mode: the route label follows CoreSettings.RouteNo, and the results wait for a
        // measurement.
        if (Reading == null){
            setInspectPointLabel(CoreSettings.RouteNo);
            setMenuState(R.string.LayoutTitleOAVibMeasure, MenuState.Active, MenuState.Active, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden);
            buttonSave.setEnabled(false);
            buttonJudge.setEnabled(false);
        }else{
            // Read-only mode. Values come from the stored OA record; acceleration and envelopes
            // are scaled to the current display units, and velocity and displacement are converted
            // by storedUnitRatio.
            setMenuState(R.string.LayoutTitleOAVibMeasure, MenuState.NoSelect, MenuState.NoSelect, MenuState.Hidden, MenuState.Hidden, MenuState.Active, MenuState.Hidden);
            MeasuredDataOAHelper oaHelper = new MeasuredDataOAHelper();
            MeasuredDataOA data = oaHelper.get(Reading.DataID);
            PointID = data.PointID;
            // remark, readOnlySingleMode and readOnlySingleMeasurement are kept so menuInfo_click
            // can pass them on.
            remark = data.Remark;
            readOnlySingleMode = data.SingleMode;
            readOnlySingleMeasurement = data.SingleMeas;

            // Stored acceleration is in base units and is multiplied by the current display scale.
            float ratio = (float)Utils.DetermineAccelerationScale();
            float ratioV = storedUnitRatio(data.UnitSetting);

            dataResults.APeak = data.A_Peak * ratio;
            dataResults.ARMS = data.A_Rms * ratio;
            dataResults.ACF = data.A_Cf;
            // A full measurement (SingleMeas 0) marks every quantity as taken. Otherwise only the
            // one whose SingleMode matches is taken: 0 A, 1 V, 2 D, and 3 to 6 for E1 to E4. With
            // SingleMeas 1 and SingleMode 4, only E2Taken is true.
            dataResults.ATaken = data.SingleMeas == 0 || data.SingleMode == 0;

            dataResults.VPeak = data.V_Peak * ratioV;
            dataResults.VRMS = data.V_Rms * ratioV;
            dataResults.VCF = data.V_Cf;
            dataResults.VTaken = data.SingleMeas == 0 || data.SingleMode == 1;

            dataResults.DPeak = data.D_Peak * ratioV;
            dataResults.DRMS = data.D_Rms * ratioV;
            dataResults.DCF = data.D_Cf;
            dataResults.DTaken = data.SingleMeas == 0 || data.SingleMode == 2;

            dataResults.E1Peak = data.E1_Peak * ratio;
            dataResults.E1RMS = data.E1_Rms * ratio;
            dataResults.E1CF = data.E1_Cf;
            dataResults.E1Taken = data.SingleMeas == 0 || data.SingleMode == 3;

            dataResults.E2Peak = data.E2_Peak * ratio;
            dataResults.E2RMS = data.E2_Rms * ratio;
            dataResults.E2CF = data.E2_Cf;
            dataResults.E2Taken = data.SingleMeas == 0 || data.SingleMode == 4;

            dataResults.E3Peak = data.E3_Peak * ratio;
            dataResults.E3RMS = data.E3_Rms * ratio;
            dataResults.E3CF = data.E3_Cf;
            dataResults.E3Taken = data.SingleMeas == 0 || data.SingleMode == 5;

            dataResults.E4Peak = data.E4_Peak * ratio;
            dataResults.E4RMS = data.E4_Rms * ratio;
            dataResults.E4CF = data.E4_Cf;
            dataResults.E4Taken = data.SingleMeas == 0 || data.SingleMode == 6;

            // Selects the first band whose peak and RMS are both nonzero. If none qualifies,
            // position 2 from above remains.
            if (dataResults.E1Peak != 0 && dataResults.E1RMS != 0)
                spinnerETypes.setSelection(0);
            else if (dataResults.E2Peak != 0 && dataResults.E2RMS != 0)
                spinnerETypes.setSelection(1);
            else if (dataResults.E3Peak != 0 && dataResults.E3RMS != 0)
                spinnerETypes.setSelection(2);
            else if (dataResults.E4Peak != 0 && dataResults.E4RMS != 0)
                spinnerETypes.setSelection(3);

            String point_name = "";
            // Start and Save become "<" and ">". Their handlers return Direction -1 or 1 to the
            // caller, and the point arrows are disabled.
            buttonStart.setText("<");
            buttonSave.setText(">");
            buttonStart.setEnabled(true);
            buttonSave.setEnabled(true);
            buttonJudge.setEnabled(true);
            buttonPointLeft.setEnabled(false);
            buttonPointRight.setEnabled(false);
            MasterPointHelper helper = new MasterPointHelper();
            MasterPoint pointRec = helper.get(PointID);
            if (pointRec != null){
                point_name = pointRec.PointName + "-" + pointRec.Direction;
            }
            if (pointRec != null && pointRec.BmpFile != null && pointRec.BmpFile.length() > 0){
                // BmpFile is appended straight to the external storage path with no separator
                // added. The Picture button is enabled only when that file exists.
                File imgFile = new  File(Environment.getExternalStorageDirectory().getPath() + pointRec.BmpFile);
		        if(imgFile.exists())
                    buttonPicture.setEnabled(true);
                else
                    buttonPicture.setEnabled(false);

            }else
                buttonPicture.setEnabled(false);

            labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));
            labelInspectPoint.setText(point_name);
            // Shows the reading's number, plant, machine, point and direction, with its date in
            // the device locale format.
            labelStatus.setText(String.format(getString(R.string.LabelReading), Reading.DataNo + ": " + Reading.PlantName + ", " + Reading.MachineName + ", " + Reading.PointName + ", " + Reading.Direction, Reading.DateTime.toLocaleString()));
            setLabels();
        }
        // The listener is attached after any preselection above. A band change only redraws the
        // envelope row through setELabels; nothing is measured or recomputed.
        spinnerETypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                setELabels();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        setLabels();
    }

    /**
     * Ratio from a stored velocity or displacement to the current units: metric and inch are
     * converted only when the stored UnitSetting (0 metric, 1 English) differs from them.
     */
    private static float storedUnitRatio(Long unitSetting) {
        // The Long is unboxed here. A stored 0 (metric) shown in English units gives 1/25.4, so
        // 25.4 becomes 1.0. A stored 1 shown in metric gives 25.4, and matching settings give 1.
        if (unitSetting == 0 && CoreSettings.Units == HMI.UnitType.English)
            return 1 / 25.4f;
        if (unitSetting == 1 && CoreSettings.Units != HMI.UnitType.English)
            return 25.4f;
        return 1f;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A screen without a measurement saves null arrays, and getDoubleArray returns them as
        // null on restore.
        savedInstanceState.putLong("PointID", PointID);
        savedInstanceState.putInt("Stage", stage.getStage());
        savedInstanceState.putBoolean("DataReady", dataReady);
        savedInstanceState.putDoubleArray("WaveData", waveData);
        savedInstanceState.putDoubleArray("rawWaveData", rawWaveData);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PointID = savedInstanceState.getLong("PointID");
        // A missing "Stage" key reads as 0 and maps back to A.
        stage = RequestStage.getStageEnum(savedInstanceState.getInt("Stage"));
        waveData = savedInstanceState.getDoubleArray("WaveData");
        rawWaveData = savedInstanceState.getDoubleArray("rawWaveData");
        dataReady = savedInstanceState.getBoolean("DataReady");
        // Results are rebuilt from the saved raw waveform instead of being persisted, so they need
        // the restored stage and an accessHandler for the sample rate. onResume, which runs later,
        // keeps the handler made here.
        if (dataReady) {
            if (accessHandler == null)
                accessHandler = new AccessHandler(this);
            SetDataResults();
            dataReady = true;
            setLabels();
        }
    }

    /**
     * Initialised from CoreSettings.SelectedPointID when the activity object is built. It is later
     * replaced by a loaded record, a hierarchy selection or route navigation.
     */
    private long PointID = CoreSettings.SelectedPointID;
    private String remark = "";

    @Override
    protected void onPause() {
        // Releases the device link and calls HMI.ExportDatabase on every pause.
        super.onPause();
        if (accessHandler != null)
            accessHandler.dispose();
        Log.d("OAVibMeasure", "onPause");
        HMI.ExportDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("OAVibMeasure", "onResume");
        // The handler is built once and kept across pauses. Only live mode calls init, so a
        // read-only screen never starts a device connection from here.
        if (accessHandler == null)
            accessHandler = new AccessHandler(this);
        if (Reading == null)
            accessHandler.init(700);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case SelectPoint:
                // Only an OK result carrying extras changes the point; a cancelled selection keeps
                // the current one.
                if (resultCode == RESULT_OK){
                    if(data != null){
                        Bundle extras = data.getExtras();
                        if(extras != null){
                            PointID = extras.getLong("ID");
                            long routeID = -1;
                            // The route index is the position of the chosen point in inspectList
                            // and stays -1 when the point is not on the route, which keeps the
                            // chosen point selected.
                            for(int i = 0, len=CoreSettings.inspectList.length ; i<len ; i++){
                                if (PointID == Long.parseLong(CoreSettings.inspectList[i].PointID)){
                                    routeID = i;
                                    break;
                                }
                            }
                            setInspectPointLabel(routeID);
                        }
                    }
                }
                break;
            case ChangeSettings:
                // Results are cleared and Save and Judge disabled whether the settings screen was
                // confirmed or cancelled, so values taken under the old settings can no longer be
                // saved.
                dataResults = new HMI.DataResults();
                if (resultCode == RESULT_OK){
                    labelDuration.setText(getResources().getString(R.string.OAVibMeasureLabelDuration) + HMI.getDurationOA[CoreSettings.SingleMeasurementDurationIndex]);
                    // The adapter is rebuilt from Utils.getEnveloopModes() and the old position is
                    // reapplied, so the same band index stays selected.
                    int lastEType = spinnerETypes.getSelectedItemPosition();
                    adapterETypes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Utils.getEnveloopModes());
                    adapterETypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerETypes.setAdapter(adapterETypes);
                    spinnerETypes.setSelection(lastEType);
                }
                buttonJudge.setEnabled(false);
                buttonSave.setEnabled(false);
                setLabels();
                break;
            case SaveReading:
                // Only a confirmed save clears the results and buttons. A cancelled save keeps
                // them, so saving can be tried again.
                if (resultCode == RESULT_OK){
                    dataResults = new HMI.DataResults();
                    buttonJudge.setEnabled(false);
                    buttonSave.setEnabled(false);
                    setLabels();
                }
                break;
        }
    }

    /**
     * rawWaveData is the unscaled waveform from WaveData that every analysis reads. waveData is
     * that waveform scaled by the acceleration display ratio. Both are kept in the instance state.
     */
    double[] waveData = null;
    double[] rawWaveData = null;

    /**
     * Analyses rawWaveData for the current stage only and fills that part of dataResults. Earlier
     * stages' values stay, so in full mode A, V, D and one envelope band accumulate across the
     * chained acquisitions. It needs accessHandler for the sample rate and, for software
     * envelopes, the oversample set by composeSERequest.
     */
    private void SetDataResults(){
        // Software envelope values are multiplied by this acceleration display ratio. Values read
        // from accessHandler.getResults are stored as returned.
        float ratio = (float)Utils.DetermineAccelerationScale();
        if (stage == RequestStage.A) {
            double[] da = Utils.Copy(rawWaveData);
            HMI.Analysis(dataResults, da, accessHandler.getSampleRate(), SignalDomainTypes.Acceleration, false);
            dataResults.ATaken = !CoreSettings.SingleMeasurement || CoreSettings.SingleMeasurementTypeIndex == 0;
        }else if (stage == RequestStage.VD) {
            // Velocity and displacement come from the same VD waveform. Each analysis is handed
            // its own Utils.Copy result rather than rawWaveData itself.
            double[] da = Utils.Copy(rawWaveData);
            HMI.Analysis(dataResults, da, accessHandler.getSampleRate(), SignalDomainTypes.Velocity, false);
            da = Utils.Copy(rawWaveData);
            HMI.Analysis(dataResults, da, accessHandler.getSampleRate(), SignalDomainTypes.Displacement, false);
            dataResults.VTaken = !CoreSettings.SingleMeasurement || CoreSettings.SingleMeasurementTypeIndex == 1;
            dataResults.DTaken = !CoreSettings.SingleMeasurement || CoreSettings.SingleMeasurementTypeIndex == 2;
        } else if (isEnvelopeMeasurement() && spinnerETypes.getSelectedItemPosition() == 0 || stage == RequestStage.E1) {
            dataResults.E1Taken = true;
            if (dataResults.E1Taken) {
                if (CoreSettings.SoftwareEnveloper) {
                    double[] reslt = SE(1);
                    dataResults.E1RMS = reslt[0] * ratio;
                    dataResults.E1Peak = reslt[1] * ratio;
                    dataResults.E1CF =  reslt[2];
                } else {
                    // With the device enveloper, E1 is set to zeros, while E2 to E4 read their
                    // values from accessHandler.
                    dataResults.E1RMS = 0;
                    dataResults.E1Peak = 0;
                    dataResults.E1CF = 0;
                }
            }
            Log.d("OAResults", "Env. RMS: " + dataResults.E1RMS + ", PK:" + dataResults.E1Peak);
        } else if (isEnvelopeMeasurement() && spinnerETypes.getSelectedItemPosition() == 1 || stage == RequestStage.E2) {
            dataResults.E2Taken = true;
            if (dataResults.E2Taken) {
                if (CoreSettings.SoftwareEnveloper) {
                    double[] reslt = SE(2);
                    dataResults.E2RMS = reslt[0] * ratio;
                    dataResults.E2Peak = reslt[1] * ratio;
                    dataResults.E2CF =  reslt[2];
                } else {
                    dataResults.E2RMS = accessHandler.getResults(Device.ResultsOption.SpectraOverall);
                    dataResults.E2Peak = accessHandler.getResults(Device.ResultsOption.SpectraPeak);
                    dataResults.E2CF = accessHandler.getResults(Device.ResultsOption.SpectraCrestFactor);
                }
            }
            Log.d("OAResults", "Env2. RMS: " + dataResults.E2RMS + ", PK:" + dataResults.E2Peak);
        } else if (isEnvelopeMeasurement() && spinnerETypes.getSelectedItemPosition() == 2 || stage == RequestStage.E3) {
            dataResults.E3Taken = true;
            if (dataResults.E3Taken) {
                if (CoreSettings.SoftwareEnveloper){
                    double[] reslt = SE(3);
                    dataResults.E3RMS =  reslt[0] * ratio;
                    dataResults.E3Peak =  reslt[1] * ratio;
                    dataResults.E3CF =  reslt[2];
                }else {
                    dataResults.E3RMS = accessHandler.getResults(Device.ResultsOption.SpectraOverall);
                    dataResults.E3Peak = accessHandler.getResults(Device.ResultsOption.SpectraPeak);
                    dataResults.E3CF = accessHandler.getResults(Device.ResultsOption.SpectraCrestFactor);
                }
            }
            Log.d("OAResults", "Env3. RMS: " + dataResults.E3RMS + ", PK:" + dataResults.E3Peak);
        } else if (isEnvelopeMeasurement() && spinnerETypes.getSelectedItemPosition() == 3 || stage == RequestStage.E4) {
            dataResults.E4Taken = true;
            if (dataResults.E4Taken) {
                if (CoreSettings.SoftwareEnveloper){
                    double[] reslt = SE(4);
                    dataResults.E4RMS =  reslt[0] * ratio;
                    dataResults.E4Peak =  reslt[1] * ratio;
                    dataResults.E4CF =  reslt[2];
                }else {
                    dataResults.E4RMS = accessHandler.getResults(Device.ResultsOption.SpectraOverall);
                    dataResults.E4Peak = accessHandler.getResults(Device.ResultsOption.SpectraPeak);
                    dataResults.E4CF = accessHandler.getResults(Device.ResultsOption.SpectraCrestFactor);
                }
            }
            Log.d("OAResults", "Env4. RMS: " + dataResults.E4RMS + ", PK:" + dataResults.E4Peak);
        }
    }

    /**
     * Computes a software envelope for one band. It builds a SignalData from a copy of rawWaveData
     * at the handler's sample rate, passes it through SignalFunctions.EnvelopeDetector with the
     * band's window and the current oversample, blanks the edges and summarises the result.
     * Returns {overall RMS, absolute peak, crest factor}. Any band number other than 1 to 3 uses
     * the E4 settings.
     */
    private double[] SE(int envelope){

        double[] result = new double[3];
        SignalData sd = new SignalData();
        sd.Data = Utils.Copy(rawWaveData);
        sd.DomainType = SignalDomainTypes.Acceleration;
        sd.SampleRate = accessHandler.getSampleRate();
        sd.Scale = SignalScalesTypes.Normal;
        sd.SignalType = SignalTypes.TimeWaveform;
        sd.SpecialType = SignalSpecialTypes.Normal;

        double aWindowStartHz;
        double aWindowEndHz;
        int EnvRate;
        int EnvMode;

        // Band windows are 5 to 100 Hz for E1, 50 to 1000 Hz for E2, 500 to 10000 Hz for E3 and
        // 5000 to 20000 Hz for E4. EnvRate and EnvMode are passed only to the WMV form of the
        // detector.
        if (envelope == 1) {
            aWindowStartHz = 5d;
            aWindowEndHz = 100d;
            EnvRate = 100;
            EnvMode = 1;
        } else if (envelope == 2) {
            aWindowStartHz = 50d;
            aWindowEndHz = 1000d;
            EnvRate = 250;
            EnvMode = 2;
        } else if (envelope == 3) {
            aWindowStartHz = 500d;
            aWindowEndHz = 10000d;
            EnvRate = 2500;
            EnvMode = 3;
        } else {
            aWindowStartHz = 5000d;
            aWindowEndHz = 20000d;
            EnvRate = 15000;
            EnvMode = 4;
        }

        // Same base count as composeSERequest before oversampling: 1024, 4096 for duration index
        // 1, or 8192 for index 2.
        int originalSamples = 1024;
        if (CoreSettings.SingleMeasurementDurationIndex == 1)
            originalSamples = originalSamples * 4;
        else if (CoreSettings.SingleMeasurementDurationIndex == 2)
            originalSamples = originalSamples * 8;

        // The WMV application kind uses the detector overload that also takes EnvMode and EnvRate.
        if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
            SignalFunctions.EnvelopeDetector(sd, aWindowStartHz, aWindowEndHz, oversample, originalSamples, EnvMode, EnvRate);
        }else{
            SignalFunctions.EnvelopeDetector(sd, aWindowStartHz, aWindowEndHz, oversample, originalSamples);
        }

        if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
            // WMV only: every envelope sample is multiplied by a fixed factor chosen by EnvMode.
            // Other application kinds leave the detector output unscaled.
            double Oa_pa = 0;

            if (EnvMode == 1)
                Oa_pa = 0.718;
            else if (EnvMode == 2)
                Oa_pa = 0.700;
            else if (EnvMode == 3)
                Oa_pa = 0.713;
            else if (EnvMode == 4)
                Oa_pa = 0.836;
            else
                Oa_pa = 0.700;

            for (int i = 0; i < sd.Data.length; i++) {
                sd.Data[i] = sd.Data[i] * Oa_pa;
            }
        }
        // Blank the first and last 3% of the envelope
        for (int i = 0; i < (int)(sd.Data.length * 0.03); i++)
            sd.Data[i] = 0;
        // For 1024 samples, 3% truncates to 30. The front loop clears indices 0 to 29, and this
        // loop clears 1023 down to 995.
        for (int i = sd.Data.length -1; i > sd.Data.length - (int)(sd.Data.length * 0.03); i--)
            sd.Data[i] = 0;
        // Indices 0 and 1 are cleared outright. This also covers arrays shorter than 34 samples,
        // where 3% truncates to 0.
        sd.Data[0]=0;
        sd.Data[1]=0;

        // min and max start at 0, so the peak is never negative even when every sample has one
        // sign.
        double min=0;
        double max=0;
        double Overall= 0, CrestFactor = 0, sumofsquares = 0;
        // Only the first length / 1.28 samples (about 78%) are summarised, so 1024 samples give
        // 800. The cleared front samples fall inside this window and count in the RMS divisor; the
        // cleared tail lies beyond it.
        int maxX = (int)(sd.Data.length / 1.28);
        for (int i = 0; i < maxX; i++) {
            double value = sd.Data[i];
            if (value < min) {
                min = value;
            }else if (value > max)
                max = value;
            sumofsquares += value * value;
        }
        // The peak is the largest magnitude: min -3 and max 2 give 3.
        if (Math.abs(min) > max)
            max = Math.abs(min);
        Overall = Math.sqrt(sumofsquares / maxX);
        // A zero overall leaves the crest factor at 0 instead of dividing by zero. Samples all
        // equal to 2 give overall 2, peak 2 and crest factor 1.
        if (Overall > 0)
            CrestFactor = max / Overall;
        result[0] = Overall;
        result[1] = max;
        result[2] = CrestFactor;
        return result;
    }

    /**
     * Type index 3 marks an envelope measurement. Only the index is checked, not
     * CoreSettings.SingleMeasurement.
     */
    private boolean isEnvelopeMeasurement(){
        return CoreSettings.SingleMeasurementTypeIndex == 3;
    }

    /**
     * Shows the route entry at index n and makes it the selected point. If inspectList was never
     * loaded, it is loaded and RouteNo is reset. An n outside the list hides both arrows, clears
     * the route point label and still refreshes the record number.
     */
    private void setInspectPointLabel(long n){
        int inspectListNum;
        if (CoreSettings.inspectList != null)
            inspectListNum = CoreSettings.inspectList.length;
        else{
            // A missing inspectList is loaded here on the first call, with RouteNo set to -1
            // before loading.
            CoreSettings.RouteNo = -1;
            InspectRouteMasterHelper helper = new InspectRouteMasterHelper();
            CoreSettings.inspectList = helper.getMany("");
            if (CoreSettings.inspectList != null)
                inspectListNum = CoreSettings.inspectList.length;
            else
                inspectListNum = 0;
            // After a fresh load, the first master point becomes the selected point. A valid n
            // below then overrides it with route entry n.
            MasterPointHelper pointHelper = new MasterPointHelper();
            MasterPoint[] point = pointHelper.getMany("");
            // An empty point table leaves PointID as it is.
            if (point.length > 0 && point[0] != null){
                PointID = point[0].PointID;
                CoreSettings.SelectedPointID = PointID;
            }
        }
        // A valid n selects route entry n. Its PointID string is parsed and written to both
        // PointID and CoreSettings.SelectedPointID.
        if (CoreSettings.inspectList != null && inspectListNum > 0 && n >= 0 && n<inspectListNum){
            String machine_name = "";
            String plant_name = "";
            String point_name = "";
            CoreSettings.RouteNo = n;
            PointID = Long.parseLong(CoreSettings.inspectList[(int)CoreSettings.RouteNo].PointID);
            CoreSettings.SelectedPointID = PointID;
            MasterPointHelper pointHelper = new MasterPointHelper();
            MasterPoint pointRec = pointHelper.get(PointID);
            if (pointRec != null){
                point_name = pointRec.PointName + "-" + pointRec.Direction;
                MasterMachineHelper machineHelper = new MasterMachineHelper();
                MasterMachine machineRec = machineHelper.get(pointRec.MachineID);
                if (machineRec != null){
                    machine_name = machineRec.MachineName;
                    MasterPlantHelper plantHelper = new MasterPlantHelper();
                    MasterPlant plantRec = plantHelper.get(machineRec.PlantID);
                    if (plantRec != null){
                        plant_name = plantRec.PlantName;
                    }
                }
            }
            if (pointRec != null && pointRec.BmpFile != null && pointRec.BmpFile.length() > 0){
                File imgFile = new  File(Environment.getExternalStorageDirectory().getPath() + pointRec.BmpFile);
                if(imgFile.exists())
                    buttonPicture.setEnabled(true);
                else
                    buttonPicture.setEnabled(false);

            }else
                buttonPicture.setEnabled(false);
            // Each name stays empty when its lookup fails, so a point without a machine record
            // shows as "name-dir <  < ".
            labelInspectPoint.setText(point_name + " < " + machine_name + " < " + plant_name);
            // Left shows from the second entry on, and Right up to the second-to-last. With 5
            // entries and RouteNo 4, only Left shows; a single entry hides both.
            if (CoreSettings.RouteNo > 0)
                buttonPointLeft.setVisibility(View.VISIBLE);
            else
                buttonPointLeft.setVisibility(View.INVISIBLE);
            if (CoreSettings.RouteNo < inspectListNum - 1)
                buttonPointRight.setVisibility(View.VISIBLE);
            else
                buttonPointRight.setVisibility(View.INVISIBLE);
            labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));
        }else{
            buttonPointLeft.setVisibility(View.INVISIBLE);
            buttonPointRight.setVisibility(View.INVISIBLE);
            labelInspectPoint.setText("");
            labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));
        }
    }

    /**
     * Copied from the stored record in read-only mode and passed on by menuInfo_click.
     */
    private long readOnlySingleMeasurement;
    private long readOnlySingleMode;

    /**
     * Unit captions come from Utils. Values use three decimals, and "-.---" marks a quantity that
     * is neither freshly taken nor held by a loaded record.
     */
    private void setLabels(){
        labelA.setText(String.format(getString(R.string.LabelAms), Utils.DetermineAccelerationUnits()));
        labelV.setText(String.format(getString(R.string.LabelVmms), Utils.DetermineVelocityUnits()));
        labelD.setText(String.format(getString(R.string.LabelDum), Utils.DetermineDisplacementUnits()));
        // A values are hidden only when not freshly taken and there is no loaded record that took
        // them (a full measurement, or single mode 0 for acceleration).
        if (!dataResults.ATaken && (dataNo == -1 || result_OA == null || (result_OA.SingleMeas != 0 && result_OA.SingleMode != 0))){
            labelARMS.setText("-.---"); labelAPeak.setText("-.---"); labelACF.setText("-.---");
        }else {
            labelARMS.setText(String.format("%1.3f", dataResults.ARMS));
            labelAPeak.setText(String.format("%1.3f", dataResults.APeak));
            labelACF.setText(String.format("%1.3f", dataResults.ACF));
            Log.d("OALabels", "ARMS: " + dataResults.ARMS + ", APK:" + dataResults.APeak);
        }
        if (!dataResults.VTaken && (dataNo == -1 || result_OA == null || (result_OA.SingleMeas != 0 && result_OA.SingleMode != 1))){
            labelVRMS.setText("-.---"); labelVPeak.setText("-.---"); labelVCF.setText("-.---");
        }else {
            labelVRMS.setText(String.format("%1.3f", dataResults.VRMS));
            labelVPeak.setText(String.format("%1.3f", dataResults.VPeak));
            labelVCF.setText(String.format("%1.3f", dataResults.VCF));
            Log.d("OALabels", "VRMS: " + dataResults.VRMS + ", VPK:" + dataResults.VPeak);
        }
        if (!dataResults.DTaken && (dataNo == -1 || result_OA == null || (result_OA.SingleMeas != 0 && result_OA.SingleMode != 2))){
            labelDRMS.setText("-.---"); labelDPeak.setText("-.---"); labelDCF.setText("-.---");
        }else {
            // Displacement shows only its peak; the RMS and crest factor cells keep the
            // placeholder in both branches.
            labelDRMS.setText("-.---");
            labelDPeak.setText(String.format("%1.3f", dataResults.DPeak));
            labelDCF.setText("-.---");
        }
        setELabels();
    }

    /**
     * Fills the single envelope row from whichever band the spinner selects, then updates the band
     * caption. It is called from setLabels and on every spinner change.
     */
    private void setELabels(){
        // The band chosen in the spinner is shown when it was freshly taken, or when a loaded
        // record (dataNo != -1 and result_OA present) took it: a full measurement, or single
        // mode 3-6 for E1-E4.
        if ((dataResults.E1Taken || dataNo != -1 && result_OA != null && (result_OA.SingleMeas == 0 || result_OA.SingleMode == 3)) && spinnerETypes.getSelectedItemPosition() == 0) {
            labelERMS.setText(String.format("%1.3f", dataResults.E1RMS));
            labelEPeak.setText(String.format("%1.3f", dataResults.E1Peak));
            labelECF.setText(String.format("%1.3f", dataResults.E1CF));
        } else if ((dataResults.E2Taken || dataNo != -1 && result_OA != null && (result_OA.SingleMeas == 0 || result_OA.SingleMode == 4)) && spinnerETypes.getSelectedItemPosition() == 1) {
            labelERMS.setText(String.format("%1.3f", dataResults.E2RMS));
            labelEPeak.setText(String.format("%1.3f", dataResults.E2Peak));
            labelECF.setText(String.format("%1.3f", dataResults.E2CF));
        } else if ((dataResults.E3Taken || dataNo != -1 && result_OA != null && (result_OA.SingleMeas == 0 || result_OA.SingleMode == 5)) && spinnerETypes.getSelectedItemPosition() == 2) {
            labelERMS.setText(String.format("%1.3f", dataResults.E3RMS));
            labelEPeak.setText(String.format("%1.3f", dataResults.E3Peak));
            labelECF.setText(String.format("%1.3f", dataResults.E3CF));
        }
        else if ((dataResults.E4Taken || dataNo != -1 && result_OA != null && (result_OA.SingleMeas == 0 || result_OA.SingleMode == 6)) && spinnerETypes.getSelectedItemPosition() == 3) {
            labelERMS.setText(String.format("%1.3f", dataResults.E4RMS));
            labelEPeak.setText(String.format("%1.3f", dataResults.E4Peak));
            labelECF.setText(String.format("%1.3f", dataResults.E4CF));
        }
        else{
            labelERMS.setText("-.---"); labelEPeak.setText("-.---"); labelECF.setText("-.---");
        }

        TextView label = (TextView)findViewById(R.id.OAVibMeasureLabelEType);
        label.setText(spinnerETypes.getSelectedItem().toString());
    }

    /**
     * RouteNo is changed first and then shown. setInspectPointLabel hides Left at entry 0, so this
     * arrow keeps RouteNo inside the list.
     */
    public void buttonPointLeft_click(View view){
        CoreSettings.RouteNo--;
        setInspectPointLabel(CoreSettings.RouteNo);
    }

    /**
     * Mirror of the left arrow; Right is hidden at the last entry.
     */
    public void buttonPointRight_click(View view){
        CoreSettings.RouteNo++;
        setInspectPointLabel(CoreSettings.RouteNo);
    }

    /**
     * Looks the point up again and opens the picture viewer with the absolute path, only when the
     * file exists.
     */
    public void buttonPicture_click(View view){
        MasterPointHelper helper = new MasterPointHelper();
        MasterPoint pointRec = helper.get(PointID);
        File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + pointRec.BmpFile);
        if (imageFile.exists()) {
            Intent i = new Intent(view.getContext(), ActivityPictureView.class);
            i.putExtra("PictureFileName", imageFile.getAbsolutePath());
            startActivity(i);
        }
    }

    /**
     * In read-only mode Start means previous: Direction -1 goes back to the caller.
     */
    public void buttonStart_click(View view){
        if (Reading != null){
            Intent outData = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("Direction", -1);
            outData.putExtras(extras);
            this.setResult(RESULT_OK, outData);
            finish();
        }else {
            // Clearing dataNo and the "Load" extra makes the label rules stop showing the loaded
            // record once new results arrive.
            if (dataNo != -1) {
                getIntent().removeExtra("Load");
                dataNo = -1;
            }
            buttonSave.setEnabled(false);
            buttonJudge.setEnabled(false);
            buttonStart.setEnabled(false);
            dataReady = false;
            dataResults = new HMI.DataResults();
            // Full mode starts at A and chains on. In single mode, type 0 stays A, 1 or 2 uses VD,
            // and an envelope type uses E1 plus the spinner position, so position 2 gives
            // getStageEnum(4), which is E3.
            stage = RequestStage.A;
            if (CoreSettings.SingleMeasurement){
                if (CoreSettings.SingleMeasurementTypeIndex == 1 || CoreSettings.SingleMeasurementTypeIndex == 2)
                    stage =RequestStage.VD;
                if (CoreSettings.SingleMeasurementTypeIndex > 2){
                    int i = spinnerETypes.getSelectedItemPosition();
                    stage =RequestStage.getStageEnum(2 + i);
                }
            }
            // A DeviceSensitivity of 0 produces demo data in place of a device measurement, and
            // all three buttons are re-enabled at once.
            if (CoreSettings.DeviceSensitivity == 0){
                labelStatus.setText("Demo Data");
                generateDemoData();
                setLabels();
                buttonStart.setEnabled(true);
                buttonSave.setEnabled(true);
                buttonJudge.setEnabled(true);
            }else {
                // Results arrive later through onComposeRequest and onStateChange. Start stays
                // disabled until the Ready or ConnectionEnd state enables it.
                accessHandler.start();
            }
        }
    }

    /**
     * In read-only mode Save means next: Direction 1 goes back to the caller.
     */
    public void buttonSave_click(View view){
        if (Reading != null){
            Intent outData = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("Direction", 1);
            outData.putExtras(extras);
            this.setResult(RESULT_OK, outData);
            finish();
        }else {
            // After confirmation, the results go to ActivityOASaveData in stored units.
            // Acceleration and envelope values are divided by the display ratio, the inverse of
            // the loading code: with ratio 2, a shown ARMS of 4 is saved as 2 and shown as 4 again
            // on load.
            AlertDialog.Builder msgDlg = new AlertDialog.Builder(this);
            msgDlg
                    .setMessage(getString(R.string.SaveCheckDialogMessage))
                    .setPositiveButton(getString(R.string.SaveCheckDialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Bundle extras = new Bundle();
                            Date taken = new Date();
                            float ratio = (float) Utils.DetermineAccelerationScale();
                            extras.putLong("PointID", PointID);
                            extras.putLong("Taken", taken.getTime());
                            long PickupTypeID = 0;
                            // PickupTypeID is 1 for one specific device name and 2 for any other.
                            if (CoreSettings.DeviceName.equals("VP-2012(A)"))
                                PickupTypeID = 1;
                            else
                                PickupTypeID = 2;
                            extras.putLong("PickupTypeID", PickupTypeID);
                            float PickupSensitivity = (float) CoreSettings.DeviceSensitivity;
                            // With an ICP sensor, the saved sensitivity is multiplied by 1.3.
                            if (CoreSettings.VP_Sensor == SensorTypeOption.ICP)
                                PickupSensitivity = (float) (PickupSensitivity * 1.3);
                            extras.putFloat("PickupSensitivity", PickupSensitivity);
                            // Velocity and displacement are saved as shown. UnitSetting records
                            // the unit system (1 English, 0 otherwise) so storedUnitRatio can
                            // convert them on load.
                            if (CoreSettings.Units == HMI.UnitType.English)
                                extras.putLong("UnitSetting", 1);
                            else
                                extras.putLong("UnitSetting", 0);
                            extras.putString("Range", TraceFullScaleOption.values()[CoreSettings.DeviceFullScaleIndex].toString());
                            extras.putFloat("TimeConst", (float) HMI.getDurationOA[CoreSettings.SingleMeasurementDurationIndex]);
                            extras.putString("Average", "STAB");
                            extras.putLong("AverageTimes", 1);
                            extras.putLong("SingleMeas",CoreSettings.SingleMeasurement ? 1 : 0);
                            extras.putFloat("ARMS", (float) (dataResults.ARMS / ratio));
                            extras.putFloat("APeak", (float) (dataResults.APeak / ratio));
                            extras.putFloat("ACF", (float) dataResults.ACF);
                            extras.putFloat("VRMS", (float) dataResults.VRMS);
                            extras.putFloat("VPeak", (float) dataResults.VPeak);
                            extras.putFloat("VCF", (float) dataResults.VCF);
                            extras.putFloat("DRMS", (float)dataResults.DRMS);
                            extras.putFloat("DPeak", (float)dataResults.DPeak);
                            extras.putFloat("DCF", (float)dataResults.DCF);
                            extras.putFloat("E1RMS", (float) (dataResults.E1RMS / ratio));
                            extras.putFloat("E1Peak", (float) (dataResults.E1Peak / ratio));
                            extras.putFloat("E1CF", (float) dataResults.E1CF);
                            extras.putFloat("E2RMS", (float) (dataResults.E2RMS / ratio));
                            extras.putFloat("E2Peak", (float) (dataResults.E2Peak / ratio));
                            extras.putFloat("E2CF", (float) dataResults.E2CF);
                            extras.putFloat("E3RMS", (float) (dataResults.E3RMS / ratio));
                            extras.putFloat("E3Peak", (float) (dataResults.E3Peak / ratio));
                            extras.putFloat("E3CF", (float) dataResults.E3CF);
                            extras.putFloat("E4RMS", (float) (dataResults.E4RMS / ratio));
                            extras.putFloat("E4Peak", (float) (dataResults.E4Peak / ratio));
                            extras.putFloat("E4CF", (float) dataResults.E4CF);
                            // SingleMode repeats the single type index, with the envelope type
                            // widened by the spinner position; position 2 gives 5, which the
                            // loading code reads back as E3. In full mode, SingleMeas 0 makes the
                            // loader treat every quantity as taken whatever this holds.
                            int selectedE = spinnerETypes.getSelectedItemPosition();
                            int singleMode = CoreSettings.SingleMeasurementTypeIndex;
                            if (singleMode == 3)
                                singleMode += selectedE;
                            extras.putLong("SingleMode", singleMode);
                            // Reading is null on this path, so ReadOnly is always false here.
                            extras.putBoolean("ReadOnly", Reading != null);
                            Intent i = new Intent(getApplicationContext(), ActivityOASaveData.class);
                            i.putExtras(extras);
                            startActivityForResult(i, SaveReading);
                        }
                    })
                .setNegativeButton(getString(R.string.SaveCheckDialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
        }
    }

    /**
     * Passes velocity RMS as the velocity value and the E3 peak as the bearing value. Acceleration
     * RMS, velocity RMS and displacement peak go as user values, and UserTaken is set when any of
     * A, V or D was taken.
     */
    public void buttonJudge_click(View view){
        Intent i = new Intent(getApplicationContext(), ActivityJudgement.class);
        Bundle extras = new Bundle();
        extras.putDouble("VelocityValue", dataResults.VRMS);
        extras.putBoolean("VelocityTaken", dataResults.VTaken);
        extras.putDouble("BearingValue", dataResults.E3Peak);
        extras.putBoolean("BearingTaken", dataResults.E3Taken);
        extras.putDouble("UserValueA", dataResults.ARMS);
        extras.putDouble("UserValueV", dataResults.VRMS);
        extras.putDouble("UserValueD", dataResults.DPeak);
        extras.putBoolean("UserTaken", dataResults.ATaken | dataResults.VTaken | dataResults.DTaken);
        i.putExtras(extras);
        startActivityForResult(i, Judgement);
    }

    /**
     * The current point is passed as "ID"; the choice comes back in the SelectPoint case of
     * onActivityResult.
     */
    public void menuHierachy_click(View view){
        Intent i = new Intent(getApplicationContext(), ActivityHierarchy.class);
        Bundle extras = new Bundle();
        extras.putLong("ID", PointID);
        i.putExtras(extras);
        startActivityForResult(i, SelectPoint);
    }

    /**
     * An enabled Save button means unsaved results, which the ChangeSettings case discards, so
     * confirmation is asked first. The settings screen is then started through mHandler.post
     * rather than directly inside the dialog callback.
     */
    public void menuSetting_click(View view){
        if (!buttonSave.isEnabled()){
            Intent i = new Intent(getApplicationContext(), ActivityMeasurementSetup.class);
            startActivityForResult(i, ChangeSettings);
        }else {
            AlertDialog.Builder msgDlg = new AlertDialog.Builder(this);
            msgDlg
                    .setMessage(getString(R.string.AlertMeasurementData))
                    .setPositiveButton(getString(R.string.MeasuringBackDialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    Intent i = new Intent(getApplicationContext(), ActivityMeasurementSetup.class);
                                    startActivityForResult(i, ChangeSettings);
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.MeasuringBackDialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens the save screen for the read-only record; it reads Reading.DateTime, so Reading must
     * be set. Unlike the live save, values go out as shown without dividing by the display ratio,
     * and PickupTypeID and UnitSetting are fixed at 0.
     */
    public void menuInfo_click(View view){
        Bundle extras = new Bundle();
        extras.putLong("PointID", PointID);
        extras.putString("Remark", remark);
        extras.putLong("Taken",Reading.DateTime.getTime());
        extras.putLong("PickupTypeID", 0);
        float PickupSensitivity = (float)CoreSettings.DeviceSensitivity;
        if (CoreSettings.VP_Sensor == SensorTypeOption.ICP)
            PickupSensitivity = (float)(PickupSensitivity * 1.3);
        extras.putFloat("PickupSensitivity", PickupSensitivity);
        extras.putLong("UnitSetting", 0);
        extras.putString("Range", TraceFullScaleOption.values()[CoreSettings.DeviceFullScaleIndex].toString());
        // TimeConst here is the acquisition time in seconds, while the save path stores the
        // duration table value, also in seconds.
        extras.putFloat("TimeConst", accessHandler.getAcquisitionTimeMS() / 1_000f);
        extras.putString("Average", "STAB");
        extras.putLong("AverageTimes", 1);
        extras.putLong("SingleMeas", readOnlySingleMeasurement);
        extras.putFloat("ARMS", (float)dataResults.ARMS);
        extras.putFloat("APeak", (float)dataResults.APeak);
        extras.putFloat("ACF", (float)dataResults.ACF);
        extras.putFloat("VRMS", (float)dataResults.VRMS);
        extras.putFloat("VPeak", (float)dataResults.VPeak);
        extras.putFloat("VCF", (float)dataResults.VCF);
        extras.putFloat("DRMS", (float)dataResults.DRMS);
        extras.putFloat("DPeak", (float)dataResults.DPeak);
        extras.putFloat("DCF", (float)dataResults.DCF);
        int selectedE = spinnerETypes.getSelectedItemPosition();
        extras.putFloat("E1RMS", (float)dataResults.E1RMS);
        extras.putFloat("E1Peak", (float)dataResults.E1Peak);
        extras.putFloat("E1CF", (float)dataResults.E1CF);
        extras.putFloat("E2RMS", (float)dataResults.E2RMS);
        extras.putFloat("E2Peak", (float)dataResults.E2Peak);
        extras.putFloat("E2CF", (float)dataResults.E2CF);
        extras.putFloat("E3RMS", (float)dataResults.E3RMS);
        extras.putFloat("E3Peak", (float)dataResults.E3Peak);
        extras.putFloat("E3CF", (float)dataResults.E3CF);
        extras.putFloat("E4RMS", (float)dataResults.E4RMS);
        extras.putFloat("E4Peak", (float)dataResults.E4Peak);
        extras.putFloat("E4CF", (float)dataResults.E4CF);
        extras.putBoolean("ReadOnly", Reading != null);
        // Widened by the spinner position as in buttonSave_click, so a stored mode 3 with position
        // 1 gives 4.
        long mode = readOnlySingleMode;
        if (mode == 3)
            mode += selectedE;
        extras.putLong("SingleMode", mode);
        Intent i = new Intent(getApplicationContext(), ActivityOASaveData.class);
        i.putExtras(extras);
        startActivityForResult(i, SaveReading);
    }

    @Override
    public void buttonBack_click(View view){
        // The confirmation appears only while the handler reports it is running; otherwise the
        // screen closes at once.
        if (accessHandler != null && accessHandler.isRunning()) {
            AlertDialog.Builder msgDlg = new AlertDialog.Builder(this);
            msgDlg
                    .setMessage(getString(R.string.MeasuringBackDialogMessage))
                    .setPositiveButton(getString(R.string.MeasuringBackDialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            activityFinish();
                        }
                    })
                    .setNegativeButton(getString(R.string.MeasuringBackDialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }else
            activityFinish();
    }

    /**
     * Direction 0 differs from the -1 and 1 that Start and Save return in read-only mode.
     */
    private void activityFinish(){
        Intent outData = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("Direction", 0);
        outData.putExtras(extras);
        this.setResult(RESULT_OK, outData);
        finish();
    }

    /**
     * NoConnect disables Start and shows its own message. Every other state builds "access point
     * #" followed by a state message, where "#" is later replaced by battery and firmware text.
     */
    @Override
    public void onStateChange(AccessStateOption state, AccessHandlerDto dto){
        if (state == AccessStateOption.NoConnect) {
            labelStatus.setText(getString(R.string.WaveAnalysisStatusNotConnected));
            labelStatus.setTextColor(dto.getTextColor());
            buttonStart.setEnabled(false);
        }else {
            String text = WiFi.CurrentAccessPoint() + " #\r\n";
            switch (state) {
                case Ready:
                    buttonStart.setEnabled(true);
                    text += getString(R.string.OAVibMeasureLabelStatus);
                    break;
                case StartConnection:
                    text += getString(R.string.WaveAnalysisStatusConnecting);
                    break;
                case ConnectionSuccess:
                    text += getString(R.string.WaveAnalysisStatusConnectOK);
                    break;
                case ConnectionFailed:
                    text += getString(R.string.WaveAnalysisStatusConnectFailed);
                    break;
                case StartRequest:
                    text += getString(R.string.WaveAnalysisStatusComposingRequest);
                    break;
                case Acquiring:
                    text += getString(R.string.WaveAnalysisStatusAcquiring);
                    break;
                case ReceiveBegin:
                    String acq = dto.getAcquisitionTimeMS() + getString(R.string.UnitMS);
                    text += getString(R.string.WaveAnalysisStatusReceiveBegin) + acq;
                    break;
                case ReceiveComplete:
                    text += getString(R.string.WaveAnalysisStatusReceiveComplete) + dto.getElapsed();
                    break;
                case ScalingComplete:
                    text += getString(R.string.WaveAnalysisStatusScalingComplete) + dto.getElapsed();
                    break;
                case ConnectionEnd:

                    // Takes the finished waveform, keeps a display-scaled copy, analyses the
                    // current stage and shows the results before deciding whether another stage
                    // follows.
                    rawWaveData = WaveData.getInstance().getWaveData();
                    waveData = Utils.ScaleDataNewData(rawWaveData, Utils.DetermineAccelerationScale());
                    SetDataResults();
                    dataReady = true;
                    setLabels();
                    // In full mode, chain the next measurement stage
                    if (!CoreSettings.SingleMeasurement && stage.getStage() < 2){
                        // Full mode chains A to VD, then VD to E1 plus the spinner position. With
                        // position 2, stage 2 becomes 4 (E3) and the status shows band 3. After
                        // that envelope stage getStage is at least 2, so no restart follows.
                        stage = RequestStage.getStageEnum(stage.getStage() + 1);
                        if (stage == RequestStage.VD)
                            text = getString(R.string.OAVibMeasureStatusTakingMesurement);
                        else if (stage.getStage() > 1){
                            int i = spinnerETypes.getSelectedItemPosition();
                            stage = RequestStage.getStageEnum(stage.getStage() + i);
                            text = String.format( getString(R.string.OAVibMeasureStatusTakingSE), stage.getStage() - 1);
                        }
                        // The break leaves the switch early, so the buttons below stay disabled
                        // until the last stage ends.
                        accessHandler.oaRestart();
                        break;
                    }
                    buttonStart.setEnabled(true);
                    buttonJudge.setEnabled(true);
                    buttonSave.setEnabled(true);

                    break;
                default:
                    break;
            }
            // Progress messages replace the whole text, including the "#" marker, so battery
            // details are not shown while acquisition or delivery is between 0 and 100 percent.
            if (dto.getAcquisitionPercent() > 0 && dto.getAcquisitionPercent() < 100)
                text = WiFi.CurrentAccessPoint() + String.format(getString(R.string.WaveAnalysisStatusAcquisitionComplete), dto.getAcquisitionPercent());
            if (dto.getDeliveryPercent() > 0 && dto.getDeliveryPercent() < 100)
                text = WiFi.CurrentAccessPoint() + String.format(getString(R.string.WaveAnalysisStatusDeliveryComplete), dto.getDeliveryPercent());
            // The over-range note is appended to whatever message was built.
            if (dto.getIsOverRange())
                text += getString(R.string.WaveAnalysisStatusOverRange);
            // The label is rewritten only when text differs from connectText, which afterwards
            // holds the text with "#" already replaced.
            if (!text.equals(connectText)) {
                labelStatus.setTextColor(dto.getTextColor());
                connectText = text;
                // A positive battery level shows the level or a charging note, and a negative one
                // a low-battery note; both include the firmware version. A level of 0 simply drops
                // the marker.
                if (dto.getBatteryLevel() > 0) {
                    if (dto.getIsBatteryCharging())
                        connectText = connectText.replace("#", String.format(getString(R.string.WaveAnalysisStatusBatteryCharge), dto.getFirmwareVersion()));
                    else
                        connectText = connectText.replace("#", String.format(getString(R.string.WaveAnalysisStatusBatteryStatus), dto.getFirmwareVersion(), dto.getBatteryLevel()));
                } else if (dto.getBatteryLevel() < 0)
                    connectText = connectText.replace("#", String.format(getString(R.string.WaveAnalysisStatusBatteryLow), dto.getFirmwareVersion()));
                else
                    connectText = connectText.replace("#", "");
                labelStatus.setText(connectText);
            }
        }
    }

    /**
     * Called by the handler for every acquisition, including each oaRestart. E1 to E4 share one
     * composer, which reads stage itself.
     */
    @Override
    public AccessComposeRequestDto onComposeRequest() {
        AccessComposeRequestDto dto;
        switch (stage){
            case A:
                dto = composeAccelerationRequest();
                break;
            case VD:
                dto = composeVelocityRequest();
                break;
            default:
                dto = composeSERequest();
                break;
        }
        return dto;
    }

    /**
     * Acceleration uses 4096 base samples (16384 or 32768 for duration index 1 or 2), the sample
     * rate for the chosen end frequency, and no filters.
     */
    private AccessComposeRequestDto composeAccelerationRequest(){
        AccessComposeRequestDto dto = new AccessComposeRequestDto();
        int samples = 4096; // 2.56 x Lines = 2x Lines x 1.28 (1/1.28 = 78%)
        if (CoreSettings.SingleMeasurementDurationIndex == 1)
            samples = samples * 4;
        else if (CoreSettings.SingleMeasurementDurationIndex == 2)
            samples = samples * 8;
        dto.setSamples(samples);
        dto.setSampleRate(accessHandler.getSampleRateFromIndex(CoreSettings.SingleMeasurementEndFrequencyIndex));
        dto.setUseLPF(false);
        dto.setUseHPF(false);
        dto.setRangeIndex(CoreSettings.SingleMeasurementFullScaleIndex);
        dto.setEnvelopeOption(0);
        return dto;
    }

    private AccessComposeRequestDto composeVelocityRequest(){
        AccessComposeRequestDto dto = new AccessComposeRequestDto();
        int samples = 1024; // 2.56 x Lines = 2x Lines x 1.28 (1/1.28 = 78%)
        if (CoreSettings.SingleMeasurementDurationIndex == 1)
            samples = samples * 4;
        else if (CoreSettings.SingleMeasurementDurationIndex == 2)
            samples = samples * 8;
        dto.setSamples(samples);
        // End frequency indices below 6 all use the index-5 sample rate, so velocity is never
        // sampled below that rate. The low-pass filter is on for this request only.
        if (CoreSettings.SingleMeasurementEndFrequencyIndex < 6)
            dto.setSampleRate(accessHandler.getSampleRateFromIndex(5));
        else
            dto.setSampleRate(accessHandler.getSampleRateFromIndex(CoreSettings.SingleMeasurementEndFrequencyIndex));
        dto.setUseLPF(true);
        dto.setUseHPF(false);
        dto.setRangeIndex(CoreSettings.SingleMeasurementFullScaleIndex);
        dto.setEnvelopeOption(0);
        return dto;
    }

    /**
     * Sets the envelope request's sample rate from the band and recomputes oversample for SE. When
     * oversample exceeds 1, samples grow by the next power of two at or above it (3 gives ×4), and
     * double once more if still below FIRDecimator.NeededSamples.
     */
    private AccessComposeRequestDto composeSERequest(){
        AccessComposeRequestDto dto = new AccessComposeRequestDto();
        int samples = 1024; // 2.56 x Lines = 2x Lines x 1.28 (1/1.28 = 78%)
        if (CoreSettings.SingleMeasurementDurationIndex == 1)
            samples = samples * 4;
        else if (CoreSettings.SingleMeasurementDurationIndex == 2)
            samples = samples * 8;

        // Reset first so each band starts from 1; the clamp below keeps it at least 1.
        oversample = 1;
        double FMAX;
        int FMAX_sampleRate;
        if (stage == RequestStage.E1) {
            FMAX = 100d;
            FMAX_sampleRate = 250;
        } else if (stage == RequestStage.E2) {
            FMAX = 1000d;
            FMAX_sampleRate = 1000;
        } else if (stage == RequestStage.E3) {
            FMAX = 10000d;
            FMAX_sampleRate = 5000;
        } else {
            FMAX = 20000d;
            FMAX_sampleRate = 30000;
        }
        int sampleRate = 15000;
        // WMV bases the rate on FMAX_sampleRate: E3's 5000 gives 12800 Hz. Oversample then
        // compares the truncated FMAX_sampleRate / 2.56, scaled back by 2.56, with sampleRate /
        // 2.56.
        if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
            int FMAX_sampleRateFix25 = (int) (FMAX_sampleRate / 2.56);
            sampleRate = (int) (2.56 * FMAX_sampleRate);
            double sampleRateFix25 = sampleRate / 2.56;
            oversample = (int) ((FMAX_sampleRateFix25 * 2.56) / sampleRateFix25);
        }else{
            sampleRate = accessHandler.getSampleRateFromIndex(5);
            // sampleRate ends as 2.56 × FMAX truncated: 256, 2560, 25600 or 51200 Hz for E1 to E4.
            sampleRate = (int)(2.56d * FMAX);
            oversample = (int)(FMAX / ((double)sampleRate / 2.56d));
        }
        if (oversample < 1)
            oversample = 1;
        if (oversample > 1) {
            int finalS = samples;
            samples = (int) (samples * (Math.pow(2, Math.ceil(Math.log10(oversample) / Math.log10(2)))));
            int FIRNoS = FIRDecimator.NeededSamples(oversample, finalS);
            if (samples < FIRNoS){
                samples = samples * 2;
            }
        }
        dto.setSamples(samples);
        dto.setSampleRate(sampleRate);
        dto.setUseLPF(false);
        dto.setUseHPF(false);
        dto.setRangeIndex(CoreSettings.SingleMeasurementFullScaleIndex);
        dto.setEnvelopeOption(0);
        return dto;
    }

    /**
     * Fills dataResults without a device. With the software enveloper, each band's demo signal is
     * generated and passed straight to SE, because genSEData sets the oversample and handler
     * sample rate that SE reads. These values are not multiplied by the display ratio as
     * SetDataResults does. Otherwise E1 stays zero and E2 to E4 get random values.
     */
    private void generateDemoData(){
        Random rnd = new Random();
        if (CoreSettings.SoftwareEnveloper) {
            rawWaveData = genSEData(1);
            double[] reslt = SE(1);
            dataResults.E1Taken = true;
            dataResults.E1RMS = reslt[0];
            dataResults.E1Peak = reslt[1];
            dataResults.E1CF = reslt[2];
            rawWaveData = genSEData(2);
            reslt = SE(2);
            dataResults.E2Taken = true;
            dataResults.E2RMS = reslt[0];
            dataResults.E2Peak = reslt[1];
            dataResults.E2CF = reslt[2];
            rawWaveData = genSEData(3);
            reslt = SE(3);
            dataResults.E3Taken = true;
            dataResults.E3RMS = reslt[0];
            dataResults.E3Peak = reslt[1];
            dataResults.E3CF = reslt[2];
            rawWaveData = genSEData(4);
            reslt = SE(4);
            dataResults.E4Taken = true;
            dataResults.E4RMS = reslt[0];
            dataResults.E4Peak = reslt[1];
            dataResults.E4CF = reslt[2];
        }
        else{
            dataResults.E1Taken = false;
            dataResults.E1RMS = 0;
            dataResults.E1Peak = 0;
            dataResults.E1CF = 0;
            dataResults.E2Taken = true;
            // RMS falls in [2, 22) and peak in [3, 23), and the crest factor is their quotient:
            // RMS 4 and peak 12 give 3.
            dataResults.E2RMS = 2 + rnd.nextDouble() * 20;
            dataResults.E2Peak = 3 + rnd.nextDouble() * 20;
            dataResults.E2CF = dataResults.E2Peak /  dataResults.E2RMS;
            dataResults.E3Taken = true;
            dataResults.E3RMS = 2 + rnd.nextDouble() * 20;
            dataResults.E3Peak = 3 + rnd.nextDouble() * 20;
            dataResults.E3CF = dataResults.E3Peak /  dataResults.E3RMS;
            dataResults.E4Taken = true;
            dataResults.E4RMS = 2 + rnd.nextDouble() * 20;
            dataResults.E4Peak = 3 + rnd.nextDouble() * 20;
            dataResults.E4CF = dataResults.E4Peak /  dataResults.E4RMS;
        }
        // A, V and D follow the same taken rules as a real measurement, each analysed from a
        // generated sine at a fixed rate.
        dataResults.ATaken = !CoreSettings.SingleMeasurement || CoreSettings.SingleMeasurementTypeIndex == 0;
        if (dataResults.ATaken)
            HMI.Analysis(dataResults, genAccelerationData(), 25600, SignalDomainTypes.Acceleration, false);
        dataResults.VTaken = !CoreSettings.SingleMeasurement || CoreSettings.SingleMeasurementTypeIndex == 1;
        if (dataResults.VTaken)
            HMI.Analysis(dataResults, genVelocityData(), 5120, SignalDomainTypes.Velocity, false);
        // Displacement is analysed from its own freshly generated velocity sine at 5120 Hz.
        dataResults.DTaken = !CoreSettings.SingleMeasurement || CoreSettings.SingleMeasurementTypeIndex == 2;
        if (dataResults.DTaken)
            HMI.Analysis(dataResults, genVelocityData(), 5120, SignalDomainTypes.Displacement, false);
        buttonSave.setEnabled(true);
        // With the software enveloper, rawWaveData ends up holding the last demo envelope signal;
        // otherwise it keeps its earlier value.
        dataReady = true;
    }
    /**
     * 160 Hz sine at 25600 Hz. Samples are 2.56 × lines: 32768 for duration index 2, 16384 for
     * index 1, and 4096 otherwise.
     */
    private double[] genAccelerationData(){
        int lines = 1600;
        if (CoreSettings.SingleMeasurementDurationIndex == 1)
            lines = 6400;
        else if (CoreSettings.SingleMeasurementDurationIndex == 2)
            lines = 12800;
        double amplitude = 1.0253048327204939;
        double sampleRate = 25600d;
        int samples = (int)(2.56 * lines);
        double[] ABuffer = new double[samples];
        SignalGenerator.GenerateSine(ABuffer, sampleRate, 160d, amplitude, 0d);
        return ABuffer;
    }

    /**
     * Same 160 Hz sine at 5120 Hz, with 8192 samples for duration index 2, 4096 for index 1, and
     * 1024 otherwise.
     */
    private double[] genVelocityData(){
        int lines = 400;
        if (CoreSettings.SingleMeasurementDurationIndex == 1)
            lines = 1600;
        else if (CoreSettings.SingleMeasurementDurationIndex == 2)
            lines = 3200;
        double amplitude = 1.0253048327204939;
        double sampleRate = 5120d;
        int samples = (int)(2.56 * lines);
        double[] ABuffer = new double[samples];
        SignalGenerator.GenerateSine(ABuffer, sampleRate, 160d, amplitude, 0d);
        return ABuffer;
    }

    /**
     * Builds an amplitude-modulated demo signal for one band and sets oversample and the handler's
     * sample rate to match, both of which SE then reads. Non-WMV E3: rate 25600,
     * FMAX_sampleRateFix25 976 and sampleRateFix25 10000 give oversample 10. The 1024 samples then
     * become 1024 × 16 = 16384, doubled if still below FIRDecimator.NeededSamples.
     */
    private double[] genSEData(int enveloper){
        int samples = 1024;
        if (CoreSettings.SingleMeasurementDurationIndex == 1)
            samples = samples * 4;
        else if (CoreSettings.SingleMeasurementDurationIndex == 2)
            samples = samples * 8;

        oversample = 1;
        double FMAX, frequency, modulator;
        int FMAX_sampleRate;
        // Each carrier sits inside the window SE uses for its band: E1 at 50 Hz with 9 Hz
        // modulation inside 5 to 100 Hz, and E4 at 9000 Hz inside 5000 to 20000 Hz.
        if (enveloper == 1) {
            FMAX = 100d;
            frequency = 50d;
            modulator = 9d;
            FMAX_sampleRate = 125;
        } else if (enveloper == 2) {
            FMAX = 1000d;
            frequency = 500d;
            modulator = 145d;
            FMAX_sampleRate = 250;
        } else if (enveloper == 3) {
            FMAX = 10000d;
            frequency = 5000d;
            modulator = 365d;
            FMAX_sampleRate = 2500;
        } else {
            FMAX = 20000d;
            frequency = 9000d;
            modulator = 1250d;
            FMAX_sampleRate = 15000;
        }

        int FMAX_sampleRateFix25 = (int) (FMAX_sampleRate / 2.56);
        int sampleRate = 15000;
        if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
            sampleRate = (int) (2.56 * FMAX_sampleRate);
        }else{
            sampleRate = (int) (2.56 * FMAX);
        }
        double sampleRateFix25 = sampleRate / 2.56;
        oversample = (int) (sampleRateFix25 / FMAX_sampleRateFix25);

        if (oversample < 1)
            oversample = 1;
        if (oversample > 1) {
            int finalS = samples;
            samples = (int) (samples * (Math.pow(2, Math.ceil(Math.log10(oversample) / Math.log10(2)))));
            int FIRNoS = FIRDecimator.NeededSamples(oversample, finalS);
            if (samples < FIRNoS){
                samples = samples * 2;
            }
        }

        double amplitude = 1.0253048327204939;
        // The demo rate is pushed into the handler so SE's getSampleRate matches the generated
        // data.
        accessHandler.setSampleRate(sampleRate);
        double[] ABuffer = new double[samples];
        // With AFreqMod 0 the phase term is sin(0) times A0, which is 0, so only the amplitude
        // modulation acts.
        Modulator(ABuffer, sampleRate, frequency, amplitude, modulator, 1d, 0d);
        return ABuffer;
    }

    /**
     * Adds, rather than assigns, a sine carrier whose amplitude swings between 0.5 and 1.5 times
     * AAmplitude at AModFreq. A fresh zero-filled array therefore receives the signal alone. Each
     * frequency is divided by ASampleRate to give cycles per sample.
     */
    private void Modulator(double[] ABuffer, double ASampleRate, double AFrequency, double AAmplitude, double AModFreq, double A0, double AFreqMod){
        int mySamples = ABuffer.length;
        double myValue = AFrequency / ASampleRate;
        double myValueMod = AModFreq / ASampleRate;
        double myValueFreqMod = AFreqMod / ASampleRate;
        for(int i=0; i<mySamples; i++){
            // With ASampleRate 320 and AModFreq 9, myValueMod is 9/320 cycles per sample, so the
            // factor 1 + 0.5 sin(...) completes one cycle about every 35.6 samples.
            ABuffer[i] += (Math.sin((2.0d * Math.PI * myValue * i) + (Math.sin(2.0d * Math.PI * myValueFreqMod * i) * A0)) * AAmplitude) * (1.0d + (0.5d * Math.sin(2.0d * Math.PI * myValueMod * i)));
        }
    }
}
