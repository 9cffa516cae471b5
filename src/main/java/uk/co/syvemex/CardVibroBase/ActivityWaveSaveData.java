/*
 * Shows a captured wave or FFT measurement, lets the user attach it to a measurement point and a
 * remark, and saves it. loadData reads the measurement from the intent extras into fields, and
 * getPointDetails fills the point, machine and plant labels from the database. Picking a point
 * goes through the hierarchy screen and comes back in onActivityResult. Save or Continue starts
 * SaveDataThread, which writes a measurement record and its data file, then writes a control
 * record built partly from the label texts. It then ends the activity with RESULT_OK and a
 * "Continue" flag. In read-only mode the buttons are hidden, the remark is shown as plain text,
 * and the thread saves nothing.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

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
import uk.co.syvemex.CardVibroBase.ListenerInterface.SaveDataListener;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;
import uk.co.syvemex.CardVibroBase.Utility.WaveData;

public class ActivityWaveSaveData extends ActivityBase {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SelectPoint = 1;
	private static final int ChangeFilename= 2;
	
	private Button buttonSave;
	private Button buttonContinue;
	private TextView labelRecordNo;
	private TextView labelMachineName;
	private TextView labelPointName;
	private TextView labelDirection;
	private TextView labelMeasureType;
	private TextView labelSensorType;
	private TextView labelDateTime;
	private TextView labelFileName;
	private TextView labelSaveMode;
	private EditText editTextRemark;
	private TextView labelRemark;

	/**
	 * 0 means no point is chosen: both save buttons stay disabled and the hierarchy labels show
	 * "?".
	 */
	private long PointID = 0;
	/**
	 * Set by getPointDetails and copied into the control record, which has no plant label to read
	 * from.
	 */
	private String plantName = "";
	private boolean isFFT;
	private String fileName;
	/**
	 * The file name exactly as received in the extras, kept before loadData replaces fileName, so
	 * the wave branch can rename that file when no wave buffer is held.
	 */
	private String tempFileName ="";
	private String mode;
	private String range;
	private float time;
	private float timeConst;
	private long taken;
	private String remark ="";
	private Long PickupTypeID =0L;
	private Long UnitSetting = 0L;
	private Float PickupSensitivity =0f;
	private long sampleRate;
	private long samples;
	private double[] fftData;
	private long frequency;
	private long line;
	private String average;
	private long averageTime;
	private long windowType;
	private boolean ReadOnly =false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wavesavedata);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		buttonSave = (Button) findViewById(R.id.WaveSaveDataButtonSave);
		buttonContinue = (Button) findViewById(R.id.WaveSaveDataButtonContinue);
		
		labelRecordNo = (TextView) findViewById(R.id.WaveSaveDataLabelRecordNo);
		labelMachineName = (TextView) findViewById(R.id.WaveSaveDataLabelMachineName);
		labelPointName = (TextView) findViewById(R.id.WaveSaveDataLabelPointName);
		labelDirection = (TextView) findViewById(R.id.WaveSaveDataLabelDirection);
		labelMeasureType = (TextView) findViewById(R.id.WaveSaveDataLabelMeasureType);
		labelSensorType = (TextView) findViewById(R.id.WaveSaveDataLabelSensorType);
		labelDateTime = (TextView) findViewById(R.id.WaveSaveDataLabelDateTime);
		labelFileName  = (TextView) findViewById(R.id.WaveSaveDataLabelFileName);
		labelSaveMode  = (TextView) findViewById(R.id.WaveSaveDataLabelMode);
		editTextRemark = (EditText) findViewById(R.id.WaveSaveDataTextNoteEditText);
		labelRemark = (TextView) findViewById(R.id.WaveSaveDataTextNoteTextView);

		// Must run before the ReadOnly test, because loadData is what sets ReadOnly, PointID,
		// remark and the measurement fields from the extras.
		loadData();
		if (ReadOnly ==true){
			setMenuState(R.string.SaveDataTitleDataInfo, MenuState.NoSelect, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden);
			buttonContinue.setText(getString(R.string.ButtonOk));
			buttonContinue.setEnabled(true);
			buttonContinue.setVisibility(View.INVISIBLE);
			buttonSave.setVisibility(View.INVISIBLE);
			editTextRemark.setVisibility(View.GONE);
			labelRemark.setVisibility(View.VISIBLE);
			labelRemark.setText(remark);
		}else{
			// In edit mode the point comes from CoreSettings.SelectedPointID, replacing the
			// "PointID" extra read by loadData; in read-only mode the extra's value is kept.
			PointID = CoreSettings.SelectedPointID;
			setMenuState(R.string.SaveDataTitle, MenuState.Active, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden);
			// Example: SelectedPointID 0 leaves Save and Continue disabled until a point is picked
			// on the hierarchy screen.
			buttonSave.setEnabled(PointID > 0);
			buttonContinue.setEnabled(PointID > 0);
			editTextRemark.setVisibility(View.VISIBLE);
			labelRemark.setVisibility(View.GONE);
		}
		labelRecordNo.setText(Long.valueOf(PointID).toString());
		
		// Runs after PointID is settled on either branch, so the labels match the point that will
		// be saved.
		getPointDetails();
		labelSensorType.setText(CoreSettings.DeviceName);
    	labelFileName.setText(fileName);
    	labelSaveMode.setText(isFFT ? this.getString(R.string.LabelFFT) : this.getString(R.string.LabelWave));
    	// Keeps the soft keyboard closed when the screen opens, even though the remark field is
    	// editable.
    	getWindow().setSoftInputMode(
    		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    savedInstanceState.putLong("PointID", this.PointID);
	    // Keys here must match the ones read in onRestoreInstanceState; the FFT-only values are
	    // stored only when isFFT is true, and "Samples" only when it is false.
	    savedInstanceState.putBoolean("IsFFT", this.isFFT);
	    savedInstanceState.putString("FileName", this.fileName);
	    savedInstanceState.putString("Mode", this.mode);
	    savedInstanceState.putString("Range", this.range);
	    savedInstanceState.putFloat("Time", this.time);
	    savedInstanceState.putFloat("TimeConst", this.timeConst);
	    savedInstanceState.putLong("Taken", this.taken);
	    savedInstanceState.putLong("UnitSetting", this.UnitSetting);
	    savedInstanceState.putLong("PickupTypeID", this.PickupTypeID);
	    savedInstanceState.putFloat("PickupSensitivity", this.PickupSensitivity);
	    savedInstanceState.putLong("SampleRate", this.sampleRate);
	    savedInstanceState.putString("Remark", remark);
	    if (isFFT){
	    	savedInstanceState.putDoubleArray("Data", this.fftData);
	    	savedInstanceState.putLong("Frequency", this.frequency);
	    	savedInstanceState.putLong("Line", this.line);
	    	savedInstanceState.putString("Average", this.average);
	    	savedInstanceState.putLong("AverageTime", this.averageTime);
	    	savedInstanceState.putLong("WindowType", this.windowType);
	    }
	    else
	    	savedInstanceState.putLong("Samples", this.samples);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Restore UI state from the savedInstanceState.
	    // This bundle has also been passed to onCreate.
	    this.PointID = savedInstanceState.getLong("PointID");
	    this.isFFT = savedInstanceState.getBoolean("IsFFT");
	    this.fileName = savedInstanceState.getString("FileName");
	    this.mode = savedInstanceState.getString("Mode");
	    this.range = savedInstanceState.getString("Range");
	    this.time = savedInstanceState.getFloat("Time");
	    this.timeConst = savedInstanceState.getFloat("TimeConst");
	    this.taken = savedInstanceState.getLong("Taken");
	    this.UnitSetting = savedInstanceState.getLong("UnitSetting");
	    this.PickupTypeID = savedInstanceState.getLong("PickupTypeID");
	    this.PickupSensitivity = savedInstanceState.getFloat("PickupSensitivity");
	    this.remark = savedInstanceState.getString("Remark");
	    // isFFT is restored first because it decides which of the mode-specific keys are read.
	    if (isFFT){
	    	this.fftData = savedInstanceState.getDoubleArray("Data");
	    	this.frequency = savedInstanceState.getLong("Frequency");
	    	this.line = savedInstanceState.getLong("Line");
	    	this.average = savedInstanceState.getString("Average");
	    	this.averageTime = savedInstanceState.getLong("AverageTime");
	    	this.windowType = savedInstanceState.getLong("WindowType");
	    	this.sampleRate = savedInstanceState.getLong("SampleRate");
	    }
	    else{
	    	this.sampleRate = savedInstanceState.getLong("SampleRate");
	    	this.samples = savedInstanceState.getLong("Samples");
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
            case SelectPoint:
    			// A cancelled result or a null intent leaves the current point and labels
    			// unchanged.
    			if(resultCode == Activity.RESULT_OK && data !=null){
    				Bundle bundle = data.getExtras();
    				if (bundle != null){
    					// A result bundle without "ID" yields 0, which disables both save buttons
    					// again below.
    					this.PointID = bundle.getLong("ID");
    				}
    				labelRecordNo.setText(Long.valueOf(PointID).toString());
    				getPointDetails();
    				buttonSave.setEnabled(PointID > 0);
    				buttonContinue.setEnabled(PointID > 0);
            	}
            	break;
            case ChangeFilename:
            	if(resultCode == Activity.RESULT_OK && data !=null){
    				Bundle bundle = data.getExtras();
    				if (bundle != null){
    					// Only the name shown and later reused changes here; saveData still
    					// rebuilds fileName from the record's ID, mode and date.
    					fileName =bundle.getString("FileName");
    					labelFileName.setText(fileName);
    				}
            	}
            	break;
		}
	}
	
	@Override
    protected void onPause() {
    	super.onPause();

    	Log.d("ActivityWaveSaveData", "Pause. Export Database");
		// Runs on every pause, including when the hierarchy screen is opened on top of this one.
		HMI.ExportDatabase();
    }
	
	/**
	 * Passes the current point so the hierarchy screen can start from it; its answer returns under
	 * SelectPoint.
	 */
	public void menuHierachy_click(View view) {
		Intent intent=new Intent(getApplicationContext(), ActivityHierarchy.class);
		Bundle bundle=new Bundle();

		bundle.putLong("ID", this.PointID);
		intent.putExtras(bundle);
		startActivityForResult(intent,SelectPoint);
	}
	
	public void progress_click(View view) {
		
	}
	// Button event
	public void buttonSave_click(View view) {
		buttonDataSave(false);
	}
	
	/**
	 * Saves exactly like Save; the only difference is the "Continue" flag of true in the result
	 * handed back to the caller.
	 */
	public void buttonContinue_click(View view) {
		buttonDataSave(true);
	}

	@Override
	public void buttonBack_click(View view) {
		// Leaves without saving; the caller gets RESULT_CANCELED and no extras.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * The remark is read here on the UI thread and passed to the thread, and the progress layout
	 * is shown before the save starts so the wave writer's progress updates are visible.
	 */
	private void buttonDataSave(boolean isContinue){
		String remark = "";
		
		if (editTextRemark.getText() != null){
			remark =editTextRemark.getText().toString();
		}
		((LinearLayout)findViewById(R.id.layoutProgress)).setVisibility(View.VISIBLE);
		SaveDataThread thread = new SaveDataThread(remark, isContinue);
		thread.start();	
	}
	
	/**
	 * Without extras it does nothing, so every field keeps its declared default and isFFT stays
	 * false.
	 */
	private void loadData(){
		Bundle bundle = getIntent().getExtras();

		if (bundle != null){
			this.PointID = bundle.getLong("PointID");
			this.isFFT = bundle.getBoolean("IsFFT");
			this.fileName = bundle.getString("FileName");
			this.mode = bundle.getString("Mode");
			// The combined codes "SE1" to "SE4" become the E form for the WMV application and the
			// S form otherwise, e.g. "SE2" gives "E2" or "S2"; any other mode is kept as received.
			if (this.mode.equals("SE1")){
				if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV){
					this.mode ="E1";
				}else{
					this.mode ="S1";
				}
			}else if (this.mode.equals("SE2")){
				if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV){
					this.mode ="E2";
				}else{
					this.mode ="S2";
				}
			}else if (this.mode.equals("SE3")){
				if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV){
					this.mode ="E3";
				}else{
					this.mode ="S3";
				}
			}else if (this.mode.equals("SE4")){
				if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV){
					this.mode ="E4";
				}else{
					this.mode ="S4";
				}
			}

			this.range  = bundle.getString("Range");
			this.time = (float)bundle.getDouble("Time");
			this.timeConst= (float)bundle.getDouble("TimeConst");
			this.taken = bundle.getLong("Taken");
			// Taken before fileName is replaced with a formatted name in the branches below.
			tempFileName = this.fileName;
			// UnitSetting arrives as a long, while the FFT fields below arrive as ints under their
			// own keys, including "Lines" and a second read of "SampleRate".
			this.UnitSetting = bundle.getLong("UnitSetting");
			this.PickupTypeID= bundle.getLong("PickupTypeID");
			this.PickupSensitivity = bundle.getFloat("PickupSensitivity");
			// For FFT data this value is read again as an int under the same key further down, and
			// that second read is the one kept.
			this.sampleRate = bundle.getLong("SampleRate");
			this.remark = bundle.getString("Remark");
			if (isFFT){
				fftData = bundle.getDoubleArray("Data");
				// Formatted with ID 0 for display only; saveData formats the name again with the
				// record's ID when saving.
				fileName = Utils.FormattedFileName("cfd",0L, mode, new Date(taken));
				
    			this.frequency = bundle.getInt("Frequency");
    			this.line =bundle.getInt("Lines");
    			this.average= bundle.getString("Average");
    			this.averageTime =bundle.getInt("AverageTime");
    			this.windowType =bundle.getLong("WindowType");
    			this.sampleRate =bundle.getInt("SampleRate");
			}else{
				this.samples = bundle.getLong("Samples");
				fileName = Utils.FormattedFileName("cfw",0L, mode, new Date(taken));
			} 
			this.ReadOnly =bundle.getBoolean("ReadOnly");
	    	// taken is used as milliseconds since the epoch, both here and for every record date
	    	// in saveData.
	    	labelDateTime.setText(new Date(taken).toLocaleString());
	    	labelMeasureType.setText(Utils.getEnveloopLabel(mode));
		}
	}
	
	/**
	 * Follows the chain point, then the point's MachineID to the machine, then the machine's
	 * PlantID to the plant, filling the labels and plantName.
	 */
	private void getPointDetails(){
		if (PointID != 0){
			//load hierachy info.
			MasterPointHelper pointHelper = new MasterPointHelper();
	        MasterPoint point = pointHelper.get(this.PointID);
	        
	        MasterMachineHelper machineHelper = new MasterMachineHelper();
	        MasterMachine machine = machineHelper.get(point.MachineID);
	        
	        MasterPlantHelper plantHelper = new MasterPlantHelper();
	        MasterPlant plant = plantHelper.get(machine.PlantID);
	        plantName = plant.PlantName;
	        

			labelMachineName.setText(machine.MachineName);
			labelPointName.setText(point.PointName);
			labelDirection.setText(point.Direction);
		}else{
			labelMachineName.setText("?");
			labelPointName.setText("?");
			labelDirection.setText("?");
		}
	}
	
	   /**
	    * Runs the save off the UI thread, then sets the result and finishes the activity from this
	    * thread whether or not anything was saved.
	    */
	   private class  SaveDataThread extends Thread {
		   private String remarks ="";
		   private boolean isContinue =false;
		   
		   public SaveDataThread(String remarks, boolean isContinue){
			   this.remarks = remarks;
			   this.isContinue = isContinue;
		   }
	       public void run() {
	    	   //save measured data
	    	   //save point in instance.
	    	   //save file & filename
	    	   
	    	   if (!ReadOnly){
	    		   String remark = "";
	    		   if (remarks != null) {
	    			   remark = remarks;
	    		   }
	    		   saveData(remark);
	    	   }
	    	   
	    	   Intent iOut = new Intent();
	    	   Bundle bOut = new Bundle();
	    	   // Lets the caller tell Save (false) from Continue (true).
	    	   bOut.putBoolean("Continue", isContinue);
	    	   iOut.putExtras(bOut);
	    	   setResult(Activity.RESULT_OK, iOut);
	    		finish();
	        }
	        
	        /**
	         * Saves one FFT or wave record, then a control record that points at it through DataID
	         * and MeasureKind "F" or "W"; the data file is written between the two saves.
	         */
	        private void saveData(String remark){
		    	MeasuredDataCtrl ctrlItem =  new MeasuredDataCtrl();
		    	if (isFFT){
		    		MeasuredDataFFT fftItem =  new MeasuredDataFFT();
		    		fftItem.PointID = PointID;
		    		fftItem.Frequency = frequency;
		    		fftItem.Line = line;
		    		fftItem.Average = average;
		    		fftItem.AverageTime = averageTime;
		    		fftItem.WindowType = windowType;
		    		fftItem.Mode = mode;
		    		fftItem.Range = range;
		    		fftItem.Sampling = sampleRate;
		    		fftItem.Time =time;
		    		fftItem.TimeConst = timeConst;
		    		fftItem.DateTime = new Date(taken);
		    		fileName = Utils.FormattedFileName("cfd",fftItem.FFTDataID, fftItem.Mode, fftItem.DateTime);
		    		// The stored path is a backslash followed by the formatted file name, with no
		    		// folder part.
		    		fftItem.Folder_File = "\\" +fileName;
		    		fftItem.PickupSensitivity =PickupSensitivity;
		    		fftItem.PickupTypeID = PickupTypeID;
		    		fftItem.Remark = remark;
		    		fftItem.Trigger ="N";
		    		fftItem.TriggerDelay = 0L;
		    		fftItem.UnitSetting = UnitSetting;
		    		
		    		MeasuredDataFFTHelper fftHelper = new MeasuredDataFFTHelper();
		    		fftHelper.save(fftItem);

		    		// DataID is read after fftHelper.save, so it holds whatever ID the item
		    		// carries once the helper has saved it.
		    		ctrlItem.DataID = fftItem.FFTDataID;
		    		ctrlItem.MeasureKind = "F";
		    		
		    		// save FFT data
		    		Utils.WriteToFile(true, fileName,fftData);
		    		Utils.refrashPCExplore(CoreSettings.FFTFolder + "/" + fileName, "application/x-cfw");
		    	}else{
		    		MeasuredDataWV wveItem =  new MeasuredDataWV();
		    		
		    		wveItem.PointID = PointID;
		    		wveItem.Mode = mode;
		    		wveItem.PickupSensitivity =PickupSensitivity;
		    		wveItem.PickupTypeID = PickupTypeID;
		    		wveItem.Range = range;
		    		wveItem.Remark = remark;
		    		wveItem.Sampling =sampleRate;
		    		wveItem.Time = time;
		    		wveItem.TimeConst = timeConst;
		    		wveItem.Trigger = "N";
		    		wveItem.TriggerDelay =0L;
		    		wveItem.UnitSetting = UnitSetting;
		    		wveItem.DateTime = new Date(taken);
		    		wveItem.MemSamplingNum = samples;
		    		fileName = Utils.FormattedFileName("cfw",wveItem.WVDataID, wveItem.Mode, wveItem.DateTime);
		    		wveItem.Folder_File = "\\" +fileName;
		    		
		    		// DataVersion is set only for the Air2 application; for other applications the
		    		// record keeps the value it was created with.
		    		if(MyApp.getApplicationName() == MyApp.ApplicationEnum.Air2){
		    			wveItem.DataVersion =MeasuredDataWVHelper.DataVersionNumber;
		    		}
		    		
		    		MeasuredDataWVHelper wvHelper = new MeasuredDataWVHelper();
		    		wvHelper.save(wveItem);

		    		ctrlItem.DataID = wveItem.WVDataID;
		    		ctrlItem.MeasureKind = "W";
		    		
		    		// save Wave Data
		    		 if(WaveData.getInstance().getWaveData().length >0 ){
		    			 
				    		// The callbacks arrive on this save thread, so each progress bar
				    		// change is posted to mHandler to run on the UI thread.
				    		SaveDataListener listener = new SaveDataListener(){

							@Override
							public void start(final int maxprogress) {
						    	mHandler.post(new Runnable(){
						    		public void run(){
									ProgressBar prog = (ProgressBar)findViewById(R.id.progressBar);
									prog.setMax(maxprogress);
					    		}});
								
							}

							@Override
							public void progress(final int progress) {
						    	mHandler.post(new Runnable(){
						    		public void run(){
									ProgressBar prog = (ProgressBar)findViewById(R.id.progressBar);
									prog.setProgress(progress);
					    		}});
							}

							@Override
							public void end() {
								
					    		// Passes the saved file's path in CoreSettings.WaveFolder and a
					    		// MIME type to Utils.refrashPCExplore once writing ends.
					    		Utils.refrashPCExplore(CoreSettings.WaveFolder + "/" + fileName, "application/x-cfw");
							}
				    			
				    		};
				    		// scale the in-memory wave to its stored units before writing, and back afterwards
				    		if(!mode.equals("V") && !mode.equals("D")){
				    			// Modes other than V and D are divided by the acceleration scale;
				    			// V and D are multiplied by 25.4 only under English units, and in
				    			// every other case the data is written unchanged.
				    			Utils.ScaleData(WaveData.getInstance().getWaveData(),  1 / Utils.DetermineAccelerationScale());
				    		}else if((mode.equals("V") || mode.equals("D")) && CoreSettings.Units == HMI.UnitType.English){
				    			Utils.ScaleData(WaveData.getInstance().getWaveData(),  25.4);
				    		}
		    		
				    		Utils.WriteToFile(false, fileName,WaveData.getInstance().getWaveData(), listener);
				    		
				    		// Applies the inverse of the factor used before writing, so the shared
				    		// buffer returns to its earlier values apart from floating-point
				    		// rounding; the two blocks must change together.
				    		if(!mode.equals("V") && !mode.equals("D")){
				    			Utils.ScaleData(WaveData.getInstance().getWaveData(),  Utils.DetermineAccelerationScale());
				    		}else if((mode.equals("V") || mode.equals("D")) && CoreSettings.Units == HMI.UnitType.English){
				    			Utils.ScaleData(WaveData.getInstance().getWaveData(),  1 / 25.4);
				    		}
		    		 }else{
		    			 // rename filename
		    			 Utils.RenameFile(false,tempFileName, fileName);
			    	 
		    		 }
		    	}
		    		
		    	// The control record takes its names from the on-screen labels, read from this
		    	// thread, so it records the point shown when Save was pressed; machine and point
		    	// numbers are left empty.
		    	ctrlItem.DateTime = new Date(taken);
		    	ctrlItem.Direction = labelDirection.getText().toString();
		    	ctrlItem.MachineName = labelMachineName.getText().toString();
		    	ctrlItem.MachineNo = "";
		    	ctrlItem.PointName = labelPointName.getText().toString();
		    	ctrlItem.PointNo = "";
		    	ctrlItem.PlantName = plantName;
		    	ctrlItem.Mode = mode;
		    	
		    	MeasuredDataCtrlHelper ctrlHelper = new MeasuredDataCtrlHelper();
		    	ctrlHelper.save(ctrlItem);
	        }
	    }
}
