/*
 * Shows one measurement note, at machine or point level, for reading, editing or creating, and
 * hands the outcome back to the screen that started it. onCreate reads the launch extras first,
 * because the note ID and level flag decide two things: whether a blank note is made or a stored
 * one is loaded, and which master record supplies the five field captions. The one note object
 * built there is the state that buttonAdd_click later fills from the text boxes and saves. onPause
 * exports the database each time the screen goes to the background, and both buttons end the
 * activity with a result.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachine;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPoint;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPointHelper;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class ActivityEditNote extends ActivityBase {

	// Global GUI variables
	private TextView labelNote1;
	private TextView labelNote2;
	private TextView labelNote3;
	private TextView labelNote4;
	private TextView labelNote5;
	private EditText textNote1;
	private EditText textNote2;
	private EditText textNote3;
	private EditText textNote4;
	private EditText textNote5;
	private EditText textNotes;
	private Button buttonAdd;
	private Button buttonCancel;
	
		// Working variables
		private MeasuredMemoMachine machineNote;
		private MeasuredMemoPoint pointNote;
		/**
		 * Zero means a new note. With no extras, all three IDs stay zero and IsMachineLevel stays
		 * false, so the screen takes the new point-level note path.
		 */
		private Long memoID = 0L;
		/**
		 * Only one of pointID and machineID is taken from the "ID" extra, depending on the level.
		 * The other stays zero.
		 */
		private Long pointID = 0L;
		private Long machineID = 0L;
		private boolean IsMachineLevel;
		/**
		 * When true, the text boxes are locked and the add button is hidden, leaving only the
		 * cancel button, relabelled OK.
		 */
		private boolean DisplayOnly;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editnote);

		// Get passed parameters if any
		Bundle extras = getIntent().getExtras();
		if (extras != null)	{
			// Bundle.getLong returns zero for a missing key, so an intent without "NoteID" still
			// takes the new-note path.
			memoID = extras.getLong("NoteID");
			IsMachineLevel = extras.getBoolean("IsMachineLevel");
			if (IsMachineLevel) machineID = extras.getLong("ID");
			else pointID = extras.getLong("ID");

			DisplayOnly = extras.getBoolean("DisplayOnly");
		}
		
		// Set the global GUI variables
		buttonAdd = (Button) findViewById(R.id.EditNoteButtonAdd);
		buttonCancel = (Button) findViewById(R.id.EditNoteButtonCancel);
		labelNote1 = (TextView) findViewById(R.id.EditNoteLabel1);
		labelNote2 = (TextView) findViewById(R.id.EditNoteLabel2);
		labelNote3 = (TextView) findViewById(R.id.EditNoteLabel3);
		labelNote4 = (TextView) findViewById(R.id.EditNoteLabel4);
		labelNote5 = (TextView) findViewById(R.id.EditNoteLabel5);
		textNote1 = (EditText) findViewById(R.id.EditNoteText1);
		textNote2 = (EditText) findViewById(R.id.EditNoteText2);
		textNote3 = (EditText) findViewById(R.id.EditNoteText3);
		textNote4 = (EditText) findViewById(R.id.EditNoteText4);
		textNote5 = (EditText) findViewById(R.id.EditNoteText5);
		textNotes = (EditText) findViewById(R.id.EditNoteText);
		
		// Get any existing notes for this ID
		String infoText = "New";
		if (memoID == 0) { // New note required
			if (IsMachineLevel) machineNote = new MeasuredMemoMachine();
			else pointNote = new MeasuredMemoPoint();
		}
		else if (IsMachineLevel) { // Get the note from the database
			MeasuredMemoMachineHelper machineNoteDB = new MeasuredMemoMachineHelper();
			machineNote = machineNoteDB.get(memoID);
			// Loaded notes fill all six boxes. Memo6 goes to the free-text box rather than to a
			// labelled field.
			infoText = machineNote.DateTime.toLocaleString();
			textNote1.setText(machineNote.Memo1);
			textNote2.setText(machineNote.Memo2);
			textNote3.setText(machineNote.Memo3);
			textNote4.setText(machineNote.Memo4);
			textNote5.setText(machineNote.Memo5);
			textNotes.setText(machineNote.Memo6);
		}
		else {
			MeasuredMemoPointHelper pointNoteDB = new MeasuredMemoPointHelper();
			pointNote = pointNoteDB.get(memoID);
			infoText = pointNote.DateTime.toLocaleString();
			textNote1.setText(pointNote.Memo1);
			textNote2.setText(pointNote.Memo2);
			textNote3.setText(pointNote.Memo3);
			textNote4.setText(pointNote.Memo4);
			textNote5.setText(pointNote.Memo5);
			textNotes.setText(pointNote.Memo6);
		}

		// Set the labels for the notes
		if (IsMachineLevel) {
			final MasterMachineHelper machineDB = new MasterMachineHelper();
			final MasterMachine machine = machineDB.get(machineID);
			final MasterMemoMachineHelper memoMachineDB = new MasterMemoMachineHelper();
    		HMI.StringID[] machineMemos = memoMachineDB.getStringIDs(true);
    		
    		labelNote1.setText(getLabelName(machineMemos, machine.MachineMemo1_Label));
    		labelNote2.setText(getLabelName(machineMemos, machine.MachineMemo2_Label));
    		labelNote3.setText(getLabelName(machineMemos, machine.MachineMemo3_Label));
    		labelNote4.setText(getLabelName(machineMemos, machine.MachineMemo4_Label));
    		labelNote5.setText(getLabelName(machineMemos, machine.MachineMemo5_Label));
		}
		else {
			final MasterPointHelper pointDB = new MasterPointHelper();
			final MasterPoint point = pointDB.get(pointID);
			final MasterMemoPointHelper memoPointDB = new MasterMemoPointHelper();
    		HMI.StringID[] pointMemos = memoPointDB.getStringIDs(true);
    		
    		labelNote1.setText(getLabelName(pointMemos, point.PointMemo1_Label));
    		labelNote2.setText(getLabelName(pointMemos, point.PointMemo2_Label));
    		labelNote3.setText(getLabelName(pointMemos, point.PointMemo3_Label));
    		labelNote4.setText(getLabelName(pointMemos, point.PointMemo4_Label));
    		labelNote5.setText(getLabelName(pointMemos, point.PointMemo5_Label));
		}
		
		// Add menu State
		String pageTitle = getString(R.string.EditNoteTitleLabel);
		
		if (DisplayOnly) {
			// lock all the entries
			textNote1.setKeyListener(null);
			textNote2.setKeyListener(null);
			textNote3.setKeyListener(null);
			textNote4.setKeyListener(null);
			textNote5.setKeyListener(null);
			textNotes.setKeyListener(null);
			
			buttonCancel.setText(getString(R.string.ButtonOk));
			buttonAdd.setVisibility(View.GONE);
		}
		else if (memoID == 0) buttonAdd.setText(getString(R.string.ButtonAdd));
		else buttonAdd.setText(getString(R.string.ButtonSave));
		pageTitle += " - " + infoText;
		setMenuState(pageTitle);
	}
	
	// Handle move to background
	@Override
	protected void onPause() {
		super.onPause();
        Log.d("ActivityEditNote", "Pause. Export Database");
        // Runs on every pause, including when this activity finishes after either button is
        // pressed.
        HMI.ExportDatabase();
	}
	
	// User has clicked the add/save button so save the data to the notes and return back to machine/point screen
    public void buttonAdd_click(View v) {
    	// Set return result
    	Intent data = new Intent();
    	// The result bundle carries the note ID and a New flag back to the calling screen.
    	Bundle bundle = new Bundle();

    	// Set new note values
    	if (IsMachineLevel) {
    		machineNote.Memo1 = textNote1.getText().toString();
    		machineNote.Memo2 = textNote2.getText().toString();
    		machineNote.Memo3 = textNote3.getText().toString();
    		machineNote.Memo4 = textNote4.getText().toString();
    		machineNote.Memo5 = textNote5.getText().toString();
    		machineNote.Memo6 = textNotes.getText().toString();
    		// Links the note to the machine this screen was opened for before it is saved.
    		machineNote.MachineID = machineID;
    		
    		// Save data
    		final MeasuredMemoMachineHelper machineNoteDB = new MeasuredMemoMachineHelper();
    		machineNoteDB.save(machineNote);
    		
			// Put ID and new type boolean into bundle
			bundle.putLong("ID", machineNote.MachineMemoID);
			bundle.putBoolean("New", (machineNote.MachineMemoID == 0));
			// Save changes and quit
			data.putExtras(bundle);
    		// setResult must come before finish so the caller receives RESULT_OK with this data.
    		setResult(RESULT_OK, data);
    		finish();
    	}
    	else {
    		pointNote.Memo1 = textNote1.getText().toString();
    		pointNote.Memo2 = textNote2.getText().toString();
    		pointNote.Memo3 = textNote3.getText().toString();
    		pointNote.Memo4 = textNote4.getText().toString();
    		pointNote.Memo5 = textNote5.getText().toString();
    		pointNote.Memo6 = textNotes.getText().toString();
    		// Links the note to the point this screen was opened for before it is saved.
    		pointNote.PointID = pointID;
    		
    		// Save data
    		final MeasuredMemoPointHelper pointNoteDB = new MeasuredMemoPointHelper();
    		pointNoteDB.save(pointNote);
    		
			// Put ID and new type boolean into bundle
			bundle.putLong("ID", pointNote.PointMemoID);
			bundle.putBoolean("New", (pointNote.PointMemoID == 0));
			// Save changes and quit
			data.putExtras(bundle);
    		setResult(RESULT_OK, data);
    		finish();
    	}
    }
    
    // User has clicked back button so return back to machine/point screen
	@Override
    public void buttonBack_click(View v) {
		// Cancelling returns RESULT_CANCELED with no data, so nothing typed here is saved.
		setResult(RESULT_CANCELED, null);
		finish();
	}
	
	// Return the name of the label given a supplied ID
	private String getLabelName(HMI.StringID[] labels, long ID) {
		// A linear scan returns the text of the first entry whose ID equals the given one. If no
		// entry matches, or the array is empty, the empty string is returned. For example, labels
		// {3:"Temp", 7:"Oil"} with ID 7 give "Oil", and ID 5 gives "".
		String name = "";
		for (int index = 0; index < labels.length; index++) {
			if (labels[index].ID == ID) {
				name = labels[index].Text;
				break;
			}
		}
		return name;
	}
}
