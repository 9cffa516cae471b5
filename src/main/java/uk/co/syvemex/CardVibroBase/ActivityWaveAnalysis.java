/*
 * Shows a vibration measurement for one inspection point as a time waveform or a spectrum, with
 * RMS, peak and crest factor and two movable graph cursors. Live readings come through the
 * AccessHandler callbacks: onComposeRequest builds the acquisition request, and onStateChange
 * reports progress and collects the results. When the sensor sensitivity is zero, generateFFTData
 * builds demo data instead. When a DataID extra names a stored record, ReadDataThread loads it in
 * the background and the Start and Save buttons step to the previous or next record. Raw data sits
 * in the WaveData singleton and in rawFFTData; prepareWaveData and prepareFFTData scale or
 * integrate it for the chosen measurement type, and displayResults passes the result through
 * graphSetData to the graph and labels. The CoreSettings globals, the DisplayFFT flag and the
 * interval fields are shared by all of these paths, so the order in which they are set matters.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import uk.co.syvemex.CardVibroBase.MyApp.ApplicationEnum;
import uk.co.syvemex.CardVibroBase.CP3.DSP.Averager;
import uk.co.syvemex.CardVibroBase.CP3.DSP.AveragerTypes;
import uk.co.syvemex.CardVibroBase.CP3.DSP.EU;
import uk.co.syvemex.CardVibroBase.CP3.Signal.BinPositions;
import uk.co.syvemex.CardVibroBase.CP3.Signal.FIRDecimator;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalData;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalDataHelper;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalFunctions;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalGenerator;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalInfo;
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
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFT;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFTHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWV;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWVHelper;
import uk.co.syvemex.CardVibroBase.ListenerInterface.AccessHandlerListener;
import uk.co.syvemex.CardVibroBase.ListenerInterface.SaveDataListener;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessComposeRequestDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessHandler;
import uk.co.syvemex.CardVibroBase.SmarTCode.AccessHandlerDto;
import uk.co.syvemex.CardVibroBase.SmarTCode.Device;
import uk.co.syvemex.CardVibroBase.SmarTCode.Enumerations;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.AccessStateOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.SensorTypeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceAverageCountOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceDurationOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceEndFreqOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceFullScaleOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceMeasTypeOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;
import uk.co.syvemex.CardVibroBase.Utility.WaveData;
import uk.co.syvemex.CardVibroBase.WiFi.WiFi;

/**
 * The activity is its own AccessHandler listener and its own gesture listener, so the same
 * instance is handed to AccessHandler, GestureDetector and ScaleGestureDetector.
 */
