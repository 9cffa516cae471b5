/*
 * Compares a measured value with the user's four severity bands. onCreate reads the acceleration,
 * velocity and displacement values from the extras and fills a spinner with A, V and D. Each
 * selection calls assessSeverity, which loads the bands for that position and scales them to the
 * current units. It then writes the range labels and the measured value, and colours the first
 * band that holds the value. controls and colours are parallel arrays with one entry per band.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class ActivityUserEvaluation extends ActivityBase {
	/**
	 * These stay 0 when the intent has no extras.
	 */
	private double MeasuredValueA = 0;
	private double MeasuredValueV = 0;
	private double MeasuredValueD = 0;

	private TextView labelMeasuredValue;
	private TextView labelUnits;
	private TextView labelGoodRange;
	private TextView labelGood;
	private TextView labelFairRange;
	private TextView labelFair;
	private TextView labelCautionRange;
	private TextView labelCaution;
	private TextView labelDangerRange;
	private TextView labelDanger;

	private Spinner spinnerSeveritys;
	private String[] severitys;
	private ArrayAdapter<String> adapterSeveritys;

	private TextView[] controls;
	private int[] colours;

	private HMI.Severity[] severityItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userevaluation);

		setMenuState(R.string.UserEvaluationTitle);

		// Find the controls
		spinnerSeveritys = (Spinner) findViewById(R.id.UserEvaluationSpinnerSeverity);
		labelMeasuredValue = (TextView) findViewById(R.id.UserEvaluationLabelMeasuredValue);
		labelUnits = (TextView) findViewById(R.id.UserEvaluationLabelUnits);
		labelGoodRange = (TextView) findViewById(R.id.UserEvaluationLabelGoodRange);
		labelGood = (TextView) findViewById(R.id.UserEvaluationLabelGood);
		labelFairRange = (TextView) findViewById(R.id.UserEvaluationLabelSatisfactoryRange);
		labelFair = (TextView) findViewById(R.id.UserEvaluationLabelSatisfactory);
		labelCautionRange = (TextView) findViewById(R.id.UserEvaluationLabelAlertRange);
		labelCaution = (TextView) findViewById(R.id.UserEvaluationLabelAlert);
		labelDangerRange = (TextView) findViewById(R.id.UserEvaluationLabelDangerRange);
		labelDanger = (TextView) findViewById(R.id.UserEvaluationLabelDanger);

		// This order must match the band order from GetUserSeveritys: good, fair, caution, danger.
		controls = new TextView[] { labelGood, labelFair, labelCaution, labelDanger };
		colours = new int[] { Color.rgb(90, 175, 139), Color.rgb(235, 228, 36), Color.rgb(235, 186, 36), Color.rgb(235, 78, 36) };

		// Retrieve the measured values
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			MeasuredValueA = extras.getDouble("ValueA");
			MeasuredValueV = extras.getDouble("ValueV");
			MeasuredValueD = extras.getDouble("ValueD");
		}

		// Load the severity boundaries
		severityItems = HMI.Data.GetUserSeveritys(0);

		// Set up the spinner
		setSeveritys(this);

		// arg2 is the selected position: 0 for A, 1 for V, 2 for D, as set in setSeveritys.
		spinnerSeveritys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				assessSeverity(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	@Override
	public void buttonBack_click(View v) // Title bar back item clicked
	{
		finish();
	}

	private void setSeveritys(Context AContext) {
		// Positions in this array are the level numbers passed to GetUserSeveritys and the cases
		// in assessSeverity, so reordering it changes both.
		severitys = new String[] { "A", "V", "D" };

		adapterSeveritys = new ArrayAdapter<String>(AContext, android.R.layout.simple_spinner_item, severitys);
		adapterSeveritys.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSeveritys.setAdapter(adapterSeveritys);
		// With three fixed items, this always enables the spinner.
		spinnerSeveritys.setEnabled(severitys.length > 0);
	}

	private void assessSeverity(int ASeverityLevel) {
		int i;
		double MeasuredValue = 0;
		String Units = "";
		int level = spinnerSeveritys.getSelectedItemPosition();
		severityItems = HMI.Data.GetUserSeveritys(level);
		// Level 0 bands are divided by 9.80665 for any unit type other than ISOmps. Velocity and
		// displacement bands are divided by 25.4 only for English, so 25.4 becomes 1.000.
		if (level == 0 && CoreSettings.Units != HMI.UnitType.ISOmps) {
			for (i = 0; i < severityItems.length; i++) {
				severityItems[i].From /= 9.80665;
				severityItems[i].To /= 9.80665;
			}
		}
		else
		{
			if (level > 0 && CoreSettings.Units == HMI.UnitType.English) {
				for (i = 0; i < severityItems.length; i++) {
					severityItems[i].From /= 25.4;
					severityItems[i].To /= 25.4;
				}
			}
		}

		// Reads bands 0 to 3, so the list needs four entries. The last band is shown as open-ended
		// from its From value.
		labelGoodRange.setText(String.format(getString(R.string.LabelRange), String.format("%1.3f", severityItems[0].From),
				String.format("%1.3f", severityItems[0].To)));
		labelFairRange.setText(String.format(getString(R.string.LabelRange), String.format("%1.3f", severityItems[1].From),
				String.format("%1.3f", severityItems[1].To)));
		labelCautionRange.setText(String.format(getString(R.string.LabelRange), String.format("%1.3f", severityItems[2].From),
				String.format("%1.3f", severityItems[2].To)));
		labelDangerRange.setText(String.format(getString(R.string.LabelRangeOver),
				String.format("%1.3f", severityItems[3].From)));

		switch (ASeverityLevel) {
		case 0:
			MeasuredValue = MeasuredValueA;
			Units = HMI.getAccelerationUnits();
			break;
		case 1:
			MeasuredValue = MeasuredValueV;
			Units = HMI.getVelocityUnits();
			break;
		case 2:
			MeasuredValue = MeasuredValueD;
			Units = HMI.getDisplacementUnits();
			break;
		}
		// The measured value is shown as passed in; only the bands were scaled above.
		labelMeasuredValue.setText(String.format(getResources().getString(R.string.UserEvaluationLabelMeasuredValue), MeasuredValue) + " " + Units);
		labelUnits.setText(Units);

		// Bounds are inclusive at both ends and only the first match lights, so a value equal to
		// one band's To and the next band's From colours the lower band. A value in no band leaves
		// all four black. The loop indexes controls by band, so the list must hold exactly four
		// entries.
		boolean set = false;
		int index = 0;
		for (HMI.Severity severity : severityItems) {
			if (!set && MeasuredValue >= severity.From && MeasuredValue <= severity.To) {
				controls[index].setBackgroundColor(colours[index]);
				set = true;
			} else {
				controls[index].setBackgroundColor(Color.BLACK);
			}
			index++;
		}
	}
}
