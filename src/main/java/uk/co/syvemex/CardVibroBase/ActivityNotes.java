package uk.co.syvemex.CardVibroBase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import uk.co.syvemex.CardVibroBase.ListenerInterface.SpinnerHierarchyListener;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.HMI.MemoDetail;
import uk.co.syvemex.CardVibroBase.Utility.HMI.StringID;
import uk.co.syvemex.CardVibroBase.Utility.SpinnerHierarchy;

public class ActivityNotes extends ActivityBase implements SpinnerHierarchyListener 
{
	private final static int EditNote 					= 4;
	private final static int AddNote 					= 5;
	
	private SpinnerHierarchy spinnerHierarchy;
	private ArrayList<MemoDetail> notes = new ArrayList<MemoDetail>();
	private ListViewNoteAdapter noteAdap;
	private boolean MachineLevel = true;
	
	private Button buttonEditNote;
	private Button buttonAddNote;
	private Button buttonDisplayNote;
	private Button buttonDeleteNote;

	private RadioGroup radioGroupLevel;
	private RadioButton radioMachineLevel;
	private RadioButton radioPointLevel;
	private ListView listNotes;
	private int noteIndex = -1;
	private TextView labelPointTitle;
	private boolean InitialStage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        
		// Call to ActivityBase
		setMenuState(R.string.LayoutTitleNotes);  
		
		// get our controls
		this.buttonEditNote = (Button)findViewById(R.id.NotesButtonEditNote);
		this.buttonAddNote = (Button)findViewById(R.id.NotesButtonAddNote);
		this.buttonDisplayNote = (Button)findViewById(R.id.NotesButtonDisplayNote);
		this.buttonDeleteNote = (Button)findViewById(R.id.NotesButtonDeleteNote);
 
		this.radioGroupLevel = (RadioGroup)findViewById(R.id.NotesRadioGroupLevel);
		this.radioMachineLevel = (RadioButton)findViewById(R.id.NotesRadioButtonMachineLevel);
		this.radioPointLevel = (RadioButton)findViewById(R.id.NotesRadioButtonPointLevel);
		
		this.labelPointTitle = (TextView)findViewById(R.id.NotesLabelPoint);
		
		this.listNotes = (ListView)findViewById(R.id.NotesListViewNotes);
		this.listNotes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	
		// create spinner hierarchy and listen for changes
		this.spinnerHierarchy = new SpinnerHierarchy((Spinner)findViewById(R.id.NotesSpinnerPlants),
													 (Spinner)findViewById(R.id.NotesSpinnerMachines),
													 (Spinner)findViewById(R.id.NotesSpinnerPoints),
													 this);
		// set plant, root of spinner
		this.spinnerHierarchy.setPlants();
		this.noteIndex = -1;
		this.InitialStage = true;
		
