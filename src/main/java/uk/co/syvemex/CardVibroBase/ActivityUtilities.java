/*
 * Serves as a menu of settings and tools. onCreate shows the app version and picks between the
 * dictionary and legal-information buttons. Each click handler opens one screen with a plain
 * intent and no extras. Leaving through the back item saves CoreSettings before returning
 * RESULT_OK.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

public class ActivityUtilities extends ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utilities);

		setMenuState(R.string.LayoutTitleUtilities); // Screen Caption
		
		// Set the version number
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText(String.format(getString(R.string.LabelVersion), MyApp.getVersion()));		
		
		// Set the dictionary or legal information button
		Button btnDictionary = (Button) findViewById(R.id.UtilityButtonDictionary);
		Button btnLegal = (Button) findViewById(R.id.UtilityButtonLegalInformation);
		// Exactly one of the two buttons is visible: the dictionary for Air2, legal information
		// for any other application.
		if (MyApp.getApplicationName() == MyApp.ApplicationEnum.Air2) {
			btnDictionary.setVisibility(View.VISIBLE);
			btnLegal.setVisibility(View.GONE);
		} else {
			btnDictionary.setVisibility(View.GONE);
			btnLegal.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each handler starts its screen from the application context and does not ask for a result.
	 */
	public void buttonSensor_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivitySensor.class));
	}

	public void buttonSaveData_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivitySaveData.class));
	}

	public void buttonUnits_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityUnits.class));
	}

	public void buttonMemory_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityMemory.class));
	}

	public void buttonAccelFmax_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityAccelFMax.class));
	}

	public void buttonDictionary_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityDictionary.class));
	}

	public void buttonLegalInformation_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityLegalInformation.class));
	}

	public void buttonEditHierarchy_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityHierarchyEdit.class));
	}

	public void buttonEditLimit_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityEditLimit.class));
	}

	public void buttonDeviceSetup_click(View v) {
		startActivity(new Intent(getApplicationContext(), ActivityDeviceSetup.class));
	}

	@Override
	public void buttonBack_click(View v) // Title bar back item clicked
	{
		// CoreSettings is saved on each exit through the back item, before RESULT_OK is set with
		// no data intent.
		CoreSettings.Save();
		setResult(RESULT_OK, null);
		finish();
	}
}
