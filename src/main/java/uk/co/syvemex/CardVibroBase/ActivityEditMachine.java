/*
 * Creates or edits one machine record and returns its ID to the activity that started this screen.
 * onCreate reads "ID" and "PlantID" from the intent, treats ID 0 as a new machine under that
 * plant, and otherwise loads the record through MasterMachineHelper. It then fills the name field
 * and five note spinners, which all list the same memo labels. The spinner listeners write the
 * chosen label IDs straight into machine, which holds the pending edits until buttonSave_click
 * copies the name and saves it. Every pause also calls HMI.ExportDatabase.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.HMI.StringID;

public class ActivityEditMachine extends ActivityBase {

	private Spinner spinnerNote1, spinnerNote2, spinnerNote3, spinnerNote4, spinnerNote5;
	private ArrayAdapter<StringID> adapterNotes1, adapterNotes2, adapterNotes3, adapterNotes4, adapterNotes5;
	/**
	 * Both IDs stay 0 when the intent has no extras, and Bundle.getLong also returns 0 for a
	 * missing key, so a missing "ID" opens a new machine.
	 */
	private Long plantID = 0L;
	private Long machineID = 0L;
    /**
     * Shared by onCreate, the five spinner listeners and buttonSave_click; the listeners change
     * its label fields directly.
     */
    private MasterMachine machine;	// Edited item
    private TextView labelID;
    private EditText textName;
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// Runs on every pause, including the pause as the screen closes after Save or Back, not
    	// only after a save.
    	Log.d("ActivityEditMachine", "Pause. Export Database");
    	HMI.ExportDatabase();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set main view
		setContentView(R.layout.activity_editmachine);
		setMenuState(R.string.EditMachineLabelTitle);
		
		// Get bundle
		Bundle extras = getIntent().getExtras();
		// Check
		if(extras != null) {
			// Get bundle
			machineID = extras.getLong("ID");
			plantID = extras.getLong("PlantID");
		}
		
        if(machineID == 0L) {	// New
        	// Create
        	machine = new MasterMachine();
        	// Init Values
        	machine.PlantID = plantID;
        } else {				// Edit
			// Get
			MasterMachineHelper dbHelper = new MasterMachineHelper();
	        // Every value shown on the screen, and the selected labels, come from this loaded
	        // object.
	        machine = dbHelper.get(machineID);
        }

		// Get Control
		labelID = (TextView) findViewById(R.id.EditMachineLabelID);
		textName = (EditText) findViewById(R.id.EditMachineTextName);
		
		// Set Value
		if(machine.MachineID != 0) {
			textName.setText(machine.MachineName);
			labelID.setText("ID: " + machine.MachineID);
		} else {
			labelID.setText("ID: New");
		}

		//Find Control
		spinnerNote1 = (Spinner)findViewById(R.id.EditMachineSpinnerNote1);
		spinnerNote2 = (Spinner)findViewById(R.id.EditMachineSpinnerNote2);
		spinnerNote3 = (Spinner)findViewById(R.id.EditMachineSpinnerNote3);
		spinnerNote4 = (Spinner)findViewById(R.id.EditMachineSpinnerNote4);
		spinnerNote5 = (Spinner)findViewById(R.id.EditMachineSpinnerNote5);

		//Setup Note Adapter
		adapterNotes1 = new ArrayAdapter<StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote1.setAdapter(adapterNotes1);
		//Setup Note Adapter
		adapterNotes2 = new ArrayAdapter<StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote2.setAdapter(adapterNotes2);
		//Setup Note Adapter
		adapterNotes3 = new ArrayAdapter<StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote3.setAdapter(adapterNotes3);
		//Setup Note Adapter
		adapterNotes4 = new ArrayAdapter<StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote4.setAdapter(adapterNotes4);
		//Setup Note Adapter
		adapterNotes5 = new ArrayAdapter<StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote5.setAdapter(adapterNotes5);

		//Notes
		MasterMemoMachineHelper memoHelper = new MasterMemoMachineHelper();
		// Because items are added in array order, index equals the adapter position, which lets
		// the loop select each stored label by position; a stored label with no matching item
		// leaves that spinner's selection as it was.
		StringID[] notes = memoHelper.getStringIDs(true);
		int index = 0;
		for(StringID item : notes) {
			//Add
			adapterNotes1.add(item);
			adapterNotes2.add(item);
			adapterNotes3.add(item);
			adapterNotes4.add(item);
			adapterNotes5.add(item);
			//Set Current
			if(item.ID == machine.MachineMemo1_Label) {
				spinnerNote1.setSelection(index);
			}
			if(item.ID == machine.MachineMemo2_Label) {
				spinnerNote2.setSelection(index);
			}
			if(item.ID == machine.MachineMemo3_Label) {
				spinnerNote3.setSelection(index);
			}
			if(item.ID == machine.MachineMemo4_Label) {
				spinnerNote4.setSelection(index);
			}
			if(item.ID == machine.MachineMemo5_Label) {
				spinnerNote5.setSelection(index);
			}
			
			//next
			index++;
		}
		//Enable Check
		if(adapterNotes1.getCount() > 0) {
			spinnerNote1.setEnabled(true);
			spinnerNote2.setEnabled(true);
			spinnerNote3.setEnabled(true);
			spinnerNote4.setEnabled(true);
			spinnerNote5.setEnabled(true);
		}
		else {
			spinnerNote1.setEnabled(false);
			spinnerNote2.setEnabled(false);
			spinnerNote3.setEnabled(false);
			spinnerNote4.setEnabled(false);
			spinnerNote5.setEnabled(false);
		}
		
		//Set up Note Selection Events
		spinnerNote1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				//Get Current
				StringID note = adapterNotes1.getItem(pos);
				//Check
				if(note != null)
					machine.MachineMemo1_Label = note.ID;
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	          	machine.MachineMemo1_Label = 0L;
	        }
	    });
		//Set up Note Selection Events
		spinnerNote2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				//Get Current
				StringID note = adapterNotes2.getItem(pos);
				//Check
				if(note != null)
					machine.MachineMemo2_Label = note.ID;
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	          	machine.MachineMemo2_Label = 0L;
	        }
	    });
		//Set up Note Selection Events
		spinnerNote3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				//Get Current
				StringID note = adapterNotes3.getItem(pos);
				//Check
				if(note != null)
					machine.MachineMemo3_Label = note.ID;
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	          	machine.MachineMemo3_Label = 0L;
	        }
	    });
		//Set up Note Selection Events
		spinnerNote4.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				//Get Current
				StringID note = adapterNotes4.getItem(pos);
				//Check
				if(note != null)
					machine.MachineMemo4_Label = note.ID;
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	          	machine.MachineMemo4_Label = 0L;
	        }
	    });
		//Set up Note Selection Events
		spinnerNote5.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				//Get Current
				StringID note = adapterNotes5.getItem(pos);
				//Check
				if(note != null)
					machine.MachineMemo5_Label = note.ID;
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	          	machine.MachineMemo5_Label = 0L;
	        }
	    });
		
	}
	//---------------------------------------------------------
	//	User Interface
	//---------------------------------------------------------
	public void buttonSave_click(View v)
	{
		//Copy Name
		machine.MachineName = textName.getText().toString();

		//Helper
		MasterMachineHelper dbHelper = new MasterMachineHelper();
		//Save
		dbHelper.save(machine);
		
		//Intent
		Intent outData = new Intent();
		//Setup
		Bundle bunOut = new Bundle();
		//Add Machine ID
		bunOut.putLong("ID", machine.MachineID);
		// "ID" is read from machine after dbHelper.save, so the caller gets whatever ID the record
		// holds after saving, while "New" is based on the ID the screen was opened with.
		bunOut.putBoolean("New", (machineID == 0L));
		outData.putExtras(bunOut);
		
		//Set Result for resume
		setResult(Activity.RESULT_OK, outData);
			
		//Finish
		finish();
	}
	/**
	 * Returns RESULT_CANCELED with no data and drops the edits held in machine, since nothing is
	 * saved on this path.
	 */
	@Override
	public void buttonBack_click(View v)
	{
		//Finish
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}
}
