/*
 * Lets the user edit measurement settings held in the static fields of CoreSettings. onCreate
 * copies those fields into the spinners, check boxes and radio buttons, and reflectToSetting
 * copies the widget state back. OK writes the values and closes with RESULT_OK. Default writes
 * them, saves them and stays open. Back closes without writing anything.
 */
package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceFullScaleOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceMeasTypeOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

/**
 * Widgets are looked up once in onCreate and read again by reflectToSetting when a button is
 * pressed.
 */
public class ActivityMeasurementSetup extends ActivityBase {

    private Spinner spinnerDuration, spinnerFullScale;
    private RadioButton radioButtonA, radioButtonV, radioButtonD, radioButtonE;
    private CheckBox checkBoxSingleMeasurement, checkBoxSoftwareEnveloper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurementsetup);
        setMenuState(R.string.LayoutTitleMeasurementSetup);

        spinnerDuration = findViewById(R.id.MeasurementSetupSpinnerDuration);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, HMI.getDeviceTraceDurationOptionsOA);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDuration.setAdapter(adapter);
        // The restored duration index is capped at position 2, so a stored index of 4 selects
        // position 2.
        spinnerDuration.setSelection((Math.min(2, CoreSettings.SingleMeasurementDurationIndex)));

        spinnerFullScale = findViewById(R.id.MeasurementSetupSpinnerFullScale);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TraceFullScaleOption.getOptionStrings());
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFullScale.setAdapter(adapter1);
        spinnerFullScale.setSelection(CoreSettings.SingleMeasurementFullScaleIndex);

        radioButtonA = findViewById(R.id.MeasurementSetupRadioA);
        radioButtonV = findViewById(R.id.MeasurementSetupRadioV);
        radioButtonD = findViewById(R.id.MeasurementSetupRadioD);
        radioButtonE = findViewById(R.id.MeasurementSetupRadioE);

        checkBoxSingleMeasurement = findViewById(R.id.MeasurmentSetupCheckBoxSingleMeasurement);
        // Clicking the box enables the four type buttons when it becomes checked and disables them
        // when it becomes unchecked.
        checkBoxSingleMeasurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The measurement type choices are only usable in single measurement mode
                CheckBox cb = (CheckBox) v;
                boolean val = cb.isChecked();
                radioButtonA.setEnabled(val);
                radioButtonV.setEnabled(val);
                radioButtonD.setEnabled(val);
                radioButtonE.setEnabled(val);
            }
        });
        // setChecked does not run the click listener, so the radio buttons are enabled separately
        // below from the same stored flag.
        checkBoxSingleMeasurement.setChecked(CoreSettings.SingleMeasurement);

        checkBoxSoftwareEnveloper = findViewById(R.id.MeasurmentSetupCheckBoxSoftwareEnveloper);
        // The box is hidden, but its checked state is still restored here and written back in
        // reflectToSetting, so the stored SoftwareEnveloper value passes through unchanged.
        checkBoxSoftwareEnveloper.setVisibility(View.INVISIBLE);
        checkBoxSoftwareEnveloper.setChecked(CoreSettings.SoftwareEnveloper);

        radioButtonA.setEnabled(CoreSettings.SingleMeasurement);
        radioButtonV.setEnabled(CoreSettings.SingleMeasurement);
        radioButtonD.setEnabled(CoreSettings.SingleMeasurement);
        radioButtonE.setEnabled(CoreSettings.SingleMeasurement);

        // With single measurement off, no type button is checked. The stored type index must be a
        // valid position in TraceMeasTypeOption.values(), or indexing throws.
        if (CoreSettings.SingleMeasurement) {
            if (TraceMeasTypeOption.values()[CoreSettings.SingleMeasurementTypeIndex] == TraceMeasTypeOption.A)
                radioButtonA.setChecked(true);
            else if (TraceMeasTypeOption.values()[CoreSettings.SingleMeasurementTypeIndex] == TraceMeasTypeOption.V)
                radioButtonV.setChecked(true);
            else if (TraceMeasTypeOption.values()[CoreSettings.SingleMeasurementTypeIndex] == TraceMeasTypeOption.D)
                radioButtonD.setChecked(true);
            else
                radioButtonE.setChecked(true);
        }
    }


    /**
     * reflectToSetting must run before finish so the caller sees the new values. Back never sets a
     * result, so the caller receives the default RESULT_CANCELED.
     */
    public void buttonOK_click(View view) {
        reflectToSetting();
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void buttonBack_click(View view) {
        finish();
    }

    /**
     * Unlike OK, this also saves the settings persistently and keeps the screen open.
     */
    public void buttonDefault_click(View view) {
        reflectToSetting();
        CoreSettings.SaveOASettings();
        Toast.makeText(getBaseContext(), getString(R.string.MesurementSetupToastSettingSave), Toast.LENGTH_SHORT).show();
    }

    /**
     * Spinner positions are stored directly as indices, so they match the order of the option
     * arrays given to the adapters in onCreate.
     */
    private void reflectToSetting() {
        CoreSettings.SingleMeasurementDurationIndex = spinnerDuration.getSelectedItemPosition();
        CoreSettings.SingleMeasurementFullScaleIndex = spinnerFullScale.getSelectedItemPosition();
        CoreSettings.SoftwareEnveloper = checkBoxSoftwareEnveloper.isChecked();
        if (checkBoxSingleMeasurement.isChecked()) {
            CoreSettings.SingleMeasurement = true;
            // Index 0 is written when A is checked or when no type button is checked. V, D and E
            // give 1, 2 and 3.
            CoreSettings.SingleMeasurementTypeIndex = 0;
            if (radioButtonV.isChecked()) CoreSettings.SingleMeasurementTypeIndex = 1;
            else if (radioButtonD.isChecked()) CoreSettings.SingleMeasurementTypeIndex = 2;
            else if (radioButtonE.isChecked()) CoreSettings.SingleMeasurementTypeIndex = 3;
        } else {
            CoreSettings.SingleMeasurement = false;
            // Turning single measurement off also resets the stored type to 0.
            CoreSettings.SingleMeasurementTypeIndex = 0;
        }


    }
}
