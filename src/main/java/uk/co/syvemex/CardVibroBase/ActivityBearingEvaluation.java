/*
 * Shows a measured value passed in the "Value" extra and rates it against the four severity bands
 * (good, fair, caution, danger) of a class chosen from a spinner. setSeveritys fills the spinner
 * with three classes. Its selection listener calls assessSeverity, which fetches that class's
 * bands from HMI.Data.GetBearingSeveritys, writes the range labels and colours the band label that
 * holds the value. The units shown come from Utils.DetermineEnveloopUnits.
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

import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class ActivityBearingEvaluation extends ActivityBase
{
	private Spinner spinnerSeveritys;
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
	
	/**
	 * controls and colours are index-aligned with the band order returned by GetBearingSeveritys:
	 * 0 good, 1 fair, 2 caution, 3 danger.
	 */
	private TextView[] controls;
	private int[] colours;

    private ArrayAdapter<String> adapterSeveritys;
	
	/**
	 * Stays 0 when the screen is opened without extras, so the good band is highlighted if it
	 * starts at 0.
	 */
	private double MeasuredValue = 0;
	
	private String[] severitys;
	
	HMI.Severity[] severityItems;
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bearingevaluation);
		
		this.setMenuState(R.string.BearingEvaluationTitle, ActivityBase.MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden,
				MenuState.Hidden, MenuState.Active);
		
		spinnerSeveritys = (Spinner)findViewById(R.id.BearingEvaluationSpinnerSeverity);
		labelMeasuredValue = (TextView)findViewById(R.id.BearingEvaluationLabelMeasuredValue);
		labelUnits = (TextView)findViewById(R.id.BearingEvaluationLabelUnits);
		labelGoodRange = (TextView)findViewById(R.id.BearingEvaluationLabelGoodRange);
		labelGood = (TextView)findViewById(R.id.BearingEvaluationLabelGood);
		labelFairRange = (TextView)findViewById(R.id.BearingEvaluationLabelSatisfactoryRange);
		labelFair = (TextView)findViewById(R.id.BearingEvaluationLabelSatisfactory);
		labelCautionRange = (TextView)findViewById(R.id.BearingEvaluationLabelAlertRange);
		labelCaution = (TextView)findViewById(R.id.BearingEvaluationLabelAlert);
		labelDangerRange = (TextView)findViewById(R.id.BearingEvaluationLabelDangerRange);
		labelDanger = (TextView)findViewById(R.id.BearingEvaluationLabelDanger);
		
		controls = new TextView[] { labelGood, labelFair, labelCaution, labelDanger };
		colours = new int[] { Color.rgb(90, 175, 139), Color.rgb(235, 228, 36), Color.rgb(235, 186, 36), Color.rgb(235, 78, 36) };
		
		Bundle extras = getIntent().getExtras();
        if(extras != null)
        	MeasuredValue = extras.getDouble("Value");
		
        labelMeasuredValue.setText(String.format(getResources().getString(R.string.BearingEvaluationLabelMeasuredValue), MeasuredValue) + " " + Utils.DetermineEnveloopUnits());
        // The class 0 bands loaded here are replaced in assessSeverity once the spinner reports a
        // selection.
        severityItems = HMI.Data.GetBearingSeveritys(0);
        labelUnits.setText(Utils.DetermineEnveloopUnits() + " (PEAK)");
		
		setSeveritys(this);
		
		// The Spinner reports its initial selection through this listener, so the ranges and
		// highlight appear without any user action.
		spinnerSeveritys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				assessSeverity(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	public void menuHelp_click(View view)
	{
		Utils.openHelpDialog(this, R.raw.help_bearingevaluation);
	}

	@Override
	public void buttonBack_click(View view) { finish(); }
	
	private void setSeveritys(Context context)
	{
		severitys = new String[] { "Class 1", "Class 2", "Class 3" };
        adapterSeveritys = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, severitys);
		adapterSeveritys.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSeveritys.setAdapter(adapterSeveritys);
		spinnerSeveritys.setEnabled(severitys.length > 0);
	}
	
	private void assessSeverity(int severityLevel)
	{
		boolean set = false;
		int index = 0;

		// The parameter is overwritten with the spinner's current position; for calls from the
		// listener the two values are the same.
		severityLevel = spinnerSeveritys.getSelectedItemPosition();
		severityItems = HMI.Data.GetBearingSeveritys(severityLevel);
		
		// Assumes at least four bands. The danger band shows only its lower bound through
		// LabelRangeOver.
		labelGoodRange.setText(String.format(getString(R.string.LabelRange), severityItems[0].From, severityItems[0].To));
		labelFairRange.setText(String.format(getString(R.string.LabelRange), severityItems[1].From, severityItems[1].To));
		labelCautionRange.setText(String.format(getString(R.string.LabelRange), severityItems[2].From, severityItems[2].To));
		labelDangerRange.setText(String.format(getString(R.string.LabelRangeOver), severityItems[3].From));
		
		// Bands are tested in order with inclusive bounds, and the set flag lets only the first
		// containing band take its colour. For example, with good 0–2 and fair 2–4, a value of 2.0
		// highlights good only. A value outside every band leaves all four labels black.
		for(HMI.Severity item : severityItems)
		{
			if(!set && MeasuredValue >= item.From && MeasuredValue <= item.To)
			{
				controls[index].setBackgroundColor(colours[index]);
				set = true;
			}
			else
			{
				controls[index].setBackgroundColor(Color.BLACK);
			}
				
			index += 1;
		}
	}
}