		// setup our machine level radioButton checked event
		this.radioMachineLevel.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// if we are checked
				if(isChecked)
				{
					MachineLevel = true;
					labelPointTitle.setVisibility(View.GONE);
					spinnerHierarchy.setPointsVisible(View.GONE);
					// While the activity is still being built the hierarchy has just been filled
					// by setPlants, so reloading machines here would be redundant.
					if (!InitialStage)
					{
						spinnerHierarchy.setMachines();
					}
				}
			}
		});

		// setup our point level radioButton checked event
		this.radioPointLevel.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// if we are checked
				if(isChecked)
				{
					MachineLevel = false;
					labelPointTitle.setVisibility(View.VISIBLE);
					spinnerHierarchy.setPointsVisible(View.VISIBLE);
					// Same guard as the machine level listener; after start-up, switching level
					// reloads the points so onItemSelected(3) repopulates the notes.
					if (!InitialStage)
					{
						spinnerHierarchy.setPoints();
					}
				}
			}
		});			
		
		// set default checked, NB: this triggers the checked listener
		this.radioGroupLevel.clearCheck();
		// clearCheck first so that check() always fires a change, even if the layout already marks
		// machine level as checked; this is what hides the point spinner and label on start.
		this.radioGroupLevel.check(R.id.NotesRadioButtonMachineLevel); 
		// Cleared only after the check() call above, so both level listeners see InitialStage true
		// during onCreate and skip reloading the spinners before setPlants has settled.
		this.InitialStage = false;
		
		// our click event
		this.listNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				buttonDisplayNote.setEnabled(true);
				buttonEditNote.setEnabled(true);
				buttonDeleteNote.setEnabled(true);			
				// The adapter is fetched again on each event because setNotes and clearNotes
				// replace it whenever the selection in the hierarchy changes.
				ListViewNoteAdapter adap = (ListViewNoteAdapter)listNotes.getAdapter();
				adap.clearChecked();
				// Touch selection is tracked by the adapter's own index, which getView uses for
				// highlighting. The button handlers read this index, not the noteIndex field.
				adap.setSelected(position);
			}
			
		});
		 
		// our selection event
		this.listNotes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// set the index of the selected item
				noteIndex = position;
				
				// enable the note buttons
				buttonDisplayNote.setEnabled(true);
				buttonEditNote.setEnabled(true);
				buttonDeleteNote.setEnabled(true);
				
				ListViewNoteAdapter adap = (ListViewNoteAdapter)listNotes.getAdapter();
				adap.clearChecked();
				// noteIndex is used here without a range check; it comes straight from the
				// ListView position, so it is within the current adapter's list.
				adap.list.get(noteIndex).setSelected(true);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				noteIndex = -1;
				buttonDisplayNote.setEnabled(false);
				buttonEditNote.setEnabled(false);
				buttonDeleteNote.setEnabled(false);
			}			
		});
    }

    // method overriden for saving instance data
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
		// call to base first
		super.onSaveInstanceState(savedInstanceState);

		// tell the spinner hierarchy to save its instance state
		this.spinnerHierarchy.saveInstanceState(savedInstanceState);

		// save index of this child list view
		savedInstanceState.putInt("noteIndex", this.noteIndex);
		// Only the index and the level flag are saved. The radio buttons themselves are restored
		// by the framework, and their listeners then set MachineLevel again.
		savedInstanceState.putBoolean("MachineLevel", this.MachineLevel);
	}

	// handle restore of instance
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// call to base first
		super.onRestoreInstanceState(savedInstanceState);

		// tell the spinner hierarchy to restore its instance state
		this.spinnerHierarchy.restoreInstanceState(savedInstanceState);

		// restore index of this child list view
		this.noteIndex = savedInstanceState.getInt("noteIndex");
		this.MachineLevel = savedInstanceState.getBoolean("MachineLevel");
	}

    
    @Override
	protected void onPause() 
    {
    	super.onPause();
    	Log.d("ActivityNotes", "Pause. Export Database");
		// The database is exported every time the activity leaves the foreground, including when a
		// child note editor is opened.
		HMI.ExportDatabase();
	}

    @Override // this method is called from child activity
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch (requestCode) 
    	{     		
	    	case EditNote:
	    		// check result code
	    		if (resultCode == Activity.RESULT_OK)
	    		{	
	    			// extract our results
	    		    Bundle extras = data.getExtras();
	    		    // Stays 0 when the child returns no extras; in that case the list is not
	    		    // refreshed on this path.
	    		    Long noteId = 0l;
	    		    
	    		    // if we have result
	    		    if(extras != null)
	    		    {
	    		    	// extract the note ID
	    		    	noteId = extras.getLong("ID");

	    		    	// get the index so we can set it
	    		    	noteIndex = noteAdap.getIndexByItemId(noteId);
	    		    	
	    		    	// refresh entire list
	    		    	this.spinnerHierarchy.setPlants();
	    		    }	
	    		}
	    		else
	    		{
	    			// refresh entire list
	    			this.spinnerHierarchy.setPlants();
	    		}
	    		break;
	    		
	    	case AddNote:
	    		// check result code
	    		if (resultCode == Activity.RESULT_OK)
	    		{	
	    			// extract our results
	    		    Bundle extras = data.getExtras();
	    		    Long noteId = 0l;
	    		    
	    		    // if we have result
	    		    if(extras != null)
	    		    {
	    		    	// extract the note ID
	    		    	noteId = extras.getLong("ID");

	    		    	// refresh entire list
	    		    	this.spinnerHierarchy.setPlants();

	    		    	// get the index in the refreshed list, which holds the new note, and set it
	    		    	noteIndex = noteAdap.getIndexByItemId(noteId);
	    		    	setNotes();
	    		    }	
	    		}
	    		else
	    		{
	    			// refresh entire list
	    			this.spinnerHierarchy.setPlants();
	    		}
	    		break;
    	}		
    }    
    
	public void buttonDisplayNote_click(View view) 
	{					        
		// get the current machine/point 
		StringID machine = this.spinnerHierarchy.getMachineID();
		StringID point = this.spinnerHierarchy.getPointID();
		// The level is read from the radio button rather than the field, so it reflects what the
		// user currently sees.
		boolean MachineLevel = this.radioMachineLevel.isChecked();
				
		// get reference to our list view
		ListViewNoteAdapter adap = (ListViewNoteAdapter)this.listNotes.getAdapter();
		
		// get note index
		int noteIndex = adap.getSelected();
		
		// check for note index
		if ((noteIndex > -1) &&
			((MachineLevel && machine != null) || (!MachineLevel && point != null)))
		{
			// extract note
			MemoDetail note = adap.list.get(noteIndex);
			
			// get reference to activity
			Intent i = new Intent(this.getApplicationContext(), ActivityEditNote.class);

			// create packaged extra object
			Bundle extras = new Bundle();

			// pass the selected note ID
			extras.putLong("NoteID", note.ID);
				
			// if machine selected
			if (MachineLevel)
			{
				// send machine ID to child
	        	extras.putLong("ID", machine.ID);	
	        	extras.putBoolean("IsMachineLevel", true);
			}
			else
			{
				// send point ID to child
	        	extras.putLong("ID", point.ID);
	        	extras.putBoolean("IsMachineLevel", false);
			}
			
			// display only
			extras.putBoolean("DisplayOnly", true);
			        
			// assign to our intent
			i.putExtras(extras);
		 	        	
			// Start Activity
			this.startActivityForResult(i, EditNote);	
		}
	}

	public void buttonAddNote_click(View view) 
	{
		// get the current machine/point 
		StringID machine = this.spinnerHierarchy.getMachineID();
		StringID point = this.spinnerHierarchy.getPointID();
		boolean MachineLevel = this.radioMachineLevel.isChecked();
				
		// check we have a machine or point
		if ((MachineLevel && machine != null) || (!MachineLevel && point != null))
		{
			// get reference to activity
			Intent i = new Intent(this.getApplicationContext(), ActivityEditNote.class);

			// create packaged extra object
			Bundle extras = new Bundle();

			// setting to 0 will add new note
			extras.putLong("NoteID", 0);
				
			// if machine selected
			if (MachineLevel)
			{
				// send machine ID to child
	        	extras.putLong("ID", machine.ID);	
	        	extras.putBoolean("IsMachineLevel", true);
			}
			else
			{
				// send point ID to child
	        	extras.putLong("ID", point.ID);
	        	extras.putBoolean("IsMachineLevel", false);
			}
			
			// editable
			extras.putBoolean("DisplayOnly", false);
			        
			// assign to our intent
			i.putExtras(extras);
		 	        	
			// Start Activity
			this.startActivityForResult(i, AddNote);	
		}
	}

	public void buttonEditNote_click(View view) 
	{				        
		// get the current machine/point 
		StringID machine = this.spinnerHierarchy.getMachineID();
		StringID point = this.spinnerHierarchy.getPointID();
		
		// get reference to our list view
		ListViewNoteAdapter adap = (ListViewNoteAdapter)this.listNotes.getAdapter();
		
		// get note index
		int noteIndex = adap.getSelected();
		boolean MachineLevel = this.radioMachineLevel.isChecked();
		
		// check for note index
		if ((noteIndex > -1) &&
			((MachineLevel && machine != null) || (!MachineLevel && point != null)))
		{
			// extract note
			MemoDetail note = adap.list.get(noteIndex);
			
			// get reference to activity
			Intent i = new Intent(this.getApplicationContext(), ActivityEditNote.class);

			// create packaged extra object
			Bundle extras = new Bundle();

			// pass the selected note ID
			extras.putLong("NoteID", note.ID);
				
			// if machine selected
			if (MachineLevel)
			{
				// send machine ID to child
	        	extras.putLong("ID", machine.ID);	
	        	extras.putBoolean("IsMachineLevel", true);
			}
			else
			{
				// send point ID to child
	        	extras.putLong("ID", point.ID);
	        	extras.putBoolean("IsMachineLevel", false);
			}
			
			// editable
			extras.putBoolean("DisplayOnly", false);
			        
			// assign to our intent
			i.putExtras(extras);
		 	        	
			// Start Activity
			this.startActivityForResult(i, EditNote);	
		}
	}

	public void buttonDeleteNote_click(View view) 
	{	
		// get reference to our list view
		ListViewNoteAdapter adap = (ListViewNoteAdapter)this.listNotes.getAdapter();
		
		// get note index
		int noteIndex = adap.getSelected();

		// check for note index
		if (noteIndex > -1)
		{
			// extract note
			MemoDetail note = adap.list.get(noteIndex);
			
			// alert dialog to warn
			AlertDialog.Builder alertbox = new AlertDialog.Builder(view.getContext());
			// The dialog shows only the first memo line of the note to identify it.
			alertbox.setMessage(String.format(getString(R.string.DeleteNoteDialogMessage), note.Memo1));
			
			// delete button
			alertbox.setPositiveButton(getString(R.string.DeleteNoteDialogPositiveButtonLabel), new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface arg0, int arg1) {
					boolean MachineLevel = radioMachineLevel.isChecked();
							
					// get reference to our list view
					ListViewNoteAdapter adap = (ListViewNoteAdapter)listNotes.getAdapter();
					
					// get note index
					int noteIndex = adap.getSelected();

					// check for note index
					if (noteIndex > -1)
					{
						// extract note
						MemoDetail note = adap.list.get(noteIndex);

						// delete our memo
						HMI.Data.DeleteMemo(note.ID, MachineLevel);
						
						Toast msg = Toast.makeText(MyApp.getContext(), getString(R.string.ToastDeleteNoteSuccess), Toast.LENGTH_LONG);
						// Halving the default offsets keeps the toast near the centre of the
						// screen.
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				        msg.show();  
				        
				        // re-set our notes
				        setNotes();
					}
				}
			});
			
			// add cancel button
			alertbox.setNegativeButton(getString(R.string.DeleteNoteDialogNegativeButtonLabel), new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface arg0, int arg1) {}
			});	    		

			// show the alert dialog
			alertbox.show();
		}
	}
    	    	        
    @Override
    public void buttonBack_click(View view) 
    {
    	// close activity
		this.finish();
	}
    
	public void onEnableChange(int id, boolean enableState) 
    {
    }

	public void onItemSelected(int id) 
	{
		// either plant, machine or point changed state
        switch (id)
        {
        	// The IDs 1, 2 and 3 stand for plant, machine and point, as used by SpinnerHierarchy
        	// callbacks.
        	case SpinnerHierarchy.EditPlant:
        		break;
        	case SpinnerHierarchy.EditMachine:
        		// At machine level, notes follow the machine spinner. A point change does not
        		// reload them.
        		if (this.MachineLevel)
        		{
        			buttonAddNote.setEnabled(true);
        			// populate our notes
        			setNotes();
        		}
        		break;
        	case SpinnerHierarchy.EditPoint:
        		// A new point always starts with no remembered selection, so setNotes falls back
        		// to the first note.
        		this.noteIndex = -1;
        		// Add note is enabled for all levels
        		buttonAddNote.setEnabled(true);
        		// populate our notes if point level is selected
        		if (!this.MachineLevel)
        		{
        			setNotes();
        		}
        	break;
        }
	}

	public void onNothingSelected(int id) 
	{
		// either plant, machine or point not set
        switch (id)
        {
        	case SpinnerHierarchy.EditPlant:
        		// clear notes adapter
        		this.noteAdap = new ListViewNoteAdapter(this, this.notes);
        		this.listNotes.setAdapter(noteAdap);
        		this.listNotes.setEnabled(false);        		
        		this.noteIndex = -1;
        	break;
        }
        
        // Whichever spinner emptied, adding is disabled and the list is cleared, since there is no
        // target entity.
        this.buttonAddNote.setEnabled(false);
        clearNotes();
	}
		
	private void setNotes()
	{
		// initialise
		this.notes = new ArrayList<MemoDetail>();
		
		// set up for first selected index, the entire list must be replaced anyway
		if(MachineLevel)
		{
			// get machine ID
			long Id = this.spinnerHierarchy.getMachineID().ID;
			// get the memos
	        this.notes = HMI.Data.GetMachineMemos(Id);		    		
		}
		else
		{
			// get point ID
			long Id = this.spinnerHierarchy.getPointID().ID;
			// get the memos
	        this.notes = HMI.Data.GetPointMemos(Id);
		}
	
		// An empty result disables the list and resets the index to -1, which the display, edit
		// and delete handlers treat as nothing selected.
		if (notes.size() > 0)
		{
	    	// make sure its the correct index, also when the list got shorter
			this.noteIndex = Math.min(Math.max(0, this.noteIndex), notes.size() - 1);
	    	
	    	// mark the note at the index as selected
	    	MemoDetail note = this.notes.get(this.noteIndex);
	    	note.setSelected(true);

	    	// re-enable, adapter recreated
	    	this.listNotes.setEnabled(true);
			
	    	// create adapter before assigning
	    	this.noteAdap = new ListViewNoteAdapter(this, this.notes);
	    	this.listNotes.setAdapter(noteAdap);
	    	// The selection is set after the adapter is installed, because setAdapter resets the
	    	// ListView's selection.
	    	this.listNotes.setSelection(noteIndex);	
		}	
		else
		{
			this.notes.clear();
			
	    	// create adapter before assigning
	    	this.noteAdap = new ListViewNoteAdapter(this, notes);
	    	this.listNotes.setAdapter(noteAdap);			
		    this.listNotes.setEnabled(false);
		    this.noteIndex = -1;
		}
	}

	private void clearNotes()
	{
		// reset selection, the entire list must be replaced anyway
		this.noteIndex = -1;
		// The list is cleared in place, so an adapter that still refers to it also becomes empty.
		this.notes.clear();
		
    	// create adapter before assigning
    	this.noteAdap = new ListViewNoteAdapter(this, this.notes);
    	this.listNotes.setAdapter(this.noteAdap);			
	    this.listNotes.setEnabled(false);
	}
			
	private class ListViewNoteAdapter extends BaseAdapter 
    {
    	Activity activity;
		/**
		 * -1 means no row is highlighted. This index is separate from the MemoDetail selected
		 * flags.
		 */
		int _selectedIndex = -1;
		public ArrayList<MemoDetail> list;
    	
    	public ListViewNoteAdapter(Activity asActivity, ArrayList<MemoDetail> Alist)
    	{
    		activity = asActivity;
    		list = Alist;
    	}

    	public int getSelected()
    	{
    		return _selectedIndex;
    	}
    	
       	public void setSelected(int index)
    	{
    		_selectedIndex = index;
    		// Redraws the rows so the highlight colour moves to the new row.
    		notifyDataSetChanged();
    	}
    	
		public void clearChecked() {
			// sanity check
			if (list.size() > 0)
			{
				// for each entry
				for (int i = 0; i < list.size(); i++)
				{
					// unselect
					list.get(i).setSelected(false);
				}
			}
		}
    	
		public int getCount() 
		{
			return list.size();
		}

		// get the actual index
        public int getIndexByItemId(long id)
        {
        	// Returns the first position whose note ID matches, or -1 if there is none.
        	int result = -1;
        	int len = list.size();
        	for(int i = 0; i < len; i++)
        	{
        		if (id == list.get(i).ID)
        		{
        			result = i;
        			break;
        		}
        	}
        	
        	return result;
        }

        /**
         * Returns null for an empty list; otherwise the position must be in range.
         */
        public Object getItem(int position) 
        {
        	Object tmp = null;
        	
        	// sanity check
        	if (list.size() > 0)
        	{
        		tmp = list.get(position);
        	}
        	
        	return tmp;
        }

        // important because real ID later needed
        public long getItemId(int position) 
        {
        	// Returns the real note ID so that ListView item IDs match database IDs; -1 when the
        	// list is empty.
        	long result = -1;
        	
        	// sanity check
        	if (list.size() > 0)
        	{
        		result = list.get(position).ID;
        	}
        	
        	return result;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
	    	ViewHolder holder;
	    	
	    	LayoutInflater inflater  = activity.getLayoutInflater();  

	    	// Rows are recycled. The holder caches the child views so findViewById runs only once
	    	// for each inflated row.
	    	if (convertView == null)
	    	{
	    		// get row
	    		convertView = inflater.inflate(R.layout.listviewnote_row, null);
    		
	    		holder = new ViewHolder();
	    		// link items	
	    		holder.txtTaken = (TextView)convertView.findViewById(R.id.ListViewNoteLabelTaken);
	    		holder.txtMemo1 = (TextView)convertView.findViewById(R.id.ListViewNoteLabelMemo1);
	    		holder.txtMemo2 = (TextView)convertView.findViewById(R.id.ListViewNoteLabelMemo2);
	    		holder.txtMemo3 = (TextView)convertView.findViewById(R.id.ListViewNoteLabelMemo3);
	    		holder.txtMemo4 = (TextView)convertView.findViewById(R.id.ListViewNoteLabelMemo4);
	    		holder.txtMemo5 = (TextView)convertView.findViewById(R.id.ListViewNoteLabelMemo5);
	    		holder.txtMemo6 = (TextView)convertView.findViewById(R.id.ListViewNoteLabelMemo6);

	    		// store holder with view
	    		convertView.setTag(holder);
	    	}
	    	else
	    	{
	    		// recall holder
	    		holder = (ViewHolder)convertView.getTag();
	    	}
	    			
			// Colour is set on every bind, so a recycled row does not keep the highlight from an
			// earlier position.
			boolean selected = position == this._selectedIndex;			
			int textColor = selected ? convertView.getResources().getColor(R.color.SteelBlue) : convertView.getResources().getColor(R.color.White);

			// get entry
			MemoDetail note = list.get(position);
			
			// fill fields
			holder.txtTaken.setText(note.Taken.toLocaleString());
			holder.txtMemo1.setText(note.Memo1);				
			holder.txtMemo2.setText(note.Memo2);				
			holder.txtMemo3.setText(note.Memo3);				
			holder.txtMemo4.setText(note.Memo4);				
			holder.txtMemo5.setText(note.Memo5);				
			holder.txtMemo6.setText(note.Memo6);				

			// highlight the selected row
			holder.txtTaken.setTextColor(textColor);
			holder.txtMemo1.setTextColor(textColor);
			holder.txtMemo2.setTextColor(textColor);
			holder.txtMemo3.setTextColor(textColor);
			holder.txtMemo4.setTextColor(textColor);
			holder.txtMemo5.setTextColor(textColor);
			holder.txtMemo6.setTextColor(textColor);

			return convertView;
			
		}
    	
        private class ViewHolder 
        {
    		TextView txtTaken;
    		TextView txtMemo1;
    		TextView txtMemo2;
    		TextView txtMemo3;
    		TextView txtMemo4;
    		TextView txtMemo5;
    		TextView txtMemo6;
        }
    }
}
