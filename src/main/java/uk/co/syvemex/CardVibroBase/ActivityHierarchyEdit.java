/*
 * Edits the plant, machine and point hierarchy, with three linked spinners choosing a record and
 * per-level buttons to add, edit or delete it. Add and edit open ActivityEditPlant,
 * ActivityEditMachine or ActivityEditPoint with request codes 1, 2 and 3. They pass the record ID,
 * or 0 for a new record, plus the parent IDs. onActivityResult uses the same codes to refresh the
 * matching spinner. Deletes go through a confirmation dialog and then HMI.Data, and every pause
 * exports the database. The SpinnerHierarchy callbacks keep each level's Edit and Delete buttons
 * enabled only while that level has a selection, and OK hands the selection back through
 * saveExtra.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import uk.co.syvemex.CardVibroBase.ListenerInterface.SpinnerHierarchyListener;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.SpinnerHierarchy;

public class ActivityHierarchyEdit extends ActivityBase implements SpinnerHierarchyListener
{
	private SpinnerHierarchy spinnerHierarchy = null;
	/**
	 * Edit and Delete buttons come in one pair per level; the listener callbacks always toggle
	 * both buttons of a pair together.
	 */
	private Button buttonEditPlant = null;
	private Button buttonDeletePlant = null;
	private Button buttonEditMachine = null;
	private Button buttonDeleteMachine = null;
	private Button buttonEditPoint = null;
	private Button buttonDeletePoint = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hierarchyedit);

		setMenuState(R.string.LayoutTitleHierarchyEditor);

		// ===============================================================================
		// Add reference to widgets
		// ===============================================================================

		buttonEditPlant = (Button) findViewById(R.id.HierarchyButtonEditPlant);
		buttonDeletePlant = (Button) findViewById(R.id.HierarchyButtonDeletePlant);
		buttonEditMachine = (Button) findViewById(R.id.HierarchyButtonEditMachine);
		buttonDeleteMachine = (Button) findViewById(R.id.HierarchyButtonDeleteMachine);
		buttonEditPoint = (Button) findViewById(R.id.HierarchyButtonEditPoint);
		buttonDeletePoint = (Button) findViewById(R.id.HierarchyButtonDeletePoint);

		// ===============================================================================

		spinnerHierarchy = new SpinnerHierarchy(
			(Spinner) findViewById(R.id.HierachySpinnerPlants),
			(Spinner) findViewById(R.id.HierachySpinnerMachines),
			(Spinner) findViewById(R.id.HierachySpinnerPoints),
			this);

		// Set first instance of dropdowns
		spinnerHierarchy.setPlants();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Called when leaving activity, save any data to the bundle here
		super.onSaveInstanceState(outState);

		// SpinnerHierarchy writes its own state into outState; onRestoreInstanceState hands the
		// same bundle back to it.
		spinnerHierarchy.saveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		spinnerHierarchy.restoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Leaving edit screen so export the database
		Log.d("ActivityEditHierarchy", "Pause. Export Database");
		// This runs on every pause, including when one of the edit activities opens on top, not
		// only when the user leaves this screen.
		HMI.ExportDatabase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent is ignored, so no spinner is refreshed.
		if(data == null) return;

		// Refresh the relevant spinner with the edited record
		if (resultCode == RESULT_OK)
		{
			// Get the bundle data
			boolean isNew = true;
			// If the result has no extras, isNew stays true and recordID stays 0.
			Long recordID = 0L;

			Bundle extras = data.getExtras();
			if(extras != null)
    		{
				isNew = extras.getBoolean("New");
				recordID = extras.getLong("ID");
    		}

			// Codes 1 to 3 match those passed to startActivityForResult by the plant, machine and
			// point buttons; any other code is ignored.
			switch(requestCode)
			{
				case 1: // Plant
					spinnerHierarchy.reflashPlantSpinner(isNew, recordID);
					break;
				case 2: // Machine
					spinnerHierarchy.reflashMachineSpinner(isNew, recordID);
					break;
				case 3: // Point
					spinnerHierarchy.reflashPointSpinner(isNew, recordID);
					break;
				default:
					break;
			}
		}
	}

	public void buttonEditPlant_click(View v)
	{
		HMI.StringID plant = spinnerHierarchy.getPlantID();
		if(plant != null)
		{
			Intent intent = new Intent(getApplicationContext(), ActivityEditPlant.class);
			Bundle bundle = new Bundle();
			// Editing passes the selected plant's ID, while add passes 0 instead.
			bundle.putLong("ID", plant.ID);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
	}

	public void buttonAddPlant_click(View v)
	{
		Intent intent = new Intent(getApplicationContext(), ActivityEditPlant.class);
		Bundle bundle = new Bundle();
		// ID 0 marks a new plant; the top level needs no parent ID.
		bundle.putLong("ID", 0);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	public void buttonDeletePlant_click(View v)
	{
		// The captured plant supplies only the dialog text; the positive handler reads the
		// selection again when it is clicked.
		final HMI.StringID plant = spinnerHierarchy.getPlantID();
		if(plant != null)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(v.getContext());
		    alertbox.setMessage(String.format(getString(R.string.HierarchyEditDeleteDialogMessage), plant.Text));
		    alertbox.setPositiveButton(getString(R.string.HierarchyEditDeleteDialogPositiveButtonLabel), new DialogInterface.OnClickListener()
	        {
		        public void onClick(DialogInterface arg0, int arg1)
		        {
		        	// Delete the currently selected plant
		        	HMI.StringID plant = spinnerHierarchy.getPlantID();
		    		if(plant != null)
		    		{
		    			// After the delete, setPlants() is called as in onCreate to repopulate the
		    			// spinners.
		    			HMI.Data.DeletePlant(plant.ID);
		    			spinnerHierarchy.setPlants();
		    		}
		        }
		    });
		    // The negative handler is empty, so closing the dialog is its only effect.
		    alertbox.setNegativeButton(getString(R.string.HierarchyEditDeleteDialogNegativeButtonLabel), new DialogInterface.OnClickListener()
	        {
		        public void onClick(DialogInterface arg0, int arg1)
		        {
		            // Do nothing
		        }
		    });
		    alertbox.show();
		}
	}

	public void buttonEditMachine_click(View v)
	{
		// Modify the selected machine
		HMI.StringID plant = spinnerHierarchy.getPlantID();
		HMI.StringID machine = spinnerHierarchy.getMachineID();
		// Both a plant and a machine must be selected, because the editor receives the machine ID
		// together with its parent PlantID.
		if(machine != null && plant != null)
		{
			Intent intent = new Intent(getApplicationContext(), ActivityEditMachine.class);

			// Pass intent
			Bundle bundle = new Bundle();
			bundle.putLong("ID", machine.ID);
			bundle.putLong("PlantID", plant.ID);
			intent.putExtras(bundle);

			startActivityForResult(intent, 2); // Get response
		}
	}

	public void buttonAddMachine_click(View v)
	{
		// Add a machine to the selected plant
		HMI.StringID plant = spinnerHierarchy.getPlantID();
		// A new machine needs a parent, so nothing happens without a selected plant.
		if(plant != null)
		{
			Intent intent = new Intent(getApplicationContext(), ActivityEditMachine.class);
			Bundle bundle = new Bundle();
			bundle.putLong("ID", 0);
			bundle.putLong("PlantID", plant.ID);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}
	}

	public void buttonDeleteMachine_click(View v)
	{
		// As with plants, the dialog text uses this captured machine while the delete uses the
		// selection at click time.
		final HMI.StringID machine = spinnerHierarchy.getMachineID();
		if(machine != null)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(v.getContext());
		    alertbox.setMessage(String.format(getString(R.string.HierarchyEditDeleteDialogMessage), machine.Text));
		    alertbox.setPositiveButton(getString(R.string.HierarchyEditDeleteDialogPositiveButtonLabel), new DialogInterface.OnClickListener()
	        {
		        public void onClick(DialogInterface arg0, int arg1)
		        {
		        	// Delete the currently selected machine
		        	HMI.StringID machine = spinnerHierarchy.getMachineID();
		    		if(machine != null)
		    		{
		    			HMI.Data.DeleteMachine(machine.ID);
		    			// Only the machine level is repopulated here, through setMachines(), not
		    			// the plants.
		    			spinnerHierarchy.setMachines();
		    		}
		        }
		    });
		    alertbox.setNegativeButton(getString(R.string.HierarchyEditDeleteDialogNegativeButtonLabel), new DialogInterface.OnClickListener()
	        {
		        public void onClick(DialogInterface arg0, int arg1)
		        {
		            // Do nothing
		        }
		    });
		    alertbox.show();
		}
	}

	public void buttonEditPoint_click(View v)
	{
		HMI.StringID plant = spinnerHierarchy.getPlantID();
		HMI.StringID machine = spinnerHierarchy.getMachineID();
		HMI.StringID point = spinnerHierarchy.getPointID();
		// All three levels must be selected; the editor gets the point ID with its PlantID and
		// MachineID parents.
		if(point != null && machine != null && plant != null)
		{
			// Modify the selected point
			Intent intent = new Intent(getApplicationContext(), ActivityEditPoint.class);

			// Pass intent
			Bundle bundle = new Bundle();
			bundle.putLong("ID", point.ID);
			bundle.putLong("PlantID", plant.ID);
			bundle.putLong("MachineID", machine.ID);
			intent.putExtras(bundle);

			startActivityForResult(intent, 3); // Get response
		}
	}

	public void buttonAddPoint_click(View v)
	{
		// Add a point
		HMI.StringID plant = spinnerHierarchy.getPlantID();
		HMI.StringID machine = spinnerHierarchy.getMachineID();
		// Adding a point needs a selected plant and machine but no existing point.
		if(machine != null && plant != null)
		{
			Intent intent = new Intent(getApplicationContext(), ActivityEditPoint.class);

			// Pass intent
			Bundle bundle = new Bundle();
			bundle.putLong("ID", 0); // No ID..it's new
			bundle.putLong("PlantID", plant.ID);
			bundle.putLong("MachineID", machine.ID);
			intent.putExtras(bundle);

			startActivityForResult(intent, 3); // Get response
		}
	}

	public void buttonDeletePoint_click(View v)
	{
		// The dialog text uses this captured point; on confirm, DeletePoint acts on the selection
		// at click time and setPoints() repopulates only the point level.
		final HMI.StringID point = spinnerHierarchy.getPointID();
		if(point != null)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(v.getContext());
		    alertbox.setMessage(String.format(getString(R.string.HierarchyEditDeleteDialogMessage), point.Text));
		    alertbox.setPositiveButton(getString(R.string.HierarchyEditDeleteDialogPositiveButtonLabel), new DialogInterface.OnClickListener()
	        {
		        public void onClick(DialogInterface arg0, int arg1)
		        {
		        	// Delete the currently selected point
		        	HMI.StringID point = spinnerHierarchy.getPointID();
		    		if(point != null)
		    		{
		    			HMI.Data.DeletePoint(point.ID);
		    			spinnerHierarchy.setPoints();
		    		}
		        }
		    });
		    alertbox.setNegativeButton(getString(R.string.HierarchyEditDeleteDialogNegativeButtonLabel), new DialogInterface.OnClickListener()
	        {
		        public void onClick(DialogInterface arg0, int arg1)
		        {
		            // Do nothing
		        }
		    });
		    alertbox.show();
		}
	}

	public void buttonOK_click(View v)
	{
		HMI.StringID point = spinnerHierarchy.getPointID();
		// OK does nothing until a point is selected. ActivityHierarchy reads plantIndex,
		// machineIndex and pointIndex from the returned extras.
		if(point != null)
		{
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			spinnerHierarchy.saveExtra(bundle);
			data.putExtras(bundle);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	public void buttonBack_click(View v)
	{
		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED with no
		// intent.
		finish();
	}

	public void onItemSelected(int id)
	{
		// Each id enables only its own level's Edit and Delete pair; the other levels are left as
		// they were.
		switch(id)
		{
			case SpinnerHierarchy.EditPlant:
				buttonEditPlant.setEnabled(true);
				buttonDeletePlant.setEnabled(true);
				break;
			case SpinnerHierarchy.EditMachine:
				buttonEditMachine.setEnabled(true);
				buttonDeleteMachine.setEnabled(true);
				break;
			case SpinnerHierarchy.EditPoint:
				buttonEditPoint.setEnabled(true);
				buttonDeletePoint.setEnabled(true);
				break;
			default:
				break;
		}
	}
	
	public void onNothingSelected(int id)
	{
		// Mirrors onItemSelected, disabling only the pair for the level that lost its selection.
		switch(id)
		{
			case SpinnerHierarchy.EditPlant:
				buttonEditPlant.setEnabled(false);
				buttonDeletePlant.setEnabled(false);
				break;
			case SpinnerHierarchy.EditMachine:
				buttonEditMachine.setEnabled(false);
				buttonDeleteMachine.setEnabled(false);
				break;
			case SpinnerHierarchy.EditPoint:
				buttonEditPoint.setEnabled(false);
				buttonDeletePoint.setEnabled(false);
				break;
			default:
				break;
		}
	}
	
	public void onEnableChange(int id, boolean state)
	{
		// Lets SpinnerHierarchy force a level's buttons to a given state; for example,
		// onEnableChange(EditMachine, false) turns off both the machine Edit and Delete buttons.
		switch(id)
		{
			case SpinnerHierarchy.EditPlant:
				buttonEditPlant.setEnabled(state);
				buttonDeletePlant.setEnabled(state);
				break;
			case SpinnerHierarchy.EditMachine:
				buttonEditMachine.setEnabled(state);
				buttonDeleteMachine.setEnabled(state);
				break;
			case SpinnerHierarchy.EditPoint:
				buttonEditPoint.setEnabled(state);
				buttonDeletePoint.setEnabled(state);
				break;
			default:
				break;
		}
	}
}
