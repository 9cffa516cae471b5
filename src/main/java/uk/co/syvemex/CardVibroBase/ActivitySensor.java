/*
 * Edits the sensor settings: the spinner lists the SensorTypeOption strings and is preset from
 * CoreSettings, and the sensitivity field shows the rounded stored value. The WMV application
 * stores the choice as a boolean, where position 0 means true. Other applications store the enum,
 * with the spinner position as its value. Saving parses the sensitivity first, writes the sensor
 * name, sensitivity and choice to CoreSettings, and persists both settings groups before closing.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.SensorTypeOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class ActivitySensor extends ActivityBase {

	private TextView			labelSensitivityUnits;
	private EditText			textSensitivity;
	private Spinner				spinnerSensors;
	private ArrayAdapter<String>	adapterSensors;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor);
		setMenuState(R.string.LayoutTitleSensor);

		labelSensitivityUnits = (TextView) findViewById(R.id.SensorLabelSensitivityUnits);
		textSensitivity = (EditText) findViewById(R.id.SensorTextSensitivity);

		spinnerSensors = (Spinner) findViewById(R.id.SensorSpinnerSensors);
		adapterSensors = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapterSensors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSensors.setAdapter(adapterSensors);

		final String[] sensorValues = SensorTypeOption.getOptionStrings();
		for ( String val : sensorValues )
			adapterSensors.add(val);

		// On WMV the spinner shows position 0 when VP2001A_Sensor is true and position 1 when it
		// is false.
		if ( MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV ) {
			if ( CoreSettings.VP2001A_Sensor ) {
				spinnerSensors.setSelection(0);
			} else {
				spinnerSensors.setSelection(1);
			}
		} else {
			spinnerSensors.setSelection(CoreSettings.VP_Sensor.getValue());
		}

		// Sensitivity units follow the unit setting: mV per m/s² for ISOmps, otherwise mV per g.
		if ( CoreSettings.Units != HMI.UnitType.ISOmps ) {
			labelSensitivityUnits.setText("mV / g");
		} else {
			labelSensitivityUnits.setText("mV / m/s^2");
		}
		textSensitivity.setText(Utils.getRoundHarfNum(CoreSettings.DeviceSensitivity).toString());
		spinnerSensors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
				// check warning
				if ( (CoreSettings.VP_Sensor != SensorTypeOption.ICP) && (position == SensorTypeOption.ICP.getValue()) ) {
					new AlertDialog.Builder(ActivitySensor.this).
					setMessage(getString(R.string.AlertICPSensor)).
					setPositiveButton(getString(R.string.ButtonOk), new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int which) {}
					}).
					show();
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> arg0) {}
		});
	}

	public void buttonSave_click(final View view) {
		final Double sensitivity;
		try {
			sensitivity = Double.valueOf(textSensitivity.getText().toString());
		} catch ( NumberFormatException e ) {
			// An empty field or text that is not a number saves nothing and keeps the screen open.
			textSensitivity.setError(getString(R.string.SensorInvalidSensitivity));
			return;
		}
		CoreSettings.DeviceName = spinnerSensors.getSelectedItem().toString();
		CoreSettings.DeviceSensitivity = sensitivity;
		if( MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV ){
			// Mirrors the load: position 0 stores true and any other position stores false.
			CoreSettings.VP2001A_Sensor = (spinnerSensors.getSelectedItemPosition() == 0);
		} else {
			// Turns the spinner position back into the enum, the reverse of the setSelection call
			// in onCreate.
			CoreSettings.VP_Sensor = SensorTypeOption.getValue(spinnerSensors.getSelectedItemPosition());
		}
		// Settings, the sensor name among them, are written before the screen closes.
		CoreSettings.Save();
		CoreSettings.SaveWaveSettings();
		finish();
	}

	@Override
	public void buttonBack_click(final View view) {
		// Closes without writing any setting.
		finish();
	}
}
