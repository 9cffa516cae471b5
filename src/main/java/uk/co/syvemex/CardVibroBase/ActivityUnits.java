/*
 * Lets the user pick English or metric units, and for metric whether acceleration is in g or m/s²,
 * then stores the choice in CoreSettings. onCreate mirrors the current setting into the radio
 * buttons and adds listeners that tie English to g. buttonSave_click maps the buttons back to a
 * unit type, rescales the device sensitivity when the acceleration base changes, and saves.
 */
package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class ActivityUnits extends ActivityBase {
	private RadioGroup radioGroupAcceleration;

	private RadioButton radioMetric;
	private RadioButton radioEnglish;
	private RadioButton radioG;
	private RadioButton radioMS2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_units);

		setMenuState(R.string.LayoutTitleUnits); // Screen Caption

		// Find the controls
		radioMetric = (RadioButton) findViewById(R.id.UnitsRadioMetric);
		radioEnglish = (RadioButton) findViewById(R.id.UnitsRadioEnglish);
		radioMS2 = (RadioButton) findViewById(R.id.UnitsRadioMS2);
		radioG = (RadioButton) findViewById(R.id.UnitsRadioG);
		radioGroupAcceleration = (RadioGroup) findViewById(R.id.UnitsRadioGroupAcceleration);

		// Determine the initial state
		if (CoreSettings.Units == HMI.UnitType.ISOg) {
			radioMetric.setChecked(true);
			radioG.setChecked(true);
		} else
			if (CoreSettings.Units == HMI.UnitType.ISOmps) {
			radioMetric.setChecked(true);
			radioMS2.setChecked(true);
		} else {
			// English uses g, so the acceleration choice is forced to g and locked.
			radioEnglish.setChecked(true);
			radioG.setChecked(true);
			radioG.setEnabled(false);
			radioMS2.setEnabled(false);
			radioGroupAcceleration.setEnabled(false);
		}

		// On switching Metric on, re-enable the Metric specific options
		radioMetric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioG.setEnabled(true);
					radioMS2.setEnabled(true);
				}
			}
		});

		// On switching English on, disable the Metric specific options
		radioEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Forcing g here means the acceleration buttons show g whenever English is chosen.
				if (isChecked) {
					radioG.setChecked(true);
					radioG.setEnabled(false);
					radioMS2.setEnabled(false);
				}
			}
		});
	}

	public void buttonSave_click(View v) {
		HMI.UnitType oldType = CoreSettings.Units;

		// English takes precedence over the acceleration buttons. Otherwise g or m/s² decides
		// between ISOg and ISOmps.
		if (radioEnglish.isChecked())
			CoreSettings.Units = HMI.UnitType.English;
		else
			if (radioG.isChecked())
			CoreSettings.Units = HMI.UnitType.ISOg;
		else
			CoreSettings.Units = HMI.UnitType.ISOmps;

		// English and ISOg both work in g, so only a change to or from ISOmps rescales by standard
		// gravity. For example, 100 under ISOg becomes about 10.197 under ISOmps, and back again.
		if (oldType != CoreSettings.Units) {
			if ((oldType == HMI.UnitType.ISOg || oldType == HMI.UnitType.English) && CoreSettings.Units == HMI.UnitType.ISOmps)
				CoreSettings.DeviceSensitivity /= 9.80665;
			if (oldType == HMI.UnitType.ISOmps && (CoreSettings.Units == HMI.UnitType.ISOg || CoreSettings.Units == HMI.UnitType.English))
				CoreSettings.DeviceSensitivity *= 9.80665;
		}

		CoreSettings.SaveUnits();

		finish();
	}

	@Override
	public void buttonBack_click(View v) {
		finish();
	}
}
