/*
 * Settings screen for single measurements that lets the user pick an end frequency and a
 * displacement high-pass filter option. onCreate fills two spinners and selects the indices
 * currently held in CoreSettings. buttonSave_click writes the chosen positions back to
 * CoreSettings, persists them with SaveWaveSettings and closes the screen. Only list positions are
 * stored, not the option text, so the order of each list must stay in step with whatever reads
 * those indices.
 */
package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceDisplacementHPFOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceEndFreqOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class ActivityAccelFMax extends ActivityBase
{
	private Spinner spinnerFMax;
	private Spinner spinnerHPF;
	
	private ArrayAdapter<String> adapterFMax;
    private ArrayAdapter<String> adapterHPF;
    
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accelfmax);

		// Set menu state
		this.setMenuState(R.string.LayoutTitleAccelFMax, ActivityBase.MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Active, MenuState.Hidden);

        // Get controls
		spinnerFMax = (Spinner)findViewById(R.id.AccelFMaxSpinnerFMax);
		spinnerHPF = (Spinner)findViewById(R.id.DisplacementHPFSpinner);
		
		adapterFMax = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapterFMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFMax.setAdapter(adapterFMax);
        
		// The WMV application variant fills the list from the getOptionStrings(0) overload. Every
		// other variant uses the no-argument overload, so the two variants can offer different
		// lists.
		if(MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
			for(String option : TraceEndFreqOption.getOptionStrings(0))
				adapterFMax.add(option);
		else
			for(String option : TraceEndFreqOption.getOptionStrings())
				adapterFMax.add(option);
		
		adapterHPF = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapterHPF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerHPF.setAdapter(adapterHPF);
        
		for(TraceDisplacementHPFOption item : TraceDisplacementHPFOption.values())
			adapterHPF.add(item.toString());
			
		// Selections are applied only after both adapters are filled, because selecting a position
		// in an empty adapter has no effect; a stored index must lie inside the list it selects
		// from.
		spinnerHPF.setSelection(CoreSettings.SingleMeasurementDisplacementHPFIndex);
		spinnerFMax.setSelection(CoreSettings.SingleMeasurementEndFrequencyIndex);
	}

	public void buttonSave_click(View view)
	{
		// Saving stores positions, so reordering or inserting options changes the meaning of
		// values saved earlier.
		CoreSettings.SingleMeasurementEndFrequencyIndex = spinnerFMax.getSelectedItemPosition();
		CoreSettings.SingleMeasurementDisplacementHPFIndex = spinnerHPF.getSelectedItemPosition();
		CoreSettings.SaveWaveSettings();
		finish();
	}

	public void menuInfo_click(View view)
	{
		Utils.openHelpDialog(this, R.raw.info_accelfmax);
	}
	
	@Override
	public void buttonBack_click(View view) { finish(); }
}