public class ActivityWaveAnalysis extends ActivityBase implements AccessHandlerListener, GestureDetector.OnGestureListener,
	GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener{
	private Button buttonPointLeft;
	private Button buttonPointRight;
	private TextView labelInspectPoint;
	private Button buttonPicture;
	private GraphView graph;
	private LinearLayout graphArea;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide what
	 * to reset or update.
	 */
	private static final int SelectPoint = 1;
	private static final int ChangeSettings = 2;
	private static final int SaveReading = 3;
	private static final int Top5 = 4;				// for top5.
	private Button buttonFFT, buttonWave;
	private Button buttonStart, buttonSave;
	private Button buttonTop5;
	private TextView labelRecordNo, labelEndValue, labelType;
	private TextView labelPeakTitle, labelRMSTitle;
	private TableLayout tableLayoutMeasureInfo;
	private LinearLayout linearLayoutCursorInfo;
	private TextView labelRMS, labelPeak,labelCF;
	private TextView[] labelCursorX;
	private TextView[] labelCursorY;
	private TextView[] labelCursorName;
	private TextView labelCursorMarginX, labelCursorMarginY;
	private CheckBox checkBoxContinuous;
	private GestureDetector tapGestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Pinch focus point in graph coordinates, saved once in onScaleBegin and reused for every zoom
	 * step of the same gesture.
	 */
	private float xFocas, yFocas;
	/**
	 * True while a pinch is running so onScroll does not pan at the same time; onDown and
	 * ACTION_UP clear it.
	 */
	private boolean scalelock=false;
	/**
	 * Frequencies returned by the Top5 screen, handed to the graph to place both cursors; set to
	 * null when that screen is cancelled.
	 */
	private double[] top5Freq=null;
	private double[] AData = null;
	/**
	 * Stored record named by the DataID extra. When it is non-null the activity only views data:
	 * no acquisition is started, Start and Save become previous and next, and the Info menu opens
	 * a read-only detail screen.
	 */
	private MeasuredDataCtrl Reading = null;
	// DAQ
	AccessHandler accessHandler;
	private boolean ReductionMode = false;
	/**
	 * Multiplies the sample index when peak positions are computed in graphSetData; each completed
	 * acquisition and each demo run set it back to 1, so positions are index times interval.
	 */
	private int ReductionFactor = 1;
	/**
	 * Oversampling factor worked out in onComposeRequest or generateFFTData and passed to the
	 * envelope detector in prepareWaveData; 1 means no oversampling.
	 */
	private int oversample = 1;
	private LinearLayout layoutREC;
	/**
	 * The six largest magnitudes found by graphSetData, in descending order, with the matching x
	 * positions kept at the same index in _positions.
	 */
	private double[] _peaks = new double[6];
	private double[] _positions = new double[6];
	/**
	 * Envelope band 1 to 4 for SE1 to SE4 and 0 otherwise; EnvRate holds the end frequency passed
	 * to the envelope detector in WMV builds.
	 */
	private int EnvMode=0;
	private int EnvRate=0;
	/**
	 * Last status text written to labelStatus, so onStateChange only rewrites the label when the
	 * text changes.
	 */
	private String connectText = "";
	
	private TextView labelStatus;
	
	// calculation results
	private double Peak = 0.0;
	private double PeakPos = 0.0;
	private double Overall = 0.0;
	private double CrestFactor = 0.0;
	/**
	 * isTaken decides whether setLabels prints numbers or placeholders; dataReady records that a
	 * complete result exists, so a restored activity redraws and the Save state can follow it.
	 */
	private boolean isTaken = false;
	private boolean dataReady = false;

	// data variable, updated in prepareData
	private boolean DisplayFFT = false;			// flag to display fft or wave
	private double[] fFTData = null;			// frequency converted data
	/**
	 * Unscaled spectrum as it came from the device, from a file or from the demo FFT;
	 * prepareFFTData derives fFTData from a copy, so this array keeps the values that are saved.
	 */
	private double[] rawFFTData = null;
	/**
	 * Taken from the global selection when the activity is constructed and replaced whenever a
	 * route point or stored record is chosen.
	 */
	private long PointID=CoreSettings.SelectedPointID;
	private double SampleRate = 2000;
	/**
	 * Decides in onSaveInstanceState whether the spectra survive a recreate. It is set to true
	 * before opening screens that come back here, and false before settings and finish, where the
	 * data is discarded.
	 */
	private boolean SaveArrays = false;
	private double endFreq = 0;					// used on Top5
	private long dataNo = -1; 					// data No
	
    private MeasuredDataCtrl result = null;
    private MeasuredDataFFT result_FFT = null;
    private MeasuredDataWV result_WV = null;
    
    /**
     * End frequency of a stored spectrum in WMV builds; buttonTop5_click uses it in place of the
     * current setting when a stored record is being viewed.
     */
    private double readDataEndFrequency;
    /**
     * Seconds per waveform sample and Hz per spectrum bin; graphSetData multiplies indices by them
     * to get x values.
     */
    private double waveDataInterval;
    private double fFTDataInterval;
    /**
     * Spectrum averager, created on the Acquiring state and dropped on StartConnection, so each
     * new connection starts a fresh average.
     */
    private Averager averager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waveanalysis);

		buttonPointLeft = (Button) findViewById(R.id.WaveAnalysisButtonPointLeft);
		buttonPointRight = (Button) findViewById(R.id.WaveAnalysisButtonPointRight);
		labelInspectPoint = (TextView) findViewById(R.id.WaveAnalysisLabelInspectPoint);
		buttonPicture = (Button) findViewById(R.id.WaveAnalysisButtonPicture);
		LinearLayout menuLayout = (LinearLayout) findViewById( R.id.menu );
		buttonFFT = (Button) menuLayout.findViewById( R.id.ButtonFFT );
		buttonWave = (Button) menuLayout.findViewById( R.id.ButtonWave );
		// WMV Envelopemode
		if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
			initEnveloopMode();
		}
		
		labelInspectPoint.setMovementMethod(ScrollingMovementMethod.getInstance());
		labelInspectPoint.setFocusable(true);
		labelInspectPoint.requestFocus(View.FOCUS_RIGHT);

		graphArea = (LinearLayout) findViewById(R.id.WaveAnalysisGraphArea);
		graph = (GraphView) findViewById(R.id.WaveAnalysisGraphView);
		// Both detectors are fed only from onTouchEvent, which first checks that the touch lies on
		// the graph.
		tapGestureDetector = new GestureDetector(this, this);
		tapGestureDetector.setOnDoubleTapListener(this);
		scaleGestureDetector = new ScaleGestureDetector(this, this );
	
		buttonStart = (Button) findViewById(R.id.WaveAnalysisButtonStart);
		buttonSave = (Button) findViewById(R.id.WaveAnalysisButtonSave);
		buttonTop5 = (Button) findViewById(R.id.WaveAnalysisButtonTop5);
		labelRecordNo = (TextView) findViewById(R.id.WaveAnalysisLabelRecordNo);
		labelEndValue = (TextView) findViewById(R.id.WaveAnalysisLabelEndValue);
		labelType = (TextView) findViewById(R.id.WaveAnalysisLabelType);

		labelRMSTitle = (TextView) findViewById(R.id.WaveAnalysisLabelRMSTitle);
		labelPeakTitle = (TextView) findViewById(R.id.WaveAnalysisLabelPeakTitle);
		
		tableLayoutMeasureInfo = (TableLayout) findViewById(R.id.WaveAnalysisTableLayoutMeasurementInfo);
		linearLayoutCursorInfo = (LinearLayout) findViewById(R.id.WaveAnalysisLinearLayoutCursorInfo);
		// The cursor readout stays hidden until a double tap turns the cursors on.
		linearLayoutCursorInfo.setVisibility(View.GONE);
		labelRMS = (TextView) findViewById(R.id.WaveAnalysisLabelRMS);
		labelPeak = (TextView) findViewById(R.id.WaveAnalysisLabelPeak);
		labelCF = (TextView) findViewById(R.id.WaveAnalysisLabelCF);
		labelCursorX = new TextView[2];
		labelCursorY = new TextView[2];
		labelCursorName = new TextView[2];
		labelCursorX[0] = (TextView) findViewById(R.id.WaveAnalysisLabelCursor1X);
		labelCursorY[0] = (TextView) findViewById(R.id.WaveAnalysisLabelCursor1Y);
		labelCursorX[1] = (TextView) findViewById(R.id.WaveAnalysisLabelCursor2X);
		labelCursorY[1] = (TextView) findViewById(R.id.WaveAnalysisLabelCursor2Y);
		labelCursorMarginX = (TextView) findViewById(R.id.WaveAnalysisLabelMarginX);
		labelCursorMarginY = (TextView) findViewById(R.id.WaveAnalysisLabelMarginY);
		labelCursorName[0] = (TextView) findViewById(R.id.WaveAnalysisLabelCursor1Name);
		labelCursorName[1] = (TextView) findViewById(R.id.WaveAnalysisLabelCursor2Name);

		// The flag is set first so the guard in menuWave_click passes; with a null view it only
		// paints the Wave button as selected and clears the flag, without drawing.
		DisplayFFT = true;
		menuWave_click(null);

		checkBoxContinuous = (CheckBox) findViewById(R.id.WaveAnalysisCheckBoxContinuous);
		// Unchecking Continuous gives back a usable Start button even if a continuous run had left
		// it reading Stop.
		checkBoxContinuous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					buttonStart.setText(getString(R.string.WaveAnalysisButtonStart));
					buttonStart.setEnabled(true);
				}
			}
		});

		layoutREC = (LinearLayout) findViewById( R.id.WaveAnalysisLinearLayoutREC );
		labelStatus = (TextView) findViewById(R.id.WaveAnalysisLabelStatus);	

		Bundle extras = getIntent().getExtras();
		// A DataID above zero switches the activity into viewer mode for that stored record;
		// otherwise the current route point is shown.
		if (extras != null) {
			long DataId = extras.getLong("DataID");
			if (DataId>0){
				MeasuredDataCtrlHelper helper = new MeasuredDataCtrlHelper();      // To access the MeasuredDataCtrl Entity
				Reading = helper.get(DataId);	
			}
		}
		if (Reading==null) {
			setInspectPoint(CoreSettings.RouteNo);
		}
		
		// for top5.
		if(DisplayFFT) {
			buttonTop5Enabled();
			displayOVandCF(false);
		} else {
			buttonTop5.setEnabled(false);
			displayOVandCF(true);
		}
		
		// Select layout from read or online data
		if (Reading != null) {
			// Viewer mode: only the Info menu item is active, and Start and Save are relabelled as
			// previous and next arrows.
			setMenuState( R.string.LayoutTitleWaveAnalysis,
				MenuState.NoSelect, MenuState.NoSelect, MenuState.NoSelect,
				MenuState.NoSelect, MenuState.Active, MenuState.Hidden );
			
			LinearLayout pb = (LinearLayout) findViewById(R.id.layoutProgress);
			pb.setVisibility( View.VISIBLE );
	
			checkBoxContinuous.setVisibility(View.GONE);
			layoutREC.setVisibility(View.GONE);
	
			// The record and its data file are read off the UI thread; the progress layout made
			// visible above is hidden again when the thread posts its results.
			ReadDataThread thread = new ReadDataThread();
			thread.start();
	
			buttonStart.setText("<");
			buttonSave.setText(">");
			buttonStart.setEnabled(true);
			buttonSave.setEnabled(true);
	
			labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));
			
		}
		else {
			// Live mode: shows the access point only when WiFi is up and a device is connected,
			// otherwise a question mark.
			setMenuState( R.string.LayoutTitleWaveAnalysis,
				MenuState.Active, MenuState.Active, MenuState.Active,
				MenuState.Active, MenuState.Hidden, MenuState.Hidden );

			if (WiFi.WiFiWorking() && WiFi.DeviceIsConnected()) {
				labelStatus.setText(String.format(getString(R.string.WaveAnalysisStatusConnectionReady), WiFi.CurrentAccessPoint()));
			}
			else {
				labelStatus.setText(String.format(getString(R.string.WaveAnalysisStatusConnectionReady), "?"));
			}
			
			checkBoxContinuous = (CheckBox) findViewById(R.id.WaveAnalysisCheckBoxContinuous);
	
			labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));
			if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
				// WMV builds map the end-frequency index through the envelope band as well, so the
				// same index can give a different Hz value for envelope types.
				labelEndValue.setText( TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex, EnvMode)+" Hz");
			} else {
				labelEndValue.setText( TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex)+" Hz");
			}
			
			// The type label shows SE types as E types, while WaveMode keeps the unchanged name.
			labelType.setText( changeSE2E(TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex).toString()));
			CoreSettings.WaveMode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex).toString();
			// Nothing has been measured yet, so there is nothing to save.
			buttonSave.setEnabled(false);
		}

		// for DATA Load
		if(dataNo != -1) {
			SignalData saved_sd = new SignalData();
			TraceMeasTypeOption mode = getMeasurementMode();

			// for File Access
			if(result.MeasureKind.equals("F")) {
				if(AData != null && DisplayFFT) {
					int j;
					j = 0;
					if(result_FFT.Mode != null) {
						// compare string
						for(j = 0; ((j < TraceMeasTypeOption.values().length) && !(result_FFT.Mode.equals(TraceMeasTypeOption.values()[j].toString()))); j++);
					}
					if(j < TraceMeasTypeOption.values().length) {
						CoreSettings.DeviceMeasureTypeIndex = j;
						mode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex);
					} else {
						CoreSettings.DeviceMeasureTypeIndex = 0;
						mode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex);
					}
					saved_sd.SampleRate = result_FFT.Frequency;
					endFreq = result_FFT.Frequency;
					rawFFTData = AData;
					int len = rawFFTData.length;
					saved_sd.Data = null;
					saved_sd.DomainType = SignalDomainTypes.Acceleration;
					saved_sd.Scale = SignalScalesTypes.Normal;
					saved_sd.SignalType = SignalTypes.FFT;
					saved_sd.SpecialType = SignalSpecialTypes.Normal;
					SampleRate = saved_sd.SampleRate;
					prepareFFTData(mode);
					// Bin spacing is the stored frequency spread over len - 1 bins; for example
					// 1000 Hz over 801 values gives 1.25 Hz per bin.
					fFTDataInterval = result_FFT.Frequency / ((len - 1) / 1.0);
					isTaken = true;
					dataReady = true;
					if(isEnvelopeMeasurement(mode)) {
						fFTData = Utils.Copy(rawFFTData);
					}
				}
			} else {
			// for Wave Access
				if(AData != null && !DisplayFFT) {
					SampleRate = result_WV.Sampling;
					int j;
					j = 0;
					if(result_WV.Mode != null) {
						// compare string
						for(j = 0; ((j < TraceMeasTypeOption.values().length) && !(result_WV.Mode.equals(TraceMeasTypeOption.values()[j].toString()))); j++);
					}
					if(j < TraceMeasTypeOption.values().length) {
						CoreSettings.DeviceMeasureTypeIndex = j;
						mode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex);
					} else {
						CoreSettings.DeviceMeasureTypeIndex = 0;
						mode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex);
					}
					saved_sd.SampleRate = result_WV.Sampling;
					WaveData.getInstance().setWaveData(Utils.Copy(AData));
					saved_sd.Data = AData;
					saved_sd.DomainType = SignalDomainTypes.Acceleration;
					saved_sd.Scale = SignalScalesTypes.Normal;
					saved_sd.SignalType = SignalTypes.TimeWaveform;
					saved_sd.SpecialType = SignalSpecialTypes.Normal;
					prepareWaveData(mode);
					waveDataInterval = SignalDataHelper.Interval(saved_sd);
					isTaken = true;
					dataReady = true;
					if(isEnvelopeMeasurement(mode)) {
						fFTData = Utils.Copy(rawFFTData);
					}
				}
			}
			setLabels(mode);
		}
	}

	/**
	 * Arrays of 32768 values or more are written to temp files, and an empty array is stored in
	 * the bundle as the marker that onRestoreInstanceState uses to read the file back.
	 */
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		super.onSaveInstanceState( savedInstanceState );
		savedInstanceState.putLong("PointID", PointID );
		
		savedInstanceState.putBoolean("DisplayFFT", DisplayFFT );
		savedInstanceState.putBoolean("DataReady", dataReady );
		savedInstanceState.putBoolean("ReductionMode", ReductionMode );
		savedInstanceState.putInt("ReductionFactor", ReductionFactor );
		savedInstanceState.putDouble("WaveDataInterval", waveDataInterval );
		// When SaveArrays is false the data is discarded on purpose: the arrays are emptied and
		// isTaken is cleared, so the recreated activity shows placeholders.
		if (SaveArrays) {
			if (fFTData!=null && fFTData.length>=32768) {
				Utils.WriteToFile(true,"fFTData.tmp",fFTData);
				savedInstanceState.putDoubleArray("fFTData",new double[0]);
			}
			else {
				savedInstanceState.putDoubleArray("fFTData",fFTData);
			}
			if (rawFFTData!=null && rawFFTData.length>=32768) {
				Utils.WriteToFile(true,"rawFFTData.tmp",rawFFTData);
				savedInstanceState.putDoubleArray("rawFFTData",new double[0]);
			}
			else {
				savedInstanceState.putDoubleArray("rawFFTData",rawFFTData);
			}
		}
		else {
			WaveData.getInstance().setWaveData(new double[0]);
			fFTData = new double[0];
			rawFFTData = new double[0];
			WaveData.getInstance().setWaveData(new double[0]);
			savedInstanceState.putDoubleArray("WaveData",new double[0]);
			savedInstanceState.putDoubleArray("rawWaveData",new double[0]);
			savedInstanceState.putDoubleArray("fFTData",new double[0]);
			savedInstanceState.putDoubleArray("rawFFTData",new double[0]);
			isTaken = false;
		}
		savedInstanceState.putDouble("FFTDataInterval", fFTDataInterval );
		savedInstanceState.putDouble("SampleRate", SampleRate );
	}

	@Override
	public void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		PointID = savedInstanceState.getLong("PointID");

		ReductionMode = savedInstanceState.getBoolean("ReductionMode");
		ReductionFactor = savedInstanceState.getInt("ReductionFactor");
		waveDataInterval = savedInstanceState.getDouble("WaveDataInterval");
		fFTData = savedInstanceState.getDoubleArray("fFTData");
		// An empty array marks data that was written to a temp file; the file is read back and
		// deleted so a later restore cannot pick up stale data.
		if (fFTData!=null && fFTData.length==0) {
			File temp = new File(CoreSettings.FFTFolder,"fFTData.tmp");
			if (temp.exists()) {
				fFTData = Utils.ReadFromFile(true, "fFTData.tmp");
				temp.delete();
			}
		}
		rawFFTData = savedInstanceState.getDoubleArray("rawFFTData");
		if (rawFFTData!=null && rawFFTData.length==0) {
			File temp = new File(CoreSettings.FFTFolder,"rawFFTData.tmp");
			if (temp.exists()) {
				rawFFTData = Utils.ReadFromFile(true, "rawFFTData.tmp");
				temp.delete();
			}
		}
		
		fFTDataInterval = savedInstanceState.getDouble("FFTDataInterval");
		SampleRate = savedInstanceState.getDouble("SampleRate");
		// The display flag is restored inverted, so the handler for the saved view passes its
		// guard, sets the flag back and applies the matching button state. The null view keeps the
		// handlers from redrawing.
		DisplayFFT = !savedInstanceState.getBoolean("DisplayFFT");
		dataReady = savedInstanceState.getBoolean("DataReady");
		if (!DisplayFFT) {
			menuFFT_click(null);
		}
		else {
			menuWave_click(null);
		}
		// Only a complete result is redrawn; otherwise the labels keep the state set up in
		// onCreate.
		if (dataReady) {
			displayResults(getMeasurementMode());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is released while the screen is in the background; onResume starts it again.
		if (accessHandler!=null) {
			accessHandler.dispose();
		}
		Log.d("ActivityWaveAnalysis", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ActivityWaveAnalysis", "onResume");
		// When a stored record is being viewed the handler is created but never initialised, so no
		// device connection is made.
		if (accessHandler==null) {
			accessHandler = new AccessHandler(this);
		}
		if (Reading==null) {
			accessHandler.init();
		
			// Device mode index 1 only records waveforms, so the view is forced to Wave,
			// continuous measuring is switched off and the REC indicator is shown.
			if (CoreSettings.DeviceModeIndex==1){
				// Default Mode is Recorder, FFT is not possible.
				menuWave_click(getCurrentFocus());
				checkBoxContinuous.setVisibility( View.GONE );
				checkBoxContinuous.setChecked( false );
				layoutREC.setVisibility(View.VISIBLE);
			}
			else {
				checkBoxContinuous.setVisibility( View.VISIBLE );
				layoutREC.setVisibility(View.GONE);
			}
		}

		displayResults(getMeasurementMode());
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
	}

	// IS process after change form other layout.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen except Top5 clears the cursors, because Top5 itself returns cursor
		// positions.
		if(requestCode != Top5) {
			hiddenCursor();
		}
		switch (requestCode) {
			case SelectPoint:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras == null) {
							break;
						}
					    // The chosen point replaces PointID before the route lookup, so a point
					    // outside the route list is still shown with an index of -1.
					    PointID = extras.getLong("ID");
					    long routeID = -1;
	
					    // Maps the chosen PointID back to its index in the route list. If there is
					    // no match, routeID stays -1 and the chosen point stays selected.
					    for (int i = 0, len = CoreSettings.inspectList.length; i < len; i++) {
					    	if (PointID == Long.parseLong(CoreSettings.inspectList[i].PointID)) {
					    		routeID = i;
					    		break;
							}
					    }
					    setInspectPoint(routeID);
					}
				}
				
				displayResults(getMeasurementMode());
				break;

			case ChangeSettings:
				// Settings may have changed the measurement type, so the envelope band is worked
				// out again before the end frequency is formatted.
				if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
					initEnveloopMode();
				}
				
				if (resultCode == RESULT_OK) {
					int endFreqOption;
					if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
						endFreqOption=TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex,EnvMode);
					}
					else {
						endFreqOption=TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex);
					}
					labelEndValue.setText(endFreqOption + " " + getString(R.string.UnitHz));
					
					labelType.setText(changeSE2E(TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex).toString()));
					// New settings make the old results invalid, so every result value and array
					// is cleared and the graph is redrawn empty.
					isTaken = false;
					Peak = 0.0;
					Overall = 0.0;
					CrestFactor = 0.0;
					PeakPos = 0.0;
					dataReady = false;
					fFTData = new double[0];
					WaveData.getInstance().setWaveData(new double[0]);
					rawFFTData = new double[0];
					WaveData.getInstance().setWaveData(new double[0]);
				}
				
				buttonSave.setEnabled(false);
				// for FFT Top5 button
				buttonTop5.setEnabled(false);

				displayResults(getMeasurementMode());
				break;

		    case SaveReading:
		    	if (resultCode == RESULT_OK) {
		    		Bundle extras = data.getExtras();
					if (extras != null) {
						// Continue set to true keeps the current result on screen after saving;
						// any other answer clears it like a settings change.
						if (!extras.getBoolean("Continue")) {
							isTaken = false;
							Peak = 0.0;
							Overall = 0.0;
							CrestFactor = 0.0;
							PeakPos = 0.0;

							dataReady = false;
							fFTData = new double[0];
							WaveData.getInstance().setWaveData(new double[0]);
							rawFFTData = new double[0];
							WaveData.getInstance().setWaveData(new double[0]);
							
							buttonSave.setEnabled(false);
							// for FFT Top5 button
							buttonTop5.setEnabled(false);
							
							displayResults(getMeasurementMode());
						}
					}
				}
		    	break;

		    case Top5:
		    	if(resultCode == RESULT_OK) {
		    		top5Freq = data.getExtras().getDoubleArray("Top5Freq");
		    		// setTop5Cursor returns true only when it placed the cursors; only then are
		    		// the readouts for both cursors, their differences and the highlighted cursor
		    		// name refreshed.
		    		if(graph.setTop5Cursor(top5Freq) == true) {
				    	for(int i = 0; i < 2; i++) {
				    		labelCursorX[i].setText(String.format("%1.7f", graph.cursor[i].xValue) + "  " + graph.getXLabel());
				    		labelCursorY[i].setText(String.format("%1.7f", graph.cursor[i].yValue) + "  " + graph.getYLabel());
				    	}
				    	labelCursorMarginX.setText(String.format("%1.7f", Math.abs(graph.cursor[0].xValue - graph.cursor[1].xValue)) + "  " + graph.getXLabel());
				    	labelCursorMarginY.setText(String.format("%1.7f", Math.abs(graph.cursor[0].yValue - graph.cursor[1].yValue)) + "  " + graph.getYLabel());
				    	linearLayoutCursorInfo.setVisibility(View.VISIBLE);
				    	tableLayoutMeasureInfo.setVisibility(View.GONE);
						if (graph.getCursorSelect()==0){
							labelCursorName[0].setTextColor(Color.GREEN);
							labelCursorName[1].setTextColor(Color.WHITE);
							
						}
						else {
							labelCursorName[0].setTextColor(Color.WHITE);
							labelCursorName[1].setTextColor(Color.GREEN);
							
						}
		    		}
		    	} else {
		    		// A cancelled Top5 screen drops any earlier frequencies.
		    		top5Freq = null;
		    	}
		    	break;
		}
	}

	public void menuFFT_click( View view ) {
		// Switching is refused while a continuous run is going (checked, with Start showing Stop),
		// in recorder mode (index 1), or when FFT is already shown; a null view only updates the
		// flag and the button art.
		if ( (checkBoxContinuous==null || !checkBoxContinuous.isChecked() || !buttonStart.getText().equals("Stop"))
			&& CoreSettings.DeviceModeIndex!=1 && !DisplayFFT
			) {
			buttonFFT.setBackgroundDrawable( getResources().getDrawable(R.drawable.btn_fft_pressed) );
			buttonWave.setBackgroundDrawable( getResources().getDrawable(R.drawable.btn_wave_disabled) );
			DisplayFFT = true;
			if (view!=null) {
				hiddenCursor();
				displayResults(getMeasurementMode());
			}
			}
	}

	public void menuWave_click( View view ) {
		// Same guard as menuFFT_click without the recorder check, so the waveform can always be
		// chosen in recorder mode.
		if ( (checkBoxContinuous==null || !checkBoxContinuous.isChecked() || !buttonStart.getText().equals("Stop"))
			&& DisplayFFT
			) {	
			buttonFFT.setBackgroundDrawable( getResources().getDrawable(R.drawable.btn_fft_disabled) );
			buttonWave.setBackgroundDrawable( getResources().getDrawable(R.drawable.btn_wave_pressed) );
				
			DisplayFFT = false;
			if (view!=null) {
				checkBoxContinuous.setVisibility( View.VISIBLE );
				hiddenCursor();
				displayResults(getMeasurementMode());
			}
		}
	}

	public void menuHierachy_click( View view ) {
		// The hierarchy screen comes back here, so the arrays must survive a possible recreate; a
		// continuous run is shown as stopped and the checkbox is unlocked.
		SaveArrays = true;
		if (checkBoxContinuous.isChecked() && buttonStart.getText().equals("Stop")) {
			buttonStart.setText(getString(R.string.OAVibMeasureButtonStart));
			checkBoxContinuous.setEnabled(true);
		}

		Intent i = new Intent(getApplicationContext(), ActivityHierarchy.class);
		Bundle extras = new Bundle();
		extras.putLong("ID", PointID);
		i.putExtras(extras);
		startActivityForResult(i, SelectPoint);
	}
	
	public void menuSetting_click(View view) {
		// An enabled Save button means there is an unsaved result, so the user must confirm before
		// the settings screen, which clears the data on return.
		if(buttonSave.isEnabled() == true) {
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.AlertMeasurementData))
					.setPositiveButton(
							getString(R.string.MeasuringBackDialogPositiveButtonLabel),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The settings screen is opened through mHandler, not inside the
							// dialog callback itself.
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									if (checkBoxContinuous.isChecked() && buttonStart.getText().equals("Stop")) {
										buttonStart.setText(getString(R.string.OAVibMeasureButtonStart));
									}
									SaveArrays = false;
									
									Intent i = new Intent(getApplicationContext(), ActivityWaveSettings.class);
									Bundle extras = new Bundle();
									extras.putBoolean("DisplayFFT", DisplayFFT);
									i.putExtras(extras);
									startActivityForResult(i, ChangeSettings);
									}
								});
							}
						})
					.setNegativeButton(
							getString(R.string.MeasuringBackDialogNegativeButtonLabel),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			
		} else {
			if (checkBoxContinuous.isChecked() && buttonStart.getText().equals("Stop")) {
				buttonStart.setText(getString(R.string.OAVibMeasureButtonStart));
			}
			SaveArrays = false;
			Intent i = new Intent(getApplicationContext(), ActivityWaveSettings.class);
			Bundle extras = new Bundle();
			extras.putBoolean("DisplayFFT", DisplayFFT);
			i.putExtras(extras);
			startActivityForResult(i, ChangeSettings);
		}
	}

	public void menuInfo_click( View view ) {
		SaveArrays = true;
		// Only viewer mode has a stored record to describe; in live mode this menu does nothing.
		// The detail screen is opened read-only with an empty data array, and the record is looked
		// up again by DataID.
		if (Reading!=null) {
			Bundle extras = new Bundle();
			extras.putLong("PointID", PointID );
	
			if (DisplayFFT) {
				MeasuredDataFFTHelper fftHelper = new MeasuredDataFFTHelper();
		      	MeasuredDataFFT data = fftHelper.get(Reading.DataID);
		      	
		      	PointID = data.PointID;
		      	extras.putString("Mode", data.Mode );
		      	DisplayFFT = true;
				extras.putBoolean("IsFFT", true );
				extras.putDoubleArray("Data",new double[0]);
				extras.putLong("Frequency", data.Frequency );
				extras.putLong("Sampling", data.Sampling );
				extras.putLong("Lines", data.Line );
				extras.putString("Average", data.Average );
				extras.putLong("AverageTime", data.AverageTime );
				extras.putLong("WindowType", data.WindowType );
				extras.putString("FileName", data.Folder_File );
				extras.putString("Range", data.Range );
				extras.putDouble("TimeConst", data.TimeConst.floatValue() );
				extras.putDouble("Time", data.Time.floatValue() );
				extras.putString("Remark", data.Remark );
		}
			else {
				MeasuredDataWVHelper wvHelper = new MeasuredDataWVHelper();
		      	MeasuredDataWV data = wvHelper.get(Reading.DataID);
		      	
		      	extras.putString("Mode", data.Mode );
				extras.putBoolean("IsFFT", false );
				extras.putDoubleArray("Data",new double[0]);
				extras.putLong("SampleRate", data.Sampling );
				extras.putLong("Samples", WaveData.getInstance().getWaveData().length );
				extras.putString("FileName", data.Folder_File );
				extras.putString("Range", data.Range );
				extras.putDouble("TimeConst", data.TimeConst.floatValue() );
				extras.putDouble("Time", data.Time.floatValue() );
				extras.putString("Remark", data.Remark );
			}
			
			extras.putLong("Taken", Reading.DateTime.getTime() );
			extras.putBoolean("ReadOnly", true );
	
			Intent i = new Intent(getApplicationContext(), ActivityWaveSaveData.class);
			i.putExtras(extras);
			startActivityForResult(i, SaveReading);
		}
	}

	@Override
	public void buttonBack_click( View view ) {
		// Leaving while an acquisition is running needs confirmation; either way the shared
		// waveform is released before finishing.
		if (accessHandler!=null && accessHandler.isRunning()) {
			new AlertDialog.Builder(this)
			  .setMessage(getString(R.string.MeasuringBackDialogMessage))
			  .setPositiveButton(getString(R.string.MeasuringBackDialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog,int which)
				  {
					  WaveData.getInstance().setWaveData( null ); // free memory prior to returning to avoid crash.
					  activityFinish();
				  }
			  })
			  .setNegativeButton(getString(R.string.MeasuringBackDialogNegativeButtonLabel),new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int which) { }
			  })
			  .show();
		}
		else {
			WaveData.getInstance().setWaveData( null ); // free memory prior to returning to avoid crash.
			activityFinish();
		}
	}

	public void buttonPointLeft_click( View view ) {
		// RouteNo changes before setInspectPoint checks it; an index outside the list leaves the
		// arrows hidden and the point label blank.
		CoreSettings.RouteNo--;
		setInspectPoint(CoreSettings.RouteNo);
	}

	public void buttonPointRight_click( View view ) {
		CoreSettings.RouteNo++;
		setInspectPoint(CoreSettings.RouteNo);
	}

	public void buttonPicture_click( View view ) {
		SaveArrays = true;
		MasterPointHelper pointHelper = new MasterPointHelper();
      	MasterPoint point = pointHelper.get(PointID);

      	// BmpFile is appended to the external storage path, so it is expected to start with a path
      	// separator; the viewer opens only if the file exists.
      	File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + point.BmpFile);
      	if (imageFile.exists()) {
			Intent i = new Intent(view.getContext(), ActivityPictureView.class);
			i.putExtra("PictureFileName",imageFile.getAbsolutePath());
			startActivity(i);
		}
	}

	public void buttonStart_click( View view ) {
		// If data load exit when end.
		if (dataNo != -1) {
			getIntent().removeExtra("Load");
			dataNo = -1;
		}

		TraceMeasTypeOption mode = getMeasurementMode();
		// In viewer mode Start means previous record: the caller receives Direction -1 and is
		// expected to open the record before this one.
		if (Reading!=null) {
			WaveData.getInstance().setWaveData( null ); // free memory prior to returning to avoid crash.
			Intent outData = new Intent();

			Bundle extras = new Bundle();
			extras.putInt("Direction", -1);
			outData.putExtras(extras);

			setResult(RESULT_OK, outData);
			finish();
		}
		else {
			// With Continuous checked the button toggles between Start and Stop. Pressing it while
			// it reads Stop ends the run, leaves the last result on screen and allows saving only
			// if there is waveform or spectrum data.
			if (checkBoxContinuous.isChecked()) {
				if (buttonStart.getText().equals("Stop")) {
					buttonStart.setText(getString(R.string.OAVibMeasureButtonStart));
					dataReady = WaveData.getInstance().getWaveData()!=null && WaveData.getInstance().getWaveData().length>0 || rawFFTData!=null && rawFFTData.length>0;
					buttonSave.setEnabled(dataReady);
					// In WMV builds a spectrum result cannot be saved from here; only Top5 is
					// offered for it.
					if (MyApp.getApplicationName() == ApplicationEnum.WMV && DisplayFFT ){
						buttonSave.setEnabled(false);
						buttonTop5.setEnabled(true);
					} 
					if(isEnvelopeMeasurement(mode)) { 
						DisplayFFT = true;
						buttonFFT.setEnabled(false);
						buttonWave.setEnabled(false); 
					} else { 
						buttonFFT.setEnabled(true);
						buttonWave.setEnabled(true); 
					}
					checkBoxContinuous.setEnabled(true);
					return;
				}
				else {
					buttonStart.setText("Stop");
					checkBoxContinuous.setEnabled(false);
				}
			}
			else {
				// Without Continuous the button is disabled for the single run and enabled again
				// when the result or demo data arrives.
				buttonStart.setEnabled(false);
			}
			// A file left by an earlier oversized save is deleted so it cannot be taken for the
			// new measurement.
			File temp = new File(CoreSettings.WaveFolder,"oversize.cfw");
			if (temp.exists()){
				temp.delete();
			}
			
			// for Envelopemode, measuretype is changed Wave to FFT and disabled.
			if(isEnvelopeMeasurement(mode)) {
				DisplayFFT = true;
				buttonFFT.setEnabled(false);
				buttonWave.setEnabled(false);				
			} else if (isRecorderMode()){
				buttonFFT.setEnabled(false);
				buttonWave.setEnabled(false);
			}else if(isEnvelopeMeasurement(mode)) {
				DisplayFFT = true;
				buttonFFT.setEnabled(false);
				buttonWave.setEnabled(false);			
			} else {
				buttonFFT.setEnabled(true);
				buttonWave.setEnabled(true);
			}
			
			buttonSave.setEnabled(false);
			buttonTop5.setEnabled(false);
			
			// Set data clear
			rawFFTData = null;
			dataReady = false;
			isTaken = false;
	
			// A sensitivity of zero selects demo data made on the device itself; any other value
			// starts a real acquisition whose results arrive in onStateChange.
			if (CoreSettings.DeviceSensitivity==0) {
				labelStatus.setText(getString(R.string.WaveAnalysisDemoData));

				generateFFTData();
				if(isEnvelopeMeasurement(mode)){
					DisplayFFT = true;					
				}
				displayResults(mode);
				buttonStart.setEnabled(true);
			}
			else {
				accessHandler.start();
			}
		}
	}

	public void buttonTop5_click(View view) {
		SaveArrays=true;
		
		// Top5 needs the real end frequency. In WMV builds it depends on the envelope band, and
		// for a stored record the stored frequency is used instead.
		if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
			endFreq = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex,EnvMode);
			
			if(Reading != null) {
				endFreq = readDataEndFrequency;
			}
		} else {
			endFreq = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex);
		}

		// Top5 is opened only with an end frequency above zero and a non-empty raw spectrum; it
		// receives the scaled spectrum and the type label text.
		if (endFreq > 0 && rawFFTData!=null && rawFFTData.length>0) {
			Intent i = new Intent(getApplicationContext(), ActivityTop5.class);
			i.putExtra("endFreq", endFreq);
			i.putExtra("fFTData", fFTData);
			i.putExtra("mode", labelType.getText().toString());
			startActivityForResult(i, Top5);
    	}
	}

	public void buttonSave_click( View view ) {
		SaveArrays=true;
		// In viewer mode Save means next record: the caller receives Direction 1.
		if (Reading!=null) {
			WaveData.getInstance().setWaveData(new double[0]);
			Intent outData = new Intent();

			Bundle extras = new Bundle();
			extras.putInt("Direction", 1);
			outData.putExtras(extras);
			setResult(RESULT_OK , outData);
			finish();
		}
		// data load
		else {
			new AlertDialog.Builder(this)
			  .setMessage(getString(R.string.SaveCheckDialogMessage))
			  .setPositiveButton(getString(R.string.SaveCheckDialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog,int which)
				  {
					if (checkBoxContinuous.isChecked() && buttonStart.getText().equals("Stop")) {
						buttonStart.setText(getString(R.string.OAVibMeasureButtonStart));
						checkBoxContinuous.setEnabled(true);
					}
		
					Bundle extras = new Bundle();
					extras.putLong("PointID", PointID);
			      	
					// The pickup type is chosen by comparing the configured device name with a
					// fixed string.
					if (CoreSettings.DeviceName.equals("VP-2012(A)")) {
						extras.putLong("PickupTypeID", 1L);
					}
					else {
						extras.putLong("PickupTypeID", 2L);
					}
					
					if (CoreSettings.Units==HMI.UnitType.English) {
						extras.putLong("UnitSetting", 1L);					
					}
					else {
						extras.putLong("UnitSetting", 0L);
					}
					
					float sensitivity = (float)CoreSettings.DeviceSensitivity;
					
					// ICP sensors have their sensitivity multiplied by 1.3 before it is stored.
					if (CoreSettings.VP_Sensor==SensorTypeOption.ICP)	{
						sensitivity=(float) (sensitivity * 1.3);
					}
					
					extras.putFloat("PickupSensitivity", sensitivity);
					
					// WMV builds use the rate stored in SampleRate, which the envelope path may
					// have changed; other builds ask the handler.
					if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
						extras.putInt("SampleRate", (int)SampleRate );
					} else {
						extras.putInt("SampleRate", accessHandler.getSampleRate() );
					}
					extras.putString("Mode", TraceMeasTypeOption.values()[CoreSettings.DeviceMeasureTypeIndex].toString() );
		
					if (DisplayFFT) {
						extras.putBoolean("IsFFT", true );
						extras.putDoubleArray("Data",rawFFTData);
						extras.putLong("Sampling", (long)SampleRate);
						if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
							// Dividing the sample rate by 2.56 gives the end frequency in Hz, for
							// example 2560 / 2.56 = 1000 Hz. In WMV builds the line count is the
							// sample rate over the bin spacing, for example 2560 / 1.25 = 2048.
							extras.putInt("Frequency", (int)(SampleRate/2.56F));
							extras.putInt("Lines", (int)(SampleRate/fFTDataInterval));
						} else {
							extras.putInt("Frequency", (int)(accessHandler.getSampleRate()/2.56F));
							extras.putInt("Lines", rawFFTData.length );
						}
						// Average type index 0, 1 and 2 map to STAB, EXPO and PEAK; any other
						// index gives NONE.
						switch(CoreSettings.DeviceAverageTypeIndex) {
						case 0:
							extras.putString("Average","STAB");
							break;
						case 1:
							extras.putString("Average","EXPO");
							break;
						case 2:
							extras.putString("Average","PEAK");
							break;
						default:
							extras.putString("Average","NONE");
							break;
						}
						// The averaging count is 2 raised to the index, for example index 3 gives
						// 8 averages.
						extras.putInt("AverageTime",
							(int)Math.pow(2, CoreSettings.DeviceAveragesIndex));
						extras.putLong("WindowType", CoreSettings.DeviceWindowTypeIndex);
						extras.putString("FileName",Utils.RandomFileName(CoreSettings.FFTFolder,"cfd"));
					}
					else {
						String tempFile = Utils.RandomFileName(CoreSettings.WaveFolder,"cfw");
						extras.putBoolean("IsFFT", false );
						// Waveforms longer than 32768 samples are not put in the extras; an empty
						// array is sent with the fixed name oversize.cfw, the same file
						// buttonStart_click deletes before each new measurement.
						if (WaveData.getInstance().getWaveData().length>32768) {
							extras.putDoubleArray("Data", new double[0] );
							tempFile="oversize.cfw";
						}
						else {
							extras.putDoubleArray("Data", WaveData.getInstance().getWaveData());
						}
						extras.putLong("SampleRate", (long)SampleRate );
						extras.putLong("Samples", WaveData.getInstance().getWaveData().length );
						extras.putString("FileName", tempFile );
					}
					
					extras.putString("Range", TraceFullScaleOption.values()[CoreSettings.DeviceFullScaleIndex].toString() );
					
					if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
				    	// WMV builds record one over the bin spacing as the acquisition time, for
				    	// example 1 / 1.25 Hz = 0.8 s; other builds use the handler's acquisition
				    	// time in milliseconds converted to seconds.
				    	extras.putDouble("TimeConst", 1/fFTDataInterval );
				    	extras.putDouble("Time", 1/fFTDataInterval );
					} else {
						extras.putDouble("TimeConst", accessHandler.getAcquisitionTimeMS()/1000.0);
						extras.putDouble("Time", accessHandler.getAcquisitionTimeMS()/1000.0);
					}
					extras.putLong("Taken", new Date().getTime() );
					extras.putBoolean("ReadOnly", false );
			
					Intent i = new Intent(getApplicationContext(), ActivityWaveSaveData.class);
					i.putExtras(extras);
					startActivityForResult(i, SaveReading);
				  }
			  })
			  .setNegativeButton(getString(R.string.SaveCheckDialogNegativeButtonLabel),new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int which) { }
			  })
			  .show();
	    
		}
	}

	/**
	 * Direction 0 tells the caller the user went back without stepping records; SaveArrays is
	 * cleared so a late save does not keep the arrays.
	 */
	private void activityFinish() {
		SaveArrays = false;
	    Intent outData = new Intent();

		Bundle extras = new Bundle();
		extras.putInt("Direction", 0);
		outData.putExtras(extras);
		setResult(RESULT_OK, outData);
		finish();
	}
	
	/**
	 * Clears the peak tables so each redraw finds its peaks from scratch.
	 */
	private void resetCalcs() {
		for(int i = 0; i < 6; i++) {
			_peaks[i] = 0.0;
			_positions[i] = 0.0;
		}
	}

	/**
	 * Copies at most about 32768 points into the graph, collects the six largest peaks and works
	 * out Overall, Peak and CrestFactor, then sets the axis limits. A null array leaves the graph
	 * and all results unchanged.
	 */
	private void graphSetData(double[] displayData, double interval, String yAxis, String xAxis, boolean isFFT, TraceMeasTypeOption mode) {
		int step = 1;
		int wLen;
		resetCalcs();
		if (displayData!=null) {
			
			// thin out long data to at most 32768 graph points
			if (displayData.length>32768) {
				// Integer division gives the thinning step, for example 100000 / 32768 gives 3, so
				// every third value is plotted.
				step = (int)(displayData.length/32768.0);
			}
			
			
			// One extra slot is added whenever the length is not a multiple of 32768, so the array
			// fits the point taken at index 0. For example 100000 values with step 3 give 33333 +
			// 1 = 33334 slots.
			if (displayData.length % 32768.0>0) {
				wLen=1;
			}
			else {
				wLen=0;
			}
			double[] graphValue = new double[displayData.length/step + wLen];
			int dataIndex = 0;
			double sumofsquares = 0;
			double min = 0;
			double max = 0;
			double plotInterval,value,pos,lastValue,absValue,lastPos;
			int maxX=displayData.length;
			if (isFFT){
				// Only the first length / 1.28 spectrum bins are used, for example 800 of 1024,
				// and the same factor shrinks the x range below.
				maxX = (int)(displayData.length/1.28);
			}
			plotInterval = maxX*interval;
			for(int i = 0; i < maxX; i++) {
				// The position is the sample index times ReductionFactor times the interval, for
				// example bin 40 at 1.25 Hz gives 50 Hz.
				pos = (double) i * ReductionFactor * interval;
				value = displayData[i]; 
				// min starts at 0 and max only grows in the else branch, so an all-positive trace
				// keeps min at 0 and an all-negative one keeps max at 0.
				if (value < min) {
					min = value;
				}
				else if (value > max) {
					max = value;
				}
				
				sumofsquares += value * value;
				if(i % step == 0){
					graphValue[dataIndex] = value;
					dataIndex += 1;
				}
				lastValue=value;
				lastPos=pos;

				if (isFFT) {
					// Spectrum values are used as they are, while waveform samples are compared by
					// magnitude so negative swings count as peaks.
					absValue = lastValue;
				}
				// check absolute values for non FFT data
				else {
					absValue = Math.abs(lastValue);
				}

				pos = lastPos;
				// keep the six highest peaks in descending order
				if (absValue > 0.0001 && absValue > Math.abs(_peaks[5])) {
					for(int j = 0; j < 6; j++) {
						if(absValue > Math.abs(_peaks[j])) {
							for(int k = 5; k > j; k--) {
								_peaks[k] = _peaks[k - 1];
								_positions[k] = _positions[k - 1];
							}
							_peaks[j] = absValue;
							_positions[j] = pos;
							break;
						}
					}
				}
			}
			
			// calc RMS
			if (isFFT){ 
				double npb = 1.5;		// Hanning
				if (CoreSettings.DeviceWindowTypeIndex==1) {
					npb = 1.0;			// Rectangular
				}
				else if (CoreSettings.DeviceWindowTypeIndex==2){
					npb = 0.22;			// FlatTop
				}
				// Spectrum overall is the square root of the bin energy divided by the window
				// factor, then divided by the square root of 2. With a rectangular window (factor
				// 1) and a single bin of 1.0 this gives 0.707.
				Overall = Math.sqrt(sumofsquares / npb)  / Math.sqrt(2);
			}
			else {
				// Waveform RMS over every sample, for example a sine of amplitude 1 gives about
				// 0.707.
				Overall = Math.sqrt(sumofsquares / displayData.length);
			}
		
			Peak = _peaks[0];
			
			//Displacement
			if (mode == TraceMeasTypeOption.D) {
				// Displacement doubles the largest peak so it reads as peak to peak, which matches
				// the label set in prepareFFTData.
				Peak = Peak * 2;
			}
			PeakPos = _positions[0];
			CrestFactor = 0.0;
			// With a zero overall the crest factor stays 0 instead of dividing by zero.
			if (Overall > 0.0) {
				CrestFactor = Peak / Overall;
			}
			
			double rangeMax = displayData.length * interval;
			if (isFFT) {
				rangeMax = rangeMax/1.28;
			}
			double limitXMin = 0;
			double limitXMax = rangeMax;
			double limitYMin;
			double limitYMax;
			if (isFFT){
				limitYMin = 0;
				// The y axis gets 20 percent headroom; spectra start at 0, while waveforms extend
				// 20 percent below their minimum.
				limitYMax = max*1.2;
			}
			else {
				limitYMin = min*1.2;
				limitYMax = max*1.2;
			} 
			// The graph receives the spacing of the thinned points, so plotted x values still
			// match the real time or frequency.
			plotInterval = interval * step;
			
			graph.setGraphData( graphValue, plotInterval, yAxis, xAxis,limitXMin,limitXMax,limitYMin,limitYMax );
			// for Top5 button
			if(isFFT) {
				// A drawn spectrum enables Top5 when raw data exists and hides RMS and crest
				// factor; a waveform shows them instead.
				buttonTop5Enabled();
				displayOVandCF(false);
			} else {
				buttonTop5.setEnabled(false);
				displayOVandCF(true);
			}
		}
	}
	
	private void prepareFFTData(TraceMeasTypeOption mode) {
		SignalData sd = new SignalData();
		// Works on a copy, so rawFFTData keeps the unscaled spectrum for saving and later mode
		// changes.
		sd.Data = Utils.Copy(rawFFTData);
		sd.DomainType = SignalDomainTypes.Acceleration;
		sd.SampleRate = SampleRate;
		sd.Scale = SignalScalesTypes.Normal;
		sd.SignalType = SignalTypes.FFT;
		sd.SpecialType = SignalSpecialTypes.Normal;

		double scale;
		//Acceleration
		if(mode == TraceMeasTypeOption.A) {
			scale = Utils.DetermineAccelerationScale();
			if(scale != 1.0) sd.Data = Utils.ScaleData(sd.Data, scale);
		}
		//Velocity
		else if(mode == TraceMeasTypeOption.V) {
			scale = 9810*Utils.DetermineVelocityScale();
			// clear the bins below 5 Hz before integration
			BinPositions b = new BinPositions();
			// Bins from 0 to 5 Hz are zeroed before integration, then the top 1 percent of bins.
			// For 1000 bins the loop clears indices 999 down to 991.
			SignalInfo.CalculateBinRange(sd, 0.0, 5.0, b);
			for(int i = b.StartPos; i <= b.EndPos; i++) sd.Data[i] = 0.0;
			SignalFunctions.Velocity(sd, scale, Utils.DetermineDisplacementScale());
			for(int loop = sd.Data.length - 1; loop > (sd.Data.length - (int)(sd.Data.length * 0.01)); loop--) sd.Data[loop] = 0;
		}
		//Displacement
		else if(mode == TraceMeasTypeOption.D) {
			scale = 1000.0*Utils.DetermineDisplacementScale();
			// clear the bins below 5 Hz before integration
			BinPositions b = new BinPositions();
			SignalInfo.CalculateBinRange(sd, 0.0, 5.0, b);
			for(int i = b.StartPos; i <= b.EndPos; i++) sd.Data[i] = 0.0;
			SignalFunctions.Displacement(sd, 9810.0, scale);
			// Air2 builds also zero the lowest bins: a loop bound of length * 0.01 clears indices
			// 0 to 9 of 1000.
			if(MyApp.getApplicationName() == ApplicationEnum.Air2) {
				for(int loop = 0; loop < sd.Data.length * 0.01; loop++) sd.Data[loop] = 0;
			}
		}
		//Envelope
		else if(mode == TraceMeasTypeOption.SE1 || mode == TraceMeasTypeOption.SE2 || mode == TraceMeasTypeOption.SE3 || mode == TraceMeasTypeOption.SE4) {
			scale = Utils.DetermineAccelerationScale();
			if(scale != 1.0) sd.Data = Utils.ScaleData(sd.Data, scale);
			// Envelope spectra are multiplied by 2.56 and the top 3 percent of bins are cleared,
			// for example indices 999 to 971 of 1000.
			for(int count = 0; count < sd.Data.length; count++) sd.Data[count] *= 2.56;
			for(int loop = sd.Data.length - 1; loop > (sd.Data.length - (int)(sd.Data.length * 0.03)); loop--) sd.Data[loop] = 0;
		}

		// Titles are only changed while the spectrum is on screen; displacement shows its peak as
		// peak to peak.
		if (DisplayFFT) {
			labelPeakTitle.setText(getString(R.string.WaveAnalysisNameLabel3));
			labelRMSTitle.setText(getString(R.string.WaveAnalysisNameLabel4));
			if (mode == TraceMeasTypeOption.D) {
				labelPeakTitle.setText(getString(R.string.LabelPkPk));
			}
		}
		fFTData = sd.Data;
	}

	/**
	 * Scales or integrates the current waveform for the measurement type, stores the result back
	 * in WaveData, and for envelope types also derives an envelope spectrum. It can run on
	 * ReadDataThread, which is why its label change is posted.
	 */
	private void prepareWaveData(TraceMeasTypeOption mode) {
		SignalData sd = new SignalData();
	
		sd.DomainType = SignalDomainTypes.Acceleration;
		sd.SampleRate = SampleRate;
		sd.Scale = SignalScalesTypes.Normal;
		sd.SignalType = SignalTypes.TimeWaveform;
		sd.SpecialType = SignalSpecialTypes.Normal;
		sd.Data = WaveData.getInstance().getWaveData();

		double scale;
		//Acceleration
		if(mode == TraceMeasTypeOption.A){
			scale = Utils.DetermineAccelerationScale();
			if(scale != 1.0) sd.Data = Utils.ScaleData(sd.Data, scale);
		}
		//Velocity
		else if(mode == TraceMeasTypeOption.V) {
			scale = 9810*Utils.DetermineVelocityScale();
			SignalFunctions.Velocity(sd, scale, Utils.DetermineDisplacementScale());
			int loop;
			// clear 1% at both ends
			for(loop = 0;loop < (int)(sd.Data.length * 0.01); loop++) sd.Data[loop] = 0;
			for(loop = sd.Data.length - 1;loop > (sd.Data.length - (int)(sd.Data.length * 0.01)); loop--) sd.Data[loop] = 0;
		}
		//Displacement
		else if(mode == TraceMeasTypeOption.D) {
			scale = 1000.0*Utils.DetermineDisplacementScale();
			SignalFunctions.Displacement(sd,9810.0, scale);
			int loop;
			// clear 1% at both ends
			for(loop = 0;loop < (int)(sd.Data.length * 0.01); loop++) sd.Data[loop] = 0;
			for(loop = sd.Data.length - 1;loop > (sd.Data.length - (int)(sd.Data.length * 0.01)); loop--) sd.Data[loop] = 0;
		}
		//Envelope wave data
		else if(mode == TraceMeasTypeOption.SE1 || mode == TraceMeasTypeOption.SE2 || mode == TraceMeasTypeOption.SE3 || mode == TraceMeasTypeOption.SE4) {
			double windowStartHz, windowEndHz;
			// Each envelope type uses a fixed filter band: SE1 5 to 100 Hz, SE2 50 to 1000 Hz, SE3
			// 500 to 10000 Hz, and anything else 5000 to 20000 Hz.
			if(mode == TraceMeasTypeOption.SE1) {
				windowStartHz = 5.0;
				windowEndHz = 100.0;
			} else if(mode == TraceMeasTypeOption.SE2) {
				windowStartHz = 50.0;
				windowEndHz = 1000.0;
			} else if(mode == TraceMeasTypeOption.SE3) {
				windowStartHz = 500.0;
				windowEndHz = 10000.0;
			} else {
				windowStartHz = 5000;
				windowEndHz = 20000.0;
			}
			int originalsamples;
			originalsamples = accessHandler.getSamplesFromIndex(CoreSettings.DeviceLinesIndex);
			// In WMV builds the detector can change the sample rate, so both intervals and the
			// handler's rate are worked out again from it; for example 2560 Hz over 4096 samples
			// gives 0.625 Hz per bin.
			if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
				SignalFunctions.EnvelopeDetector(sd, windowStartHz, windowEndHz, oversample, originalsamples, EnvMode, EnvRate);
				SampleRate = sd.SampleRate;
				waveDataInterval = 1/SampleRate;
				fFTDataInterval = SampleRate/(sd.Data.length);
				accessHandler.setSampleRate((int)SampleRate);
			} else {
				SignalFunctions.EnvelopeDetector(sd, windowStartHz, windowEndHz, oversample, originalsamples);
			}
			int loop;
			// clear 3% at both ends
			for(loop = 0;loop < (int)(sd.Data.length * 0.03 ); loop++) sd.Data[loop] = 0;
			for(loop = sd.Data.length - 1;loop > (sd.Data.length - (int)(sd.Data.length * 0.03)); loop--) sd.Data[loop] = 0;
			// For live FFT-mode data the envelope is also transformed with a Hanning window on a
			// clone, and the two lowest bins are zeroed to drop what is left of DC.
			if(Reading == null) {
				SignalData workData = SignalDataHelper.Clone(sd);
				if(CoreSettings.DeviceModeIndex == 0) {
					SignalFunctions.RemoveDCOffset(workData);
					SignalFunctions.FFT(workData, Enumerations.WindowEnum.Hanning);
					workData.Data[0] = 0.0;
					workData.Data[1] = 0.0;
					fFTDataInterval = SignalDataHelper.Interval(workData);
					rawFFTData = Utils.Copy(workData.Data);
					SignalDataHelper.Clone(sd);
				} 
			}
			scale = Utils.DetermineAccelerationScale();					//Acceleration
			if(scale != 1.0) sd.Data = Utils.ScaleData(sd.Data, scale);
		}
		// The processed waveform replaces the raw one, so calling this twice on the same data
		// would scale it twice.
		WaveData.getInstance().setWaveData(sd.Data);					// store the current data
		
		if(!DisplayFFT) {
			TraceMeasTypeOption hMode = mode;
			// Label changes are posted to the UI thread because this method can run on
			// ReadDataThread.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(hMode == TraceMeasTypeOption.A) {
						labelPeakTitle.setText(getString(R.string.WaveAnalysisNameLabel3));
						labelRMSTitle.setText(getString(R.string.WaveAnalysisNameLabel6));
					} else if(hMode == TraceMeasTypeOption.V) {
						labelPeakTitle.setText(getString(R.string.WaveAnalysisNameLabel3));
						labelRMSTitle.setText(getString(R.string.WaveAnalysisNameLabel6));
					} else if(hMode == TraceMeasTypeOption.D) {
						labelPeakTitle.setText(getString(R.string.LabelPkPk));
						labelRMSTitle.setText(getString(R.string.WaveAnalysisNameLabel6));
					}
				}
			});
		}
	}

	/**
	 * Adds to the buffer a carrier whose amplitude swings by 50 percent at AModFreq and whose
	 * phase is shifted by A0 times a sine at AFreqMod. With AFreqMod 0, as generateFFTData calls
	 * it, the phase term is zero and only the amplitude modulation is left.
	 */
	private void modulator(double[] ABuffer, double ASampleRate, double AFrequency, double AAmplitude, double AModFreq, double A0, double AFreqMod) {
		int i, mySamples = ABuffer.length;
		double myValue = AFrequency/ASampleRate;
		double myValueMod = AModFreq/ASampleRate;
		double myValueFreqMod = AFreqMod/ASampleRate;
		
		for(i = 0; i < mySamples; i++) {
			ABuffer[i] = ABuffer[i] + Math.sin(2*Math.PI * myValue * i + Math.sin(2*Math.PI * myValueFreqMod * i) * A0) *	AAmplitude * (1.0 + 0.5 * Math.sin(2*Math.PI * myValueMod * i));
		}
	}

	/**
	 * Envelope types are turned into a spectrum directly; other types process the waveform first
	 * and then, except in recorder mode, the spectrum too.
	 */
	private void setDataResults() {
		isTaken = true;
		TraceMeasTypeOption mode = getMeasurementMode();
		if(isEnvelopeMeasurement(mode)) {
			prepareFFTData(mode);
		} else {
			prepareWaveData(mode);
			if (!isRecorderMode()) {						// recorder mode does not calculate FFT
				prepareFFTData(mode);
			}
		}
	}

	private boolean isEnvelopeMeasurement(TraceMeasTypeOption mode) {
		return false;
	}

	/**
	 * The stored index goes straight into the enum values, so an out-of-range setting throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private TraceMeasTypeOption getMeasurementMode() {
		return TraceMeasTypeOption.values()[CoreSettings.DeviceMeasureTypeIndex];
	}
	
	/**
	 * Loads the route list on first use and shows route entry n. An index outside the list clears
	 * the point label and hides both arrows but leaves RouteNo as it was passed in.
	 */
	private void setInspectPoint(long n) {
		int inspectListNum;
		if (CoreSettings.inspectList != null){
			inspectListNum = CoreSettings.inspectList.length;
		}
		else {
			CoreSettings.RouteNo = -1;
			
			InspectRouteMasterHelper routeHelper = new InspectRouteMasterHelper();
			CoreSettings.inspectList = routeHelper.getMany("");
			inspectListNum = CoreSettings.inspectList!=null? CoreSettings.inspectList.length : 0;
			
			MasterPointHelper pointHelper = new MasterPointHelper();
			MasterPoint p[]=pointHelper.getMany("");
			// An empty point table leaves PointID unchanged.
			if (p.length>0 && p[0]!=null) {
				PointID = p[0].PointID;
				CoreSettings.SelectedPointID = PointID;
			}
		}

		if (CoreSettings.inspectList != null && inspectListNum > 0 && n >= 0 && n < inspectListNum) {
			String plantName = "";
			String machineName = "";
			String pointName = "";

			CoreSettings.RouteNo = n;
			PointID = Long.parseLong(CoreSettings.inspectList[(int)CoreSettings.RouteNo].PointID);
			CoreSettings.SelectedPointID = PointID;
			
			MasterPointHelper pointHelper = new MasterPointHelper();
	      	MasterPoint point = pointHelper.get(PointID);

	      	if(point != null) {
		      	pointName = point.PointName + "-" + point.Direction;

				MasterMachineHelper machineHelper = new MasterMachineHelper();
		      	MasterMachine machine = machineHelper.get(point.MachineID);
		      	if(machine != null) {
		      		machineName = machine.MachineName;

					MasterPlantHelper plantHelper = new MasterPlantHelper();
			      	MasterPlant plant = plantHelper.get(machine.PlantID);
			      	if(plant != null) {
			      		plantName = plant.PlantName;
			      	}
		      	}
	      	}

			if (point != null && point.BmpFile!=null && point.BmpFile.length()>0) {
				File imgFile = new  File(Environment.getExternalStorageDirectory().getPath() + point.BmpFile);
				if (imgFile.exists()) {
					buttonPicture.setEnabled(true);
				}
				else {
					buttonPicture.setEnabled(false);
				}
			}
			else {
				buttonPicture.setEnabled(false);
			}

			labelInspectPoint.setText(pointName + " < " + machineName + " < " + plantName);

			// The arrows are shown only where a neighbour exists; for a list of 5, index 0 hides
			// the left arrow and index 4 hides the right.
			if (CoreSettings.RouteNo > 0) {
				buttonPointLeft.setVisibility(View.VISIBLE);
			}
			else {
				buttonPointLeft.setVisibility(View.INVISIBLE);
			}
			
			if (CoreSettings.RouteNo < inspectListNum - 1) {
				buttonPointRight.setVisibility(View.VISIBLE);
			}
			else {
				buttonPointRight.setVisibility(View.INVISIBLE);
			}

			labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));
			
		}
		else {
			buttonPointLeft.setVisibility(View.INVISIBLE);
			buttonPointRight.setVisibility(View.INVISIBLE);
			labelInspectPoint.setText("");

			labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));
		}
		
	}

	private void setLabels(TraceMeasTypeOption mode) {
		// Without a result all three values show the placeholder string.
		if (!isTaken) {
			labelRMS.setText(getString(R.string.LabelNoValueOf1dot3));
			labelPeak.setText(getString(R.string.LabelNoValueOf1dot3));
			labelCF.setText(getString(R.string.LabelNoValueOf1dot3));
		}
		else {
			double peakInfo = PeakPos;
			// In spectrum view the peak is followed by its frequency in Hz and in thousands of
			// cycles per minute, for example 50 Hz reads 3 Kcpm.
			double peakInfoKCPM = EU.HzToKCPM(PeakPos);
			
			String extra = "";
			if (DisplayFFT){
				extra = " @ " + String.format("%1.0f", peakInfo) + " Hz (" + String.format("%1.0f", peakInfoKCPM) +  " Kcpm)";
			}
			
			labelRMS.setText( String.format("%1.3f", Overall) );
			labelPeak.setText( String.format("%1.3f", Peak) + extra);
			labelCF.setText( String.format("%1.3f",CrestFactor) );
			// For displacement RMS and crest factor are replaced by placeholders, because the peak
			// is peak to peak.
			if (mode == TraceMeasTypeOption.D) {
				labelRMS.setText(getString(R.string.LabelNoValueOf1dot3));
				labelCF.setText(getString(R.string.LabelNoValueOf1dot3));
			}
		}
	}
	
	/**
	 * Picks the y unit, the data array and the interval for the current view, syncs the button art
	 * and then redraws the graph and the labels.
	 */
	private void displayResults(TraceMeasTypeOption mode) {
		String YScale = Utils.DetermineAccelerationUnits();
		String XScale = getString(R.string.UnitHz);
		double interval = fFTDataInterval;
		double[] displayData;
		
		if (isEnvelopeMeasurement(mode)) {
			// Assume Envelope Mode is FFT only
			buttonFFT.setEnabled(false);
			buttonWave.setEnabled(false);
			displayData = fFTData;
			
			YScale = Utils.DetermineAccelerationUnits()+"E";
		} else {
			if (mode==TraceMeasTypeOption.A) {
				YScale = Utils.DetermineAccelerationUnits();
			}
			else if (mode==TraceMeasTypeOption.V) {
				YScale = Utils.DetermineVelocityUnits();
			}
			else if (mode==TraceMeasTypeOption.D) {
				YScale = Utils.DetermineDisplacementUnits();
			}
			else if (mode==TraceMeasTypeOption.SE1 || mode==TraceMeasTypeOption.SE2 || mode==TraceMeasTypeOption.SE3 || mode==TraceMeasTypeOption.SE4) {
				YScale = Utils.DetermineAccelerationUnits()+"E";
			}
			
			if (DisplayFFT) {
				// Called with a null view so only the button art and flag are synced, without
				// going back into displayResults.
				menuFFT_click(null);
				
				// for top5
				buttonTop5Enabled();
				displayOVandCF(false);
				displayData = fFTData;
			}
			else {
				menuWave_click(null);
				// The waveform is drawn against time, so the sample interval and the Secs unit
				// replace the bin spacing and Hz.
				interval = waveDataInterval;
				XScale = "Secs";
				
				// for top5
				buttonTop5.setEnabled(false);
				displayOVandCF(true);
				displayData = WaveData.getInstance().getWaveData();
			}
		}
		graphSetData(displayData, interval, YScale, XScale, DisplayFFT, mode);
		setLabels(mode);
	}
	
	private int getEnvelopeOption() {
		return 0;
	}
	
	/**
	 * Builds demo data in place of a device reading: a sine at 160 Hz, or an amplitude-modulated
	 * carrier for envelope types. It then runs the same processing as a real acquisition and marks
	 * the result as ready to save.
	 */
	private void generateFFTData() {
		int samples;
		double sampleRate;
		double scale;
		boolean isSWEnveloper = false;
		
		TraceMeasTypeOption mode = getMeasurementMode();

		sampleRate = accessHandler.getSampleRateFromIndex(CoreSettings.DeviceEndFrequencyIndex);
		// The rate is capped at 2.56 times the type's frequency limit, for example 25600 with a
		// 5000 Hz limit becomes 12800.
		if (sampleRate / 2.56 > HMI.GetFMaxLimit(mode)) {
			sampleRate = (int)(2.56 * HMI.GetFMaxLimit(mode));
		}
	
		SampleRate = sampleRate;
		accessHandler.setSampleRate((int)sampleRate);
		
		if(!isRecorderMode()) {
			samples = accessHandler.getSamplesFromIndex(CoreSettings.DeviceLinesIndex);				
		} else {
			// In recorder mode the sample count is the duration times the rate, for example 10 s
			// at 2560 Hz gives 25600 samples.
			samples = (int)(TraceDurationOption.forRealValue(CoreSettings.DeviceDurationIndex) * sampleRate);
		}
		
		Log.d("generateDemoData", "Samples=" + samples + ", SampleRate=" + sampleRate);

		double[] ABuffer = new double[samples];
		
		double fSine = 160;
		scale=1.0253048327204939;

		SignalGenerator.GenerateSine(ABuffer, sampleRate, fSine, scale, 0.0);
		
		if (mode == TraceMeasTypeOption.SE1 || mode == TraceMeasTypeOption.SE2 || mode == TraceMeasTypeOption.SE3 || mode == TraceMeasTypeOption.SE4) {
			// Envelope Demo
			scale = 1.0;
			isSWEnveloper = true;
			double uw = 100.0;																// upper window frequency
			double carrier = 50.0, mod = 9.0;
			// The carrier sits at half the band's upper frequency and the modulation frequency
			// depends on the type, for example SE1 uses a 50 Hz carrier modulated at 9 Hz with a
			// 100 Hz upper limit.
			if(mode == TraceMeasTypeOption.SE1) {
				uw = 100.0;
				carrier = 50.0;
				mod = 9.0;
			} else if(mode == TraceMeasTypeOption.SE2) {
				uw = 1000.0;
				carrier = 500.0;
				mod = 145.0;
			} else if(mode == TraceMeasTypeOption.SE3) {
				uw = 10000.0;
				carrier = 5000.0;
				mod = 365.0;
			} else {
				uw = 20000.0;
				carrier = 9000.0;
				mod = 1250.0;
			}
				// The rate is set from the upper limit, so the ratio below is about 1 and
				// oversample ends as 1; the sample count only grows when the ratio goes above 1.
				sampleRate = (int)(2.56 * uw);
		oversample = (int)(uw / (sampleRate / 2.56));
		if(oversample < 1) {
				oversample = 1;
		}
			if(oversample > 1) {
				int finalSamples = samples;
				// Samples grow by the next power of two at or above oversample, for example 3
				// gives 4; if the FIR decimator needs more, the count is doubled again.
				samples *= Math.pow(2, Math.ceil(Math.log10(oversample) / Math.log10(2)));
				int FIRNeededSamples = FIRDecimator.NeededSamples(oversample,finalSamples);
				if (samples<FIRNeededSamples) {
					samples *= 2;
					labelEndValue.setText(String.format(getString(R.string.WaveAnalysisStatusOvrSmp),(sampleRate / 2.56), oversample * 2));
				}
				else {
					labelEndValue.setText(String.format(getString(R.string.WaveAnalysisStatusOvrSmp),(sampleRate / 2.56), oversample));
				}
			}
		ABuffer = new double[samples];
			modulator(ABuffer, sampleRate, carrier, scale, mod, 1.0, 0.0);
		}
		else {
			SignalGenerator.GenerateSine(ABuffer, sampleRate, fSine, scale, 0.0);
		}

			ReductionMode = false;
			ReductionFactor = 1;

		SampleRate = sampleRate;
		WaveData.getInstance().setWaveData(Utils.Copy(ABuffer));
		SignalData demoData = new SignalData();
		demoData.Data = ABuffer;
		demoData.DomainType = SignalDomainTypes.Acceleration;
		demoData.SampleRate = sampleRate;
		demoData.Scale = SignalScalesTypes.Normal;
		demoData.SignalType = SignalTypes.TimeWaveform;
		demoData.SpecialType = SignalSpecialTypes.Normal;
		// The interval is read from the demo signal before prepareWaveData can change the rate for
		// envelope types.
		waveDataInterval = SignalDataHelper.Interval(demoData);
		
		prepareWaveData(getMeasurementMode());
		if (isSWEnveloper){
			if(!isRecorderMode()) {
				prepareFFTData(mode);			// envelope mode only
			}
		}
		else if (CoreSettings.DeviceModeIndex == 0){
			SignalFunctions.RemoveDCOffset(demoData);
			SignalFunctions.FFT(demoData,Enumerations.WindowEnum.Hanning);
			fFTDataInterval = SignalDataHelper.Interval(demoData);
			if(MyApp.getApplicationName() == ApplicationEnum.WMV) {
				rawFFTData = Utils.Copy(demoData.Data);
			} else {
				// Outside WMV, demoData's FFT result is stored as well.
				rawFFTData = demoData.Data;
			}
			prepareFFTData(getMeasurementMode());
			
			Log.d("generateDemoData", "Data Results FFT=" + fFTData.length + ", Interval=" + fFTDataInterval + ", Interval=" + waveDataInterval);
		}

		isTaken = true;
		buttonSave.setEnabled(true);
		dataReady = true;

	}

	private void setReadingLabel() {
		// Shows which stored record is on screen; does nothing in live mode.
		if (Reading != null) {
			labelStatus.setText(
				String.format(getString(R.string.LabelReading), 
					Reading.DataNo + ": " + Reading.PlantName + ", " + Reading.MachineName + ", " + Reading.PointName + ", " + Reading.Direction, 
						Reading.DateTime.toLocaleString())
			);
		}
	}
	
	/**
	 * Replaces every SE with E in the display string, so SE2 becomes E2.
	 */
	private String changeSE2E(String data) {
		return data.replace("SE", "E");
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the hidden views, so the table layout does not
	 * move.
	 */
	private void displayOVandCF(boolean disp) {
		TextView tvRMSTitle = (TextView) findViewById(R.id.WaveAnalysisLabelRMSTitle);
		TextView tvRMS = (TextView) findViewById(R.id.WaveAnalysisLabelRMS);
		TextView tvCFTitle = (TextView) findViewById(R.id.WaveAnalysisLabelCFTitle);
		TextView tvCF = (TextView) findViewById(R.id.WaveAnalysisLabelCF);

		if(disp == true) {
			tvRMSTitle.setVisibility(View.VISIBLE);
			tvRMS.setVisibility(View.VISIBLE);
			tvCFTitle.setVisibility(View.VISIBLE);
			tvCF.setVisibility(View.VISIBLE);
			
		} else {
			tvRMSTitle.setVisibility(View.INVISIBLE);
			tvRMS.setVisibility(View.INVISIBLE);
			tvCFTitle.setVisibility(View.INVISIBLE);
			tvCF.setVisibility(View.INVISIBLE);
		}
	}

    public void progress_click(View v) {

    }
    
    /**
     * Loads the stored record and its data file off the UI thread, fills the shared fields, and
     * posts the label and graph updates to the UI thread.
     */
    private class ReadDataThread extends Thread {
        public ReadDataThread() {

	    }

    	public void run() {
            TraceMeasTypeOption mode = TraceMeasTypeOption.A;
            long endValue;
            String modeStr;

    		isTaken = true;
        	if (Reading.MeasureKind.equals("F")) {
        		MeasuredDataFFTHelper fftHelper = new MeasuredDataFFTHelper();
	          	MeasuredDataFFT data = fftHelper.get(Reading.DataID);
	          	PointID = data.PointID;
	          	
	          	modeStr = data.Mode;
	          	mode = TraceMeasTypeOption.stringToMode(modeStr);
	          	
	          	rawFFTData = Utils.ReadFromFile(true, data.Folder_File);
	          	// A missing or empty file is replaced with zeros at the stored line count and
	          	// isTaken is cleared, so placeholders are shown in place of values.
	          	if(rawFFTData == null || rawFFTData.length == 0) {
	          		rawFFTData = new double[data.Line.intValue()];
					isTaken = false;
	          	}
	          	SampleRate = data.Sampling;
	          	// A stored rate of zero falls back to 2.56 times the end frequency, for example
	          	// 1000 Hz gives 2560.
	          	if(SampleRate == 0.0) SampleRate = data.Frequency * 2.56;
	          	
	          	if (MyApp.getApplicationName() == ApplicationEnum.Air2){
	          		// Air2 builds look for the end-frequency index 0 to 9 whose value matches the
	          		// stored frequency; with no match the setting is left as it was.
	          		for(int i = 0;i < 10; i++){
	          			if((data.Frequency) == TraceEndFreqOption.forRealValue(i)){
	           				CoreSettings.DeviceEndFrequencyIndex = i;
	           				break;
		                }
	           		}
	          	}
				// Bin spacing is the rate divided by twice the bin count, for example 2560 / (1024
				// * 2) = 1.25 Hz; an empty array gives 0.
				fFTDataInterval = (rawFFTData.length < 1)? 0.0 : (SampleRate / (rawFFTData.length  * 2)); 
				endValue = data.Frequency;

		        if(MyApp.getApplicationName() == ApplicationEnum.WMV) {
		        	readDataEndFrequency = data.Frequency;
		        }
			}
        	else {

        		MeasuredDataWVHelper wvHelper = new MeasuredDataWVHelper();
	          	MeasuredDataWV data = wvHelper.get(Reading.DataID);
	          	PointID = data.PointID;
	          	
	          	modeStr = data.Mode;
	          	mode = TraceMeasTypeOption.stringToMode(modeStr);

	          	SampleRate = data.Sampling;
	          	// A stored rate of zero falls back to 6400 samples per second.
	          	if(SampleRate == 0.0) SampleRate = 6400.0;

				waveDataInterval = 1 / SampleRate;
				
				// The listener moves the progress bar while the file is read.
				SaveDataListener listener = new SaveDataListener() {
					public void start(int maxprogress) {
				      	ProgressBar prog = (ProgressBar) findViewById(R.id.progressBar);
				      	prog.setMax(maxprogress);
					}
					public void progress(int progress) {
				      	ProgressBar prog = (ProgressBar) findViewById(R.id.progressBar);
				      	prog.setProgress(progress);
					}
					public void end() {
					}
				};
				
				WaveData.getInstance().setWaveData(Utils.ReadFromFile(false, data.Folder_File, listener));
				
	          	if (CoreSettings.Units==HMI.UnitType.ISOmps){
	          		if(mode.name()!="V"&&mode.name()!="D"){
	          			
	          			Utils.ScaleData(WaveData.getInstance().getWaveData(),Utils.DetermineAccelerationScale());
	          		}
	          	}
	      		else {
	      			if(CoreSettings.Units==HMI.UnitType.English){
	      				if(mode.name()=="V"||mode.name()=="D"){
	      					Utils.ScaleData(WaveData.getInstance().getWaveData(),0.03937007874015748);
	      				}
	      			}
	      		}
				
				// A missing or empty waveform is replaced with zeros at the stored sample count,
				// and isTaken is cleared.
				if(WaveData.getInstance().getWaveData() == null || WaveData.getInstance().getWaveData().length == 0) {
					WaveData.getInstance().setWaveData(new double[data.MemSamplingNum.intValue()]);
					isTaken = false;
				}
				
				endValue = data.Sampling;
				if(MyApp.getApplicationName() == ApplicationEnum.WMV) {
					// WMV builds set the envelope band and the rate from the stored type, so SE3
					// and SE4 pick a higher or lower rate from the stored one.
					if(mode == TraceMeasTypeOption.SE1) {
						EnvMode = 1;
						SampleRate = 640;
					} else if(mode == TraceMeasTypeOption.SE2) {
						EnvMode = 2;
						SampleRate = 2560;
					} else if(mode == TraceMeasTypeOption.SE3) {
						EnvMode = 3;
						if(SampleRate >= 12800) SampleRate = 25600;
						else SampleRate = 12800;
					} else if(mode == TraceMeasTypeOption.SE4) {
						EnvMode = 4;
						if(SampleRate >= 25600) SampleRate = 76800;
						else SampleRate = 51200;
						
					} else {
						EnvMode = 0;
					}
					EnvRate = (int)(data.Sampling / 2.56);
				} else {
					// convert data saved with an older data version and store it back
					if(data.DataVersion < MeasuredDataWVHelper.DataVersionNumber) {
						prepareWaveData(mode);
						Utils.WriteToFile(false, data.Folder_File, WaveData.getInstance().getWaveData(), listener);
						wvHelper.updateDataVersion(data.WVDataID,MeasuredDataWVHelper.DataVersionNumber);
					}
				}
			}
			
			TraceMeasTypeOption hMode = mode;
			String hModeStr = modeStr;
			long hEndValue =  endValue;
			
			mHandler.post(new Runnable(){
				@Override
				public void run() {
			          buttonPointLeft.setEnabled(false);
			          buttonPointRight.setEnabled(false);
			          
		        	String labelInspectPointData = "";
		        	MasterPointHelper pointHelper = new MasterPointHelper();
			      	MasterPoint point = pointHelper.get(PointID);
			        if( point != null) {
			        	labelInspectPointData = point.PointName + "-" + point.Direction;
			        }
			        if (point != null && point.BmpFile!=null && point.BmpFile.length()>0) {
						File imgFile = new  File(Environment.getExternalStorageDirectory().getPath() + point.BmpFile);
						if (imgFile.exists()) {
							buttonPicture.setEnabled(true);
						}
						else {
							buttonPicture.setEnabled(false);
						}
					}
					else {
						buttonPicture.setEnabled(false);
					}
			        labelInspectPoint.setText(labelInspectPointData);
			        
		            // Stored spectra are processed here on the UI thread before drawing; the end
		            // frequency is shown as stored for spectra and as the rate divided by 2.56 for
		            // waveforms.
		            if (Reading.MeasureKind.equals("F")) {
						menuFFT_click(null);
		            	prepareFFTData(hMode);
		            	labelEndValue.setText( hEndValue + " Hz" );
		            }
					else {
						menuWave_click(null);
						labelEndValue.setText( ( (long)(hEndValue / 2.56) ) + " Hz" );
					}
		            
		            displayResults(hMode);	
					setReadingLabel();
					labelType.setText( hModeStr );
		    		labelRecordNo.setText(String.format(getResources().getString(R.string.OAVibMeasureLabelRecordNumber), getRouteNo(PointID)));

					// Replaces the raw mode string set above with the display form, where SE
					// becomes E.
					labelType.setText(changeSE2E(hMode.toString()));

					LinearLayout pb = (LinearLayout) findViewById(R.id.layoutProgress);
					pb.setVisibility( View.GONE );
					}
				});
			}
		}

	private void buttonTop5Enabled() {
		if (rawFFTData != null && rawFFTData.length > 0) {
			buttonTop5.setEnabled(true);
		} else {
			buttonTop5.setEnabled(false);
		}
	}

	private void initEnveloopMode() {
		// Maps SE1 to SE4 onto envelope bands 1 to 4, and every other type onto 0.
		TraceMeasTypeOption selectedMode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex);
		if (selectedMode == TraceMeasTypeOption.SE1) {
			EnvMode=1;
		}
		else if (selectedMode == TraceMeasTypeOption.SE2) {
			EnvMode=2;
		}
		else if (selectedMode == TraceMeasTypeOption.SE3) {
			EnvMode=3;
		}
		else if (selectedMode == TraceMeasTypeOption.SE4) {
			EnvMode=4;
		}
		else {
			EnvMode=0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int select;
		float x = e.getX();
		// Touch y is made relative to the graph by subtracting the offsets of the graph area and
		// the graph; x is used unchanged.
		float y = e.getY() - graphArea.getTop() - graph.getTop();
		
		if(graph.checkTapPos(x, y) == true) {
			// A touch the tap detector handles can drag the selected cursor; its readout, both
			// differences and the green highlight on its name are refreshed together.
			if(tapGestureDetector.onTouchEvent(e) == true) {
				if(graph.getCursorTouch() == true) {
					select = graph.getCursorSelect();
					graph.setCursorPos(x, y, false);
					labelCursorX[select].setText(String.format("%1.7f", graph.cursor[select].xValue) + "  " + graph.getXLabel());
					labelCursorY[select].setText(String.format("%1.7f", graph.cursor[select].yValue) + "  " + graph.getYLabel());
					labelCursorMarginX.setText(String.format("%1.7f", Math.abs(graph.cursor[0].xValue - graph.cursor[1].xValue)) + "  " + graph.getXLabel());
					labelCursorMarginY.setText(String.format("%1.7f", Math.abs(graph.cursor[0].yValue - graph.cursor[1].yValue)) + "  " + graph.getYLabel());
					if (select==0){
						labelCursorName[0].setTextColor(Color.GREEN);
						labelCursorName[1].setTextColor(Color.WHITE);
						
					}
					else {
						labelCursorName[0].setTextColor(Color.WHITE);
						labelCursorName[1].setTextColor(Color.GREEN);
						
					}
				}
			}
			// Pinch zoom is passed on only while the cursors are off, so pinching cannot move
			// them.
			if(graph.getCursorActive() == false) {
				scaleGestureDetector.onTouchEvent(e);
			}
		}
		// Lifting the finger ends every drag, pan and zoom state and redraws the graph.
		if(e.getAction() == MotionEvent.ACTION_UP) {
			graph.setCursorTouch(false);
			scalelock = false;
			graph.setMoveChart(false);
			graph.invalidate();

			}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float x = e.getX();
		float y = e.getY() - graphArea.getTop() - graph.getTop();

		// A double tap toggles the cursors: turning them on swaps the measurement table for the
		// cursor readout, and turning them off swaps it back.
		if(graph.setCursorActive(x, y) == true) {
			for(int i = 0; i < 2; i++) {
				labelCursorX[i].setText(String.format("%1.7f", graph.cursor[i].xValue) + "  " + graph.getXLabel());
				labelCursorY[i].setText(String.format("%1.7f", graph.cursor[i].yValue) + "  " + graph.getYLabel());				
			}
			labelCursorMarginX.setText(String.format("%1.7f", Math.abs(graph.cursor[0].xValue - graph.cursor[1].xValue)) + "  " + graph.getXLabel());
			labelCursorMarginY.setText(String.format("%1.7f", Math.abs(graph.cursor[0].yValue - graph.cursor[1].yValue)) + "  " + graph.getYLabel());
			linearLayoutCursorInfo.setVisibility(View.VISIBLE);
			tableLayoutMeasureInfo.setVisibility(View.GONE);
		} else
		{
			linearLayoutCursorInfo.setVisibility(View.GONE);
			tableLayoutMeasureInfo.setVisibility(View.VISIBLE);
		}
		
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if(graph.getCursorActive() == true) {
			float x = e.getX();
			float y = e.getY() - graphArea.getTop() - graph.getTop();
			// With the cursors on, a press picks the cursor to drag, which onTouchEvent then
			// moves.
			graph.selectCursor(x, y);
			
		}
		scalelock = false;
		graph.setMoveChart(false);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Panning is blocked during a pinch and while the cursors are on.
		if(scalelock == false && graph.getCursorActive() == false) {
			graph.setMoveChart(true);
			graph.pan(distanceX, distanceY);
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = detector.getScaleFactor();
		float distanceX = 0.0f, distanceY = 0.0f;

		// The change in span becomes a signed distance: pinching in (factor below 1) gives a
		// positive value and spreading out a negative one. For example a span growing from 200 to
		// 220 gives -20.
		if(scaleFactor < 1.0f) distanceX = Math.abs(detector.getCurrentSpanX() - detector.getPreviousSpanX());
		else if(scaleFactor > 1.0f) distanceX = -Math.abs(detector.getCurrentSpanX() - detector.getPreviousSpanX());
		if(scaleFactor < 1.0f) distanceY = Math.abs(detector.getCurrentSpanY() - detector.getPreviousSpanY());
		else if(scaleFactor > 1.0f) distanceY = -Math.abs(detector.getCurrentSpanY() - detector.getPreviousSpanY());		

		graph.zoom(distanceX, distanceY, xFocas, yFocas);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		xFocas = detector.getFocusX();
		yFocas = detector.getFocusY() - graphArea.getTop() - graph.getTop();
		graph.setMoveChart(true);
		scalelock = true;
		return true;
	}

	/**
	 * Turns off the cursors and brings back the measurement table; does nothing when they are
	 * already off.
	 */
	private void hiddenCursor() {
		if(graph.getCursorActive() == true) {
			graph.setCursorActive(false);
			linearLayoutCursorInfo.setVisibility(View.GONE);
			tableLayoutMeasureInfo.setVisibility(View.VISIBLE);
			  }
		}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		graph.setMoveChart(false);
		graph.invalidate();
	}

	@Override
	public void onStateChange(AccessStateOption state, AccessHandlerDto dto) {
		// Without a connection Start is disabled, and only this message and its colour are shown.
		if (state==AccessStateOption.NoConnect) {
			labelStatus.setText(getString(R.string.WaveAnalysisStatusNotConnected));
			labelStatus.setTextColor(dto.getTextColor());
			
			buttonStart.setEnabled(false);
		}
		else {
			// The # placeholder is later replaced with battery and firmware text, or removed.
			String text = WiFi.CurrentAccessPoint()+" #\r\n";
			AveragerTypes averagerType = AveragerTypes.Stable;
			
			switch (state) {
				case ReceiveBegin:
					String acq = dto.getAcquisitionTimeMS()+getString(R.string.UnitMS);
					text += getString(R.string.WaveAnalysisStatusReceiveBegin) + acq;
					break;

				case ReceiveComplete:
					text += getString(R.string.WaveAnalysisStatusReceiveComplete) + dto.getElapsed();
					break;

				case ScalingComplete:
					text += getString(R.string.WaveAnalysisStatusScalingComplete) + dto.getElapsed();
					break;

				case ConnectionEnd:
					// A complete acquisition resets reduction. In recorder mode only the waveform
					// is kept and the device spectrum is emptied.
					ReductionMode = false;
					ReductionFactor = 1;

					Boolean ready = false;
					
			      	if (!isRecorderMode()) {

				      	rawFFTData = accessHandler.getSpectrum();
										
						// WMV envelope types map to a fixed rate: SE1 640 and SE2 2560, while SE3
						// and SE4 pick the higher of two rates when the end frequency reaches 5000
						// or 10000 Hz.
						if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
							endFreq = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex,EnvMode);
							TraceMeasTypeOption selectedMode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex);
							if (selectedMode == TraceMeasTypeOption.SE1) {
								  endFreq = 640.0;
							} else if (selectedMode == TraceMeasTypeOption.SE2) {
								  endFreq = 2560.0;
							} else if (selectedMode == TraceMeasTypeOption.SE3) {
								  if (endFreq >= 5000.0) {
									   endFreq = 25600.0;
								  } else {
									   endFreq = 12800.0;
								  }
							} else if (selectedMode == TraceMeasTypeOption.SE4) {
								  if (endFreq >= 10000.0) {
									   endFreq = 76800.0;
								  } else {
									   endFreq = 51200.0;
								  }
							} 
						} 
						else {
							endFreq = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex);
						}
						
						// Average based on selection.
						if (CoreSettings.DeviceAveragesIndex==0 || checkBoxContinuous.isChecked()) {
							ready = true;
						}
						else {
							averager.AddData( rawFFTData );
							if (averager.Ready) {
								rawFFTData = averager.getResults();
								ready = true;
							}
							else {
								dataReady=false;
								text = getString(R.string.WaveAnalysisStatusAveraging)+ averager.Count;
								accessHandler.continues();	// next cycle
							} 
						}
					} else {
						accessHandler.emptySpectrum();
						rawFFTData = new double[0];
						ready = true;
					}
						
					if (ready) {
						// Intervals and rate come from the handler before processing, because
						// setDataResults and displayResults read them.
						waveDataInterval = accessHandler.getResults(Device.ResultsOption.TimeWaveInterval);
						fFTDataInterval = accessHandler.getResults(Device.ResultsOption.SpectraInterval);
						SampleRate = accessHandler.getSampleRate();
						
						setDataResults();
						dataReady = true;
		        		displayResults(getMeasurementMode());
						
						// While a continuous run is going, the next acquisition starts right after
						// the display; otherwise the controls are enabled again.
						if (checkBoxContinuous.isChecked() && buttonStart.getText().equals("Stop")) {
							dataReady = false;
							text = WiFi.CurrentAccessPoint() + getString(R.string.WaveAnalysisStatusNextDataSample);
							accessHandler.continues();
						}
						else {
							buttonStart.setEnabled(true);
							buttonSave.setEnabled(true);
							// for Envelopemode, measuretype is changed Wave to FFT and disabled.
							if(isEnvelopeMeasurement(getMeasurementMode())) {
								DisplayFFT = true;
								buttonFFT.setEnabled(false);
								buttonWave.setEnabled(false);
							} else {
								buttonFFT.setEnabled(true);
								buttonWave.setEnabled(true);
							}
							checkBoxContinuous.setEnabled(true);
						}
					}
					
					hiddenCursor();
					
					break;

				case ConnectionFailed:
					text += getString(R.string.WaveAnalysisStatusConnectFailed);
					break;

				case Acquiring:
					// The averager is created once per connection from the current type and count
					// settings; a type index other than 0, 1 or 2 keeps Stable.
					if (averager == null) {
						
						if (CoreSettings.DeviceAverageTypeIndex == 0) {
							averagerType = AveragerTypes.Stable;
						}
						else {
							if (CoreSettings.DeviceAverageTypeIndex == 1) {
								averagerType = AveragerTypes.Exponential;
							}
							else {
								if (CoreSettings.DeviceAverageTypeIndex == 2) {
									averagerType = AveragerTypes.PeakHold;
								}
							}
						}
						averager = new Averager( TraceAverageCountOption.forValue(CoreSettings.DeviceAveragesIndex).getRealValue(), averagerType );
					}
					text += getString(R.string.WaveAnalysisStatusAcquiring);
					break;

				case StartConnection:
					averager = null;
					text += getString(R.string.WaveAnalysisStatusConnecting);
					break;

				case ConnectionSuccess:
					text += getString(R.string.WaveAnalysisStatusConnectOK);
					break;

				case StartRequest:
					text += getString(R.string.WaveAnalysisStatusComposingRequest);
					break;

				case Ready:
					buttonStart.setEnabled(true);
					text += getString(R.string.WaveAnalysisStatusReady);
					break;
					
				default:
			}
			
			// Progress percentages between 1 and 99 replace the status text, and delivery progress
			// wins over acquisition progress.
			if (dto.getAcquisitionPercent()>0 && dto.getAcquisitionPercent()<100){
				text = WiFi.CurrentAccessPoint() + String.format(getString(R.string.WaveAnalysisStatusAcquisitionComplete),dto.getAcquisitionPercent());
			}
			if (dto.getDeliveryPercent()>0 && dto.getDeliveryPercent()<100){
				text = WiFi.CurrentAccessPoint() + String.format(getString(R.string.WaveAnalysisStatusDeliveryComplete),dto.getDeliveryPercent());
			}
			if (dto.getIsOverRange()) {
				text += getString(R.string.WaveAnalysisStatusOverRange);
				}

			if (!text.equals(connectText)) {
				labelStatus.setTextColor(dto.getTextColor());
				connectText=text;
				// A positive battery level shows level or charging text, a negative one shows low
				// battery, and zero just removes the placeholder.
				if (dto.getBatteryLevel()>0) {
					if (dto.getIsBatteryCharging()){
							connectText=connectText.replace("#", String.format(getString(R.string.WaveAnalysisStatusBatteryCharge),dto.getFirmwareVersion()));
					}
					else {	
						connectText=connectText.replace("#", String.format(getString(R.string.WaveAnalysisStatusBatteryStatus),dto.getFirmwareVersion(),dto.getBatteryLevel()));
					}
				}
				else {
					if (dto.getBatteryLevel()<0) {
						connectText=connectText.replace("#", String.format(getString(R.string.WaveAnalysisStatusBatteryLow),dto.getFirmwareVersion()));
					}
					else {
						connectText=connectText.replace("#", "");
					}
				}
				labelStatus.setText(connectText);
			}
		}
	}

	/**
	 * Any mode index above 0 counts as recorder mode, which skips spectrum work.
	 */
	private boolean isRecorderMode() {
		return CoreSettings.DeviceModeIndex>0;
	}

	@Override
	public AccessComposeRequestDto onComposeRequest() {
		int samples;
		int sampleRate;
		boolean useHPF, useLPF; 
		
		oversample=1;
		
    	TraceMeasTypeOption mode = getMeasurementMode();
		useHPF = false;
		if ((mode != TraceMeasTypeOption.A)) {
			useLPF = true;
		}
		else {
			useLPF = false;
		}
		
		sampleRate = accessHandler.getSampleRateFromIndex(CoreSettings.DeviceEndFrequencyIndex);
		
		if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
			if (EnvMode>0) {
				// In WMV envelope bands, an index whose plain end frequency is 100 or 2000 Hz is
				// remapped to the band's own end frequency.
				if(sampleRate / 2.56 == 100.0 || sampleRate / 2.56 == 2000.0) {
					sampleRate = (int)(TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex,EnvMode)*2.56);
				}
			}
		}
		samples = accessHandler.getSamplesFromIndex(CoreSettings.DeviceLinesIndex);
		
		if (sampleRate / 2.56 > HMI.GetFMaxLimit(mode)) {
			sampleRate = (int)(2.56 * HMI.GetFMaxLimit(mode));
		}
		
		if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
			TraceMeasTypeOption selectedMode = TraceMeasTypeOption.forValue(CoreSettings.DeviceMeasureTypeIndex);
			if (selectedMode == TraceMeasTypeOption.SE1) {
				EnvMode = 1;
				sampleRate = 640;
				samples = 4096;
			} else if (selectedMode == TraceMeasTypeOption.SE2) {
				EnvMode = 2;
				sampleRate = 2560;
				samples = 16384;
			} else if (selectedMode == TraceMeasTypeOption.SE3) {
				EnvMode = 3;
				// SE3 uses 25600 when the rate has reached 12800, otherwise 12800; SE4 uses 76800
				// from 38400 upward, otherwise 51200.
				if(sampleRate >= 12800) {
					sampleRate = 25600;
				} else {
					sampleRate = 12800;
				}
				samples = 32768;
			} else if (selectedMode == TraceMeasTypeOption.SE4) {
				EnvMode = 4;
				if(sampleRate >= 38400) {
					sampleRate = 76800;
				} else {
					sampleRate = 51200;
				}
				samples = 32768;
			} else {
				EnvMode = 0;
			}
			EnvRate = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex,EnvMode);
		}
		
		// SampleRate keeps the requested rate, even if the envelope path below changes the local
		// rate sent to the device.
		SampleRate = sampleRate;
		if (!isRecorderMode()){
			if(mode == TraceMeasTypeOption.SE1 || mode == TraceMeasTypeOption.SE2 || mode == TraceMeasTypeOption.SE3 || mode == TraceMeasTypeOption.SE4) {
				useLPF = false;
				double uw = 100.0;
				if (MyApp.getApplicationName() == ApplicationEnum.WMV) {
					uw = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex,EnvMode);
				}
				else {
					uw = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex);
					sampleRate = (int)(2.56 * uw);
				}
				// Oversampling is the upper frequency over the end frequency the rate allows, for
				// example 10000 Hz at 12800 samples per second gives 10000 / 5000 = 2; it is never
				// less than 1.
				oversample = (int)(uw / (sampleRate / 2.56));
				if(oversample < 1) {
					oversample = 1;
				}
				
				if(oversample > 1) {
					int finalSamples = samples;
					// Samples grow by the next power of two at or above oversample, and are
					// doubled again when the FIR decimator needs more; the label shows the factor
					// actually used.
					samples *= Math.pow(2, Math.ceil(Math.log10(oversample) / Math.log10(2)));
					int FIRNeededSamples = FIRDecimator.NeededSamples(oversample,finalSamples);
					if (samples<FIRNeededSamples) {
						samples *= 2;
						labelEndValue.setText(String.valueOf(sampleRate / 2.56) + " Hz" + ", OvrSmp2: " + oversample * 2);
					}
					else {
						labelEndValue.setText(String.valueOf(sampleRate / 2.56) + " Hz" + ", OvrSmp: " + oversample);
					}
				}
			}
		} else {
				// Recorder mode sizes the capture by duration, for example 2560 Hz for 10 s gives
				// 25600 samples.
				samples = (int)(sampleRate*TraceDurationOption.forRealValue(CoreSettings.DeviceDurationIndex));
		}
		
		AccessComposeRequestDto dto = new AccessComposeRequestDto();
		dto.setEnvelopeOption(getEnvelopeOption());
		dto.setRangeIndex(CoreSettings.DeviceFullScaleIndex);
		dto.setSampleRate(sampleRate);
		dto.setSamples(samples);
		dto.setUseHPF(useHPF);
		dto.setUseLPF(useLPF);
		
		return dto;
	}
}
