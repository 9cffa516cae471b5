/*
 * Shows one overall-value measurement and saves it against a measuring point. onCreate calls
 * loadData, which fills oaItem, Taken, PointID and ReadOnly from the intent extras and ticks the
 * A/V/D/E boxes. After that, PointID is replaced by CoreSettings.SelectedPointID unless the screen
 * is read-only. getPointDetails then looks up point, machine and plant to fill the labels and
 * plantName. The hierarchy menu opens a picker whose result replaces PointID. Saving writes the
 * MeasuredDataOA row first and then a MeasuredDataCtrl row that copies its OADataID and the
 * displayed names.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOA;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

public class ActivityOASaveData extends ActivityBase
{
	private Button buttonSave;
	private CheckBox checkBoxA;
	private CheckBox checkBoxV;
	private CheckBox checkBoxD;
	private CheckBox checkBoxE;
	private TextView labelRecordNo;
	private TextView labelMachineName;
	private TextView labelPointName;
	private TextView labelDirection;
	private TextView labelSensorType;
	private TextView labelDateTime;
	private EditText editTextRemark;
	private TextView labelRemark;
	/**
	 * 0 means no point is chosen: getPointDetails then shows "?" and the save button and remark
	 * box stay disabled.
	 */
	private long PointID = 0;
	private String plantName = "";
	/**
	 * Set only from the "ReadOnly" extra in loadData. When true, the save button is hidden, the
	 * remark is shown as a label, and the check boxes are disabled.
	 */
	private boolean ReadOnly = false;
	
	/**
	 * Measurement time in milliseconds since the epoch, as taken by new Date(long). Both the OA
	 * row and the control row get this same time.
	 */
	private Long Taken = 0L;
	/**
	 * Holds the values read from the extras and is the object that gets saved; after helper.save
	 * its OADataID is copied into the control row.
	 */
	private MeasuredDataOA oaItem=new MeasuredDataOA();
	
	// Request code for selecting a point
	private static final int SelectPoint = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_oasavedata);
	    
	    // ReadOnly is only loaded by loadData below, so the title is chosen from the extra itself.
	    setMenuState(getIntent().getBooleanExtra("ReadOnly", false) ? R.string.SaveDataTitleDataInfo : R.string.SaveDataTitle,
    			MenuState.Active, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden);


	    this.buttonSave = (Button) findViewById(R.id.OASaveDataButtonSave);
	    this.checkBoxA = (CheckBox) findViewById(R.id.OASaveDataCheckBoxA);
	    this.checkBoxV = (CheckBox) findViewById(R.id.OASaveDataCheckBoxV);
	    this.checkBoxD = (CheckBox) findViewById(R.id.OASaveDataCheckBoxD);
	    this.checkBoxE = (CheckBox) findViewById(R.id.OASaveDataCheckBoxE);
	    this.labelRecordNo = (TextView) findViewById(R.id.OASaveDataLabelRecordNo);
	    this.labelMachineName = (TextView) findViewById(R.id.OASaveDataLabelMachineName);
	    this.labelPointName  = (TextView) findViewById(R.id.OASaveDataLabelPointName);
	    this.labelDirection  = (TextView) findViewById(R.id.OASaveDataLabelDirection);
	    this.labelSensorType   = (TextView) findViewById(R.id.OASaveDataLabelSensorType);
	    this.labelDateTime = (TextView) findViewById(R.id.OASaveDataLabelDateTime);
	    this.editTextRemark = (EditText) findViewById(R.id.OASaveDataTextNoteEditText);
	    this.labelRemark = (TextView) findViewById(R.id.OASaveDataTextNoteTextView);
	    
	    // Must run after the views are found, since it sets labelDateTime and the check boxes. It
	    // must also run before the ReadOnly tests below, because it is the only place ReadOnly is
	    // set.
	    loadData();
	    
	    // When editing, the globally selected point wins over the "PointID" extra; in read-only
	    // mode the PointID from the extras is kept and shown.
	    if (!ReadOnly) this.PointID = CoreSettings.SelectedPointID;
	    this.labelRecordNo.setText(Long.valueOf(this.PointID).toString());
	    getPointDetails();
	    
		// Save and remark entry open only for a positive PointID, so a record is never saved with
		// point 0.
		if (!ReadOnly) this.buttonSave.setEnabled(this.PointID > 0 && !ReadOnly);
	    if (!ReadOnly) this.editTextRemark.setEnabled(this.PointID > 0 && !ReadOnly);
	    if (!ReadOnly) this.labelRemark.setVisibility(View.GONE);

	    // INVISIBLE hides the save button but keeps its space in the layout; the stored remark
	    // then replaces the edit box as plain text.
	    if (ReadOnly) this.buttonSave.setVisibility(View.INVISIBLE);
	    if (ReadOnly) this.labelRemark.setVisibility(View.VISIBLE);
	    if (ReadOnly) this.editTextRemark.setVisibility(View.GONE);
	    if (ReadOnly) this.labelRemark.setText(oaItem.Remark);
	    
	    checkBoxA.setEnabled(!ReadOnly);
	    checkBoxV.setEnabled(!ReadOnly);
	    checkBoxD.setEnabled(!ReadOnly);
	    checkBoxE.setEnabled(!ReadOnly);
	    
	    // The sensor type shown is always the current CoreSettings.DeviceName, not a value carried
	    // in the extras.
	    this.labelSensorType.setText(CoreSettings.DeviceName);
		
	    // Keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	// End of OnCreate

	@Override
	protected void onActivityResult(int requestCode
			, int resultCode
			, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{
			case SelectPoint:
			// A cancelled or empty result leaves the earlier PointID and labels as they were.
			if (resultCode == RESULT_OK && data != null) 
			{
				Bundle extras = data.getExtras();
				// A missing "ID" extra reads as 0, which turns the save button and the remark box
				// off below.
				if (extras != null) this.PointID = extras.getLong("ID");

				this.labelRecordNo.setText(Long.valueOf(this.PointID).toString());
				getPointDetails();
				// After a new point is picked, save and remark follow the same PointID > 0 rule as
				// in onCreate.
				this.buttonSave.setEnabled(this.PointID > 0);
				this.editTextRemark.setEnabled(this.PointID > 0);
			}
			break;

		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    savedInstanceState.putLong("PointID", this.PointID);
	    // Uses the same keys that loadData reads from the intent extras, so one set of names
	    // covers both paths.
	    savedInstanceState.putLong("Taken", this.Taken);
	    savedInstanceState.putLong("PickupTypeID", this.oaItem.PickupTypeID);
	    savedInstanceState.putFloat("PickupSensitivity", this.oaItem.PickupSensitivity);
	    savedInstanceState.putLong("UnitSetting", this.oaItem.UnitSetting);
	    savedInstanceState.putString("Range", this.oaItem.Range);
	    savedInstanceState.putFloat("TimeConst", this.oaItem.TimeConst);
	    savedInstanceState.putString("Average", this.oaItem.Average);
	    savedInstanceState.putLong("AverageTimes", this.oaItem.AverageTimes);
	    savedInstanceState.putLong("SingleMeas", this.oaItem.SingleMeas);
	    savedInstanceState.putLong("SingleMode", this.oaItem.SingleMode);
 
	    savedInstanceState.putFloat("ARMS", this.oaItem.A_Rms);
	    savedInstanceState.putFloat("APeak", this.oaItem.A_Peak);
	    savedInstanceState.putFloat("ACF", this.oaItem.A_Cf);
	    savedInstanceState.putFloat("VRMS", this.oaItem.V_Rms);
	    savedInstanceState.putFloat("VPeak", this.oaItem.V_Peak);
	    savedInstanceState.putFloat("VCF", this.oaItem.V_Cf);
	    savedInstanceState.putFloat("DRMS", this.oaItem.D_Rms);
	    savedInstanceState.putFloat("DPeak", this.oaItem.D_Peak);
	    savedInstanceState.putFloat("DCF", this.oaItem.D_Cf);
	    savedInstanceState.putFloat("E1RMS", this.oaItem.E1_Rms );
	    savedInstanceState.putFloat("E1Peak", this.oaItem.E1_Peak );
	    savedInstanceState.putFloat("E1CF", this.oaItem.E1_Cf);
	    savedInstanceState.putFloat("E2RMS", this.oaItem.E2_Rms);
	    savedInstanceState.putFloat("E2Peak", this.oaItem.E2_Peak);
	    savedInstanceState.putFloat("E2CF", this.oaItem.E2_Cf);
	    savedInstanceState.putFloat("E3RMS", this.oaItem.E3_Rms);
	    savedInstanceState.putFloat("E3Peak", this.oaItem.E3_Peak);
	    savedInstanceState.putFloat("E3CF", this.oaItem.E3_Cf);
	    savedInstanceState.putFloat("E4RMS", this.oaItem.E4_Rms);
	    savedInstanceState.putFloat("E4Peak", this.oaItem.E4_Peak);
	    savedInstanceState.putFloat("E4CF", this.oaItem.E4_Cf);
	    savedInstanceState.putString("Remark", this.oaItem.Remark);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  // Restore UI state from the savedInstanceState.
	  // This bundle has also been passed to onCreate.
	  this.PointID = savedInstanceState.getLong("PointID");
	  this.Taken = savedInstanceState.getLong("Taken");
	  this.oaItem.PickupTypeID = savedInstanceState.getLong("PickupTypeID");
	  this.oaItem.PickupSensitivity = savedInstanceState.getFloat("PickupSensitivity");
	  this.oaItem.UnitSetting = savedInstanceState.getLong("UnitSetting");
	  this.oaItem.Range = savedInstanceState.getString("Range");
	  this.oaItem.TimeConst = savedInstanceState.getFloat("TimeConst");
	  this.oaItem.Average = savedInstanceState.getString("Average");
	  this.oaItem.AverageTimes = savedInstanceState.getLong("AverageTimes");
	  this.oaItem.SingleMeas = savedInstanceState.getLong("SingleMeas");
	  this.oaItem.SingleMode = savedInstanceState.getLong("SingleMode");

	  this.oaItem.A_Rms = savedInstanceState.getFloat("ARMS");
	  this.oaItem.A_Peak = savedInstanceState.getFloat("APeak");
	  this.oaItem.A_Cf = savedInstanceState.getFloat("ACF");
	  this.oaItem.V_Rms = savedInstanceState.getFloat("VRMS");
	  this.oaItem.V_Peak = savedInstanceState.getFloat("VPeak");
	  this.oaItem.V_Cf = savedInstanceState.getFloat("VCF");
	  this.oaItem.D_Rms = savedInstanceState.getFloat("DRMS");
	  this.oaItem.D_Peak = savedInstanceState.getFloat("DPeak");
	  this.oaItem.D_Cf = savedInstanceState.getFloat("DCF");
	  this.oaItem.E1_Rms = savedInstanceState.getFloat("E1RMS");
	  this.oaItem.E1_Peak = savedInstanceState.getFloat("E1Peak");
	  this.oaItem.E1_Cf = savedInstanceState.getFloat("E1CF");
	  this.oaItem.E2_Rms = savedInstanceState.getFloat("E2RMS");
	  this.oaItem.E2_Peak = savedInstanceState.getFloat("E2Peak");
	  this.oaItem.E2_Cf = savedInstanceState.getFloat("E2CF");
	  this.oaItem.E3_Rms = savedInstanceState.getFloat("E3RMS");
	  this.oaItem.E3_Peak = savedInstanceState.getFloat("E3Peak");
	  this.oaItem.E3_Cf = savedInstanceState.getFloat("E3CF");
	  this.oaItem.E4_Rms = savedInstanceState.getFloat("E4RMS");
	  this.oaItem.E4_Peak = savedInstanceState.getFloat("E4Peak");
	  this.oaItem.E4_Cf = savedInstanceState.getFloat("E4CF");
	  this.oaItem.Remark = savedInstanceState.getString("Remark");
	}	
	

	
	
	public void buttonSave_click(View view)	
	{
		String remark = "";
		// An empty string is stored when the box yields no text.
		if ((editTextRemark.getText() != null) && (editTextRemark.getText().toString() != null)) remark = editTextRemark.getText().toString();
		
		// In read-only mode nothing is written, but RESULT_OK is still returned to the caller.
		if (!ReadOnly) saveDatatoDB(remark);
		
		setResult(RESULT_OK);
				
        finish(); // exit
	}


	public void menuHierachy_click(View view) 
	{
		Intent intent = new Intent(getApplicationContext(), ActivityHierarchy.class);

		Bundle extras = new Bundle();

		// The picker gets the current point under "ID", and its reply is read back from the same
		// key in onActivityResult.
		extras.putLong("ID",this.PointID);
		
		intent.putExtras(extras);
		startActivityForResult(intent,SelectPoint);
		
	}
	
	@Override
	public void buttonBack_click(View view) 
	{
		// Leaving by back returns RESULT_CANCELED and writes nothing.
		setResult(RESULT_CANCELED);
		finish();
		
	}
	

	private void getPointDetails()
	{
		
		// The lookups chain: the point gives MachineID, and the machine gives PlantID. plantName
		// is kept in a field because saveDatatoDB needs it and no label shows it. With PointID 0,
		// only the three labels become "?" and plantName keeps its earlier value.
		if (this.PointID!= 0)
		{
			MasterPointHelper pointHelper = new MasterPointHelper();
			MasterPoint point = pointHelper.get(this.PointID);
	    	
			MasterMachineHelper machineHelper = new MasterMachineHelper();
	    	MasterMachine machine = machineHelper.get(point.MachineID);
	    		    		    	
	    	MasterPlantHelper plantHelper = new MasterPlantHelper();
	    	MasterPlant plant = plantHelper.get(machine.PlantID);
	    	this.plantName = plant.PlantName;
	    	
	    	
	    	this.labelMachineName.setText(machine.MachineName);
	    	this.labelPointName.setText(point.PointName);
	    	this.labelDirection.setText(point.Direction);
			
		}
		else
		{
	    	this.labelMachineName.setText("?");
	    	this.labelPointName.setText("?");
	    	this.labelDirection.setText("?");
		}
	}


	private void saveDatatoDB(String remark)
	{
    	// save the data to the database.		
		this.oaItem.PointID = this.PointID;
		// The saved time is Taken, the measurement time from the extras, not the moment of saving.
		this.oaItem.DateTime = new Date(this.Taken);
		this.oaItem.Remark = remark;
		
		MeasuredDataOAHelper helper = new MeasuredDataOAHelper();
        // The OA row must be saved before the control row is built, because ctrl.DataID is read
        // from oaItem.OADataID right after this call.
        helper.save(this.oaItem);
        
        MeasuredDataCtrl ctrl = new MeasuredDataCtrl();
        
        ctrl.DataID = this.oaItem.OADataID;
        // Every control row written here gets MeasureKind "O"; the machine and point numbers are
        // left empty.
        ctrl.MeasureKind = "O";
        ctrl.DateTime = new Date(this.Taken);
        // Names are copied from the labels filled by getPointDetails, so they match what the user
        // saw on screen.
        ctrl.Direction = this.labelDirection.getText().toString();
        ctrl.MachineName = this.labelMachineName.getText().toString();
        ctrl.MachineNo = "";
        ctrl.PointName = this.labelPointName.getText().toString();
        ctrl.PointNo = "";
        ctrl.PlantName = this.plantName;
        
        MeasuredDataCtrlHelper ctrlhelper = new MeasuredDataCtrlHelper();
        ctrlhelper.save(ctrl);

	}
	private void loadData()
	{
		// Read data. 		
        Bundle extras = getIntent().getExtras();				        
		// Without extras, all fields keep their defaults: PointID 0, Taken 0, ReadOnly false, and
		// the boxes unchanged.
		if (extras != null) 
		{
			this.PointID = extras.getLong("PointID");
			this.Taken = extras.getLong("Taken");
			this.oaItem.PickupTypeID=extras.getLong("PickupTypeID");
			this.oaItem.PickupSensitivity =extras.getFloat("PickupSensitivity");
			this.oaItem.UnitSetting =extras.getLong("UnitSetting");
			this.oaItem.Range =extras.getString("Range");
			this.oaItem.TimeConst =extras.getFloat("TimeConst");
			this.oaItem.Average =extras.getString("Average");
			this.oaItem.AverageTimes =extras.getLong("AverageTimes");
			this.oaItem.SingleMeas =extras.getLong("SingleMeas");
			this.oaItem.SingleMode =extras.getLong("SingleMode");
	 
			
			this.oaItem.A_Rms =extras.getFloat("ARMS");
			this.oaItem.A_Peak =extras.getFloat("APeak");
			this.oaItem.A_Cf =extras.getFloat("ACF");
			this.oaItem.V_Rms =extras.getFloat("VRMS");
			this.oaItem.V_Peak =extras.getFloat("VPeak");
			this.oaItem.V_Cf =extras.getFloat("VCF");
			this.oaItem.D_Rms =extras.getFloat("DRMS");
			this.oaItem.D_Peak =extras.getFloat("DPeak");
			this.oaItem.D_Cf =extras.getFloat("DCF");
			this.oaItem.E1_Rms =extras.getFloat("E1RMS");
			this.oaItem.E1_Peak =extras.getFloat("E1Peak");
			this.oaItem.E1_Cf =extras.getFloat("E1CF");
			this.oaItem.E2_Rms =extras.getFloat("E2RMS");
			this.oaItem.E2_Peak =extras.getFloat("E2Peak");
			this.oaItem.E2_Cf =extras.getFloat("E2CF");
			this.oaItem.E3_Rms =extras.getFloat("E3RMS");
			this.oaItem.E3_Peak =extras.getFloat("E3Peak");
			this.oaItem.E3_Cf =extras.getFloat("E3CF");
			this.oaItem.E4_Rms =extras.getFloat("E4RMS");
			this.oaItem.E4_Peak =extras.getFloat("E4Peak");
			this.oaItem.E4_Cf =extras.getFloat("E4CF");
			
			this.ReadOnly = extras.getBoolean("ReadOnly");
			this.oaItem.Remark = extras.getString("Remark");

			// Shown in the device locale. A missing "Taken" extra reads as 0 and so displays the
			// epoch time.
			this.labelDateTime.setText(new Date(Taken).toLocaleString());
			
			// SingleMeas 0 ticks all four boxes and leaves the E box labelled "E?". Otherwise
			// SingleMode picks one box: 0 is A, 1 is V, 2 is D, and above 2 is E numbered
			// SingleMode - 2 (SingleMode 4 shows "E2"). A negative SingleMode ticks none.
			if (this.oaItem.SingleMeas == 0)
			{
				this.checkBoxA.setChecked(true);
				this.checkBoxV.setChecked(true);
				this.checkBoxD.setChecked(true);
				this.checkBoxE.setChecked(true);
				this.checkBoxE.setText("E?");
			}
			else
			{
				this.checkBoxA.setChecked(this.oaItem.SingleMode == 0);
				this.checkBoxV.setChecked(this.oaItem.SingleMode == 1);
				this.checkBoxD.setChecked(this.oaItem.SingleMode == 2);
				this.checkBoxE.setText("E?");
				if (this.oaItem.SingleMode > 2)
				{
					this.checkBoxE.setChecked(true);
					this.checkBoxE.setText("E" + (this.oaItem.SingleMode - 2));
				}
				
			}
		}
	}
}
