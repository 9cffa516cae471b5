/*
 * Edits or creates one measurement point's master record: its name, the five memo labels that
 * caption its notes, and its direction. onCreate loads the point by the "ID" extra, or builds a
 * new one attached to the "MachineID" extra. It then fills five spinners from the same memo label
 * list and selects each one's stored label. Spinner listeners write every choice straight into the
 * held point object. The name and direction are copied in only when buttonSave_click runs, just
 * before the point is saved and its ID returned to the caller. onPause exports the database
 * whenever the screen goes to the background.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Database.MasterMemoPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class ActivityEditPoint extends ActivityBase {

	// Global GUI variables
	private TextView labelID;
	private EditText textName;
	private Spinner spinnerNote1;
	private Spinner spinnerNote2;
	private Spinner spinnerNote3;
	private Spinner spinnerNote4;
	private Spinner spinnerNote5;
	private RadioGroup radioGroupDirection;
	/**
	 * Adapter N backs spinner N. The listeners read items back from these adapters by position, so
	 * each adapter must stay paired with its spinner.
	 */
	private ArrayAdapter<HMI.StringID> adapterNotes1;
	private ArrayAdapter<HMI.StringID> adapterNotes2;
	private ArrayAdapter<HMI.StringID> adapterNotes3;
	private ArrayAdapter<HMI.StringID> adapterNotes4;
	private ArrayAdapter<HMI.StringID> adapterNotes5;

	// Working variables
	private Long machineID = 0L;
	private Long pointID = 0L;
	private MasterPoint point;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpoint);
		setMenuState(R.string.EditPointLabelTitle);

		// Get passed parameters if any
		Bundle extras = getIntent().getExtras();
		if (extras != null)	{
			pointID = extras.getLong("ID");
			machineID = extras.getLong("MachineID");
		}

		// Get point data from the database or create a new entry if not existing
		if (pointID == 0) {
			point = new MasterPoint();
			point.MachineID = machineID;
		}
		else {
			final MasterPointHelper pointDB = new MasterPointHelper();
			point = pointDB.get(pointID);
		}
		
		// Set the global GUI variables
		labelID = (TextView) findViewById(R.id.EditPointLabelID);
		textName = (EditText) findViewById(R.id.EditPointTextName);

		// Set the screen values
		if (pointID != 0) {
			textName.setText(point.PointName);
			labelID.setText("ID: " + point.PointID);
		}
		else {
			labelID.setText("ID: New");
		}

		// Set the Spinners
		spinnerNote1 = (Spinner) findViewById(R.id.EditPointSpinnerNote1);
		spinnerNote2 = (Spinner) findViewById(R.id.EditPointSpinnerNote2);
		spinnerNote3 = (Spinner) findViewById(R.id.EditPointSpinnerNote3);
		spinnerNote4 = (Spinner) findViewById(R.id.EditPointSpinnerNote4);
		spinnerNote5 = (Spinner) findViewById(R.id.EditPointSpinnerNote5);

		// Set the adapters
		adapterNotes1 = new ArrayAdapter<HMI.StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote1.setAdapter(adapterNotes1);
		adapterNotes2 = new ArrayAdapter<HMI.StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote2.setAdapter(adapterNotes2);
		adapterNotes3 = new ArrayAdapter<HMI.StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote3.setAdapter(adapterNotes3);
		adapterNotes4 = new ArrayAdapter<HMI.StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote4.setAdapter(adapterNotes4);
		adapterNotes5 = new ArrayAdapter<HMI.StringID>(this, android.R.layout.simple_spinner_item);
		adapterNotes5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNote5.setAdapter(adapterNotes5);

		// Get the Memo labels from the database
		int index = 0;
    	final MasterMemoPointHelper memoPointDB = new MasterMemoPointHelper();
		HMI.StringID[] pointMemos = memoPointDB.getStringIDs(true);
		for (HMI.StringID memo : pointMemos) {
			adapterNotes1.add(memo);
			adapterNotes2.add(memo);
			adapterNotes3.add(memo);
			adapterNotes4.add(memo);
			adapterNotes5.add(memo);
			// Set selected Memo label for current point
			if (memo.ID == point.PointMemo1_Label) spinnerNote1.setSelection(index);
			if (memo.ID == point.PointMemo2_Label) spinnerNote2.setSelection(index);
			if (memo.ID == point.PointMemo3_Label) spinnerNote3.setSelection(index);
			if (memo.ID == point.PointMemo4_Label) spinnerNote4.setSelection(index);
			if (memo.ID == point.PointMemo5_Label) spinnerNote5.setSelection(index);
			index++;
		}
		// Set if spinners are enabled
		if (adapterNotes1.getCount() > 0) {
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

		// Set Direction radio buttons
		radioGroupDirection = (RadioGroup) findViewById(R.id.EditPointRadioGroupDirection);
		// Any direction other than "V" or "H" checks the A button, so the group always starts with
		// one button checked.
		radioGroupDirection.clearCheck();
		if (point.Direction.equals("V")) {
			radioGroupDirection.check(R.id.EditPointRadioDirectionV);
		}
		else if (point.Direction.equals("H")) {
			radioGroupDirection.check(R.id.EditPointRadioDirectionH);
		}
		else {
			radioGroupDirection.check(R.id.EditPointRadioDirectionA);
		}

		// Set the spinner events
		spinnerNote1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            	// Use position instead of id
               HMI.StringID stringID = adapterNotes1.getItem(position);
               // ArrayAdapter's own item id is the row position, not the memo's database ID, so
               // the ID is taken from the StringID found at that position.
               if (stringID != null) point.PointMemo1_Label = stringID.ID;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
                // With nothing selected the label is cleared to zero. The note screen's
                // getLabelName then gives an empty caption for it, unless some memo has ID zero.
                point.PointMemo1_Label = 0L;
            }
        });
		spinnerNote2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            	// Use position instead of id
               HMI.StringID stringID = adapterNotes2.getItem(position);
               if (stringID != null) point.PointMemo2_Label = stringID.ID;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
                point.PointMemo2_Label = 0L;
            }
        });
		spinnerNote3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            	// Use position instead of id
               HMI.StringID stringID = adapterNotes3.getItem(position);
               if (stringID != null) point.PointMemo3_Label = stringID.ID;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
                point.PointMemo3_Label = 0L;
            }
        });
		spinnerNote4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            	// Use position instead of id
               HMI.StringID stringID = adapterNotes4.getItem(position);
               if (stringID != null) point.PointMemo4_Label = stringID.ID;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
                point.PointMemo4_Label = 0L;
            }
        });
		spinnerNote5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            	// Use position instead of id
               HMI.StringID stringID = adapterNotes5.getItem(position);
               if (stringID != null) point.PointMemo5_Label = stringID.ID;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
                point.PointMemo5_Label = 0L;
            }
        });
	}

	// Handle move to background
	@Override
	protected void onPause() {
		super.onPause();
        Log.d("ActivityEditPoint", "Pause. Export Database");
        // Runs on every pause, including when this activity finishes after save or back.
        HMI.ExportDatabase();
	}
	
	// User has clicked the save button so save data into the point
    public void buttonSave_click(View v) {
    	// Set new point values
    	point.PointName = textName.getText().toString();
    	
    	// Set direction
        int radioButtonID = radioGroupDirection.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to "A",
        // the same as the A button. For example, checking H stores "H".
        if (radioButtonID == R.id.EditPointRadioDirectionV) point.Direction = "V";
        else if (radioButtonID == R.id.EditPointRadioDirectionH) point.Direction = "H";
        else point.Direction = "A";
    	
    	// Save data
		final MasterPointHelper pointDB = new MasterPointHelper();
		// Name, direction and the spinner-set label IDs are all stored by this one save.
		pointDB.save(point);
		
		// Save changes and quit
    	Intent data = new Intent();
    	Bundle bundle = new Bundle();
		// The returned ID is read from the point after the save, while New comes from the ID the
		// screen was opened with.
		bundle.putLong("ID", point.PointID);
		bundle.putBoolean("New", (pointID == 0));
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
    }

    // User has clicked back button so return back to point screen
	@Override
    public void buttonBack_click(View v) {
		// Returns RESULT_CANCELED with no data. Label changes the spinners already wrote into the
		// point object go unsaved, because only buttonSave_click saves.
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
