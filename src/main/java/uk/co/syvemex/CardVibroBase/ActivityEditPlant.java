package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Database.MasterPlant;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

/**
 * Edits the name of one plant, or creates one when no ID is passed.
 */
public class ActivityEditPlant extends ActivityBase {

	// Global GUI variables
	private EditText textName;

	// Working variables
	private Long plantID;
	private MasterPlant plant;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editplant);
		// An ID of zero, which is also the value when no extras are passed, means a new plant.
		setMenuState(R.string.EditPlantLabelTitle);

		// Get passed parameters if any
		plantID = 0L;
		Bundle extras = getIntent().getExtras();
		if (extras != null)	{
			plantID = extras.getLong("ID");
		}

		// Get plant data from the database or create a new entry if not existing
		if (plantID == 0) plant = new MasterPlant();
		else {
			final MasterPlantHelper plantDB = new MasterPlantHelper();
			plant = plantDB.get(plantID);
		}
		
		// Set the global GUI variables
		final TextView labelID = (TextView) findViewById(R.id.EditPlantLabelID);
		textName = (EditText) findViewById(R.id.EditPlantTextName);

		// Set the screen values
		if (plant.PlantID != 0) {
			textName.setText(plant.PlantName);
			labelID.setText("ID: " + plant.PlantID);
		}
		else {
			labelID.setText("ID: New");
		}
	}

	// Handle move to background
	@Override
	protected void onPause() {
		super.onPause();
        Log.d("ActivityEditPlant", "Pause. Export Database");
        HMI.ExportDatabase();
	}
	
	// User has clicked the save button so save data into the Plant
    public void buttonSave_click(View v) {
    	// Set new plant values
    	plant.PlantName = textName.getText().toString();
    	
    	// Save data
		final MasterPlantHelper plantDB = new MasterPlantHelper();
		// The returned New flag comes from the ID passed in, not from the ID after saving, so it
		// stays right after save() assigns an ID.
		plantDB.save(plant);
		
		// Save changes and quit
    	Intent data = new Intent();
    	Bundle bundle = new Bundle();
		// PlantID is read after save() so the caller gets the stored ID.
		bundle.putLong("ID", plant.PlantID);
		bundle.putBoolean("New", (plantID == 0));
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
    }

    // User has clicked back button so return back to plant screen
	@Override
    public void buttonBack_click(View v) {
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
