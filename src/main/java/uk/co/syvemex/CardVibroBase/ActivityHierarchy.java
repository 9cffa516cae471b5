/*
 * Lets the user pick a measurement point through three linked plant, machine and point spinners
 * and return its ID to the caller. onCreate builds a SpinnerHierarchy with this activity as its
 * listener and seeds it with an optional plant ID from the intent. The listener callbacks switch
 * the Select button on and off. Select stores the point ID in CoreSettings and returns it as the
 * "ID" extra with RESULT_OK. Edit opens ActivityHierarchyEdit, and when that returns, the spinners
 * are set to the plant, machine and point indices it reports.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import uk.co.syvemex.CardVibroBase.ListenerInterface.SpinnerHierarchyListener;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.SpinnerHierarchy;

public class ActivityHierarchy extends ActivityBase implements SpinnerHierarchyListener
{
	/**
	 * Request code used when starting ActivityHierarchyEdit; onActivityResult acts only on this
	 * value.
	 */
	private final static int EditItems = 1;

	private SpinnerHierarchy spinnerHierarchy = null;
	private Button buttonSelect = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hierarchy);

		setMenuState(R.string.LayoutTitleHierarchy);

		// Prevent landscape orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		buttonSelect = (Button) findViewById(R.id.HierarchyButtonSelect);

		// Create a Spinner for Plants, Machinery and Points.
		spinnerHierarchy = new SpinnerHierarchy(
			(Spinner) findViewById(R.id.HierachySpinnerPlants),
			(Spinner) findViewById(R.id.HierachySpinnerMachines),
			(Spinner) findViewById(R.id.HierachySpinnerPoints),
			this);

		// Get and set any provided parameters
		long plantID = 0;
		Bundle bundle = getIntent().getExtras();
		// With no extras plantID stays 0, and an extras bundle without an "ID" key also reads as
		// 0.
		if(bundle != null) plantID = bundle.getLong("ID");

		spinnerHierarchy.setPlants(plantID);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode)
    	{
    		case EditItems :
    			if(resultCode == Activity.RESULT_OK && intent != null)
    			{
    				Bundle bundle = intent.getExtras();
    				if(bundle != null)
    				{
    					// Indices missing from the returned bundle read as 0; all three are stored
    					// before setPlants() is called.
    					spinnerHierarchy.setPlantIndex(bundle.getInt("plantIndex"));
    					spinnerHierarchy.setMachineIndex(bundle.getInt("machineIndex"));
    					spinnerHierarchy.setPointIndex(bundle.getInt("pointIndex"));
    					spinnerHierarchy.setPlants();
    				}
    			}
    			break;
    	}
	}

	public void buttonSelect_click(View v)
	{
		HMI.StringID point = spinnerHierarchy.getPointID();
		// With no point selected nothing happens and the activity stays open.
		if(point != null)
		{
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putLong("ID", point.ID);
			data.putExtras(bundle);

			// The chosen ID is also kept in the shared CoreSettings field, not only in the
			// returned intent.
			CoreSettings.SelectedPointID = point.ID;

			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	public void buttonEdit_click(View v)
	{
		Intent intent = new Intent(getApplicationContext(), ActivityHierarchyEdit.class);

		Bundle bundle = new Bundle();
		// Provide the selected indices
		bundle.putInt("plantIndex", spinnerHierarchy.getPlantIndex());
		bundle.putInt("machineIndex", spinnerHierarchy.getMachineIndex());
		bundle.putInt("pointIndex", spinnerHierarchy.getPointIndex());
		intent.putExtras(bundle);

		startActivityForResult(intent, EditItems);
	}

	public void buttonBack_click(View v)
	{
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	public void onItemSelected(int id)
	{
		switch(id)
		{
			case SpinnerHierarchy.EditPlant:
				break;
			case SpinnerHierarchy.EditMachine:
				break;
			case SpinnerHierarchy.EditPoint:
				// Only a point selection enables Select; plant and machine selections leave it
				// unchanged.
				buttonSelect.setEnabled(true);
				break;
			default:
				break;
		}
	}
	
	public void onNothingSelected(int id)
	{
		// Any spinner reporting no selection disables Select, whatever id it passes.
		buttonSelect.setEnabled(false);
	}
	
	public void onEnableChange(int id, boolean state) {}
}
