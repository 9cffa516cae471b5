/*
 * Shows a measured velocity against four severity bands from HMI.Data and highlights the band it
 * falls in. onCreate reads the "Value" extra and builds the machine-class spinner. It also builds
 * parallel arrays of band labels and colours. Each spinner selection calls AssessSeverity, which
 * loads the bands for that class, fills the range labels and colours the matching band. Index i
 * refers to the same band in severityItems, controls and colours, so the three must stay in step.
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

public class ActivityISOEvaluation extends ActivityBase
{
	private ArrayAdapter<String> adapterSeveritys = null;
	private Spinner spinnerSeveritys = null;
	private TextView labelMeasuredValue = null;
	private TextView labelUnits = null;
	private TextView labelGoodRange = null;
	private TextView labelGood = null;
	private TextView labelFairRange = null;
	private TextView labelFair = null;
	private TextView labelCautionRange = null;
	private TextView labelCaution = null;
	private TextView labelDangerRange = null;
	private TextView labelDanger = null;

	/**
	 * Taken from the "Value" extra; it stays 0 when there are no extras.
	 */
	private double MeasuredValue = 0;

	/**
	 * colours[i] is the highlight for controls[i]; both hold four entries in Good, Fair, Caution,
	 * Danger order.
	 */
	private int[] colours;
	private TextView[] controls;

	/**
	 * AssessSeverity replaces this on each selection; the onCreate value is never used to fill the
	 * labels.
	 */
	HMI.Severity[] severityItems;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isoevaluation);

        setMenuState(R.string.ISOEvaluationTitle, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Active);

        // ========================================
        // Add references to widgets
        // ========================================
        spinnerSeveritys = (Spinner) findViewById(R.id.ISOEvaluationSpinnerSeverity);

        labelMeasuredValue = (TextView) findViewById(R.id.ISOEvaluationLabelMeasuredValue);
        labelUnits = (TextView) findViewById(R.id.ISOEvaluationLabelUnits);

        labelGoodRange = (TextView) findViewById(R.id.ISOEvaluationLabelGoodRange);
        labelGood = (TextView) findViewById(R.id.ISOEvaluationLabelGood);

        labelFairRange = (TextView) findViewById(R.id.ISOEvaluationLabelFairRange);
        labelFair = (TextView) findViewById(R.id.ISOEvaluationLabelFair);

        labelCautionRange = (TextView) findViewById(R.id.ISOEvaluationLabelCautionRange);
        labelCaution = (TextView) findViewById(R.id.ISOEvaluationLabelCaution);

        labelDangerRange = (TextView) findViewById(R.id.ISOEvaluationLabelDangerRange);
        labelDanger = (TextView) findViewById(R.id.ISOEvaluationLabelDanger);

        // Create an array of controls to allow access via methods
        controls = new TextView[] { labelGood, labelFair, labelCaution, labelDanger};

	    // Create an array of colours
        colours = new int[4];
	    colours[0] = Color.rgb( 90, 175, 139);
	    colours[1] = Color.rgb(235, 228, 36);
	    colours[2] = Color.rgb(235, 186, 36);
	    colours[3] = Color.rgb(235,  78, 36);

        // ========================================
        // Get parameters provided
        // ========================================

        Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			MeasuredValue = extras.getDouble("Value");
		}

	    // The formatted value is followed by the units from Utils.DetermineVelocityUnits(), which
	    // also feed labelUnits below.
	    labelMeasuredValue.setText(String.format(getResources().getString(R.string.ISOEvaluationLabelMeasuredValue), MeasuredValue) + " " + Utils.DetermineVelocityUnits());
	    severityItems = HMI.Data.GetISOSeveritys(0); // Default to use small machine
	    labelUnits.setText(Utils.DetermineVelocityUnits() + " (RMS)");

	    // Put severity list into drop down
	    SetSeveritys(this);

	    spinnerSeveritys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		    {
		    	AssessSeverity();
		    }

		    public void onNothingSelected(AdapterView<?> parent) { }
		});
    }

	public void menuHelp_click(View v)
	{
		Utils.openHelpDialog(this, R.raw.help_isoevalution);
	}

	public void buttonBack_click(View v)
	{
		finish();
	}

    private void SetSeveritys(Context context)
    {
    	// Item order sets the level: position 0 is the small-machine class and positions 1 to 3
    	// follow, because AssessSeverity passes the position straight to GetISOSeveritys.
    	String[] machineTypes = new String[] { getString(R.string.ISOEvaluationLabelSmallMachine), getString(R.string.ISOEvaluationLabelMediumMachine), getString(R.string.ISOEvaluationLabelLargeMachineA), getString(R.string.ISOEvaluationLabelLargeMachineB)};

    	adapterSeveritys = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, machineTypes);
    	 adapterSeveritys.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	 spinnerSeveritys.setAdapter(adapterSeveritys);
    	 spinnerSeveritys.setEnabled(machineTypes.length > 0);
	}

    private void AssessSeverity()
    {
    	// The spinner position is used directly as the severity level.
    	int level = spinnerSeveritys.getSelectedItemPosition();

        severityItems = HMI.Data.GetISOSeveritys(level);

    	// Indices 0 to 3 are read directly, so GetISOSeveritys must return at least four bands.
    	// The loop below also indexes controls once per band, so more than four would run past
    	// controls.
    	labelGoodRange.setText(String.format(getString(R.string.LabelRange), severityItems[0].From, severityItems[0].To));
    	labelFairRange.setText(String.format(getString(R.string.LabelRange), severityItems[1].From, severityItems[1].To));
    	labelCautionRange.setText(String.format(getString(R.string.LabelRange), severityItems[2].From, severityItems[2].To));
    	// The Danger label shows only its lower bound, although the loop still compares the value
    	// against its To.
    	labelDangerRange.setText(String.format(getString(R.string.LabelRangeOver), severityItems[3].From));

    	// Highlight the first severity band containing the measured value, the others go black
    	int i = 0;
    	boolean set = false;
    	for(HMI.Severity item : severityItems)
    	{
    		// Bounds are inclusive and only the first match is coloured. For bands 0–2 and 2–5, a
    		// value of 2.0 lights Good and leaves Fair black. A value outside every band leaves
    		// all four black.
    		if(!set && MeasuredValue >= item.From && MeasuredValue <= item.To)
    		{
    			// Highlight the appropriate control
        		controls[i].setBackgroundColor(colours[i]);
        		set = true;
    		}
    		else
    		{
    			// Non-matching bands are reset to black, which clears any highlight left from the
    			// previous machine class.
    			controls[i].setBackgroundColor(Color.BLACK);
    		}
	        i++;
    	}
    }
 }
