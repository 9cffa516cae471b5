/*
 * Shows the evaluation choices for measurements that were already recorded, receiving each value
 * and a taken flag through the launching intent. One button per measurement is enabled only when
 * its flag is set. Each button opens the matching evaluation screen with the stored values and its
 * own request code. The values and flags are also written to and read back from the instance state
 * bundle, so they survive the activity being recreated.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class ActivityJudgement extends ActivityBase {
	
	/**
	 * Request codes passed to startActivityForResult; the distinct values let a returned result be
	 * matched to the evaluation that started it.
	 */
	private static final int ISOCheck = 1;
	private static final int BearingCheck = 2;
	private static final int UserCheck = 3;
	
	private double VelocityValue;
	/**
	 * Each measurement value is paired with a Taken flag, and only the flag decides whether its
	 * button can be pressed.
	 */
	private boolean VelocityTaken;
	
	private double BearingValue;
	private boolean BearingTaken;
	
	private double UserValueA;
	private double UserValueV;
	private double UserValueD;
	/**
	 * The three user values share this single flag, so they are enabled or disabled together.
	 */
	private boolean UserTaken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_judgement);
        super.setMenuState(R.string.LayoutJudgementTitle);
        
        Button buttonISO = (Button)findViewById(R.id.JudgementButtonISO);
        Button buttonBearing = (Button)findViewById(R.id.JudgementButtonBearing);
        Button buttonUser = (Button)findViewById(R.id.JudgementButtonUser);
        
        // Check for any arguments that have been passed in
        Bundle extras = getIntent().getExtras();
        
        // With no extras every flag keeps its default false and every value stays 0.0, so all
        // three buttons start disabled; a missing key reads the same way.
        if (extras != null) {
        	// Get the passed in values
        	VelocityValue = extras.getDouble("VelocityValue");
        	VelocityTaken = extras.getBoolean("VelocityTaken");
        	
        	BearingValue = extras.getDouble("BearingValue");
        	BearingTaken = extras.getBoolean("BearingTaken");

        	UserValueA = extras.getDouble("UserValueA");
        	UserValueV = extras.getDouble("UserValueV");
        	UserValueD = extras.getDouble("UserValueD");
        	UserTaken = extras.getBoolean("UserTaken");
        }

        // Enabled state is set only here, from the flags, after the extras have been read.
        buttonISO.setEnabled(VelocityTaken);
        buttonBearing.setEnabled(BearingTaken);
        buttonUser.setEnabled(UserTaken);
	}
	
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// The same key names as the intent extras are used, so the restore step mirrors the reads
		// in onCreate.
		savedInstanceState.putDouble("VelocityValue", VelocityValue);
    	savedInstanceState.putBoolean("VelocityTaken", VelocityTaken);
    	
    	savedInstanceState.putDouble("BearingValue", BearingValue);
    	savedInstanceState.putBoolean("BearingTaken", BearingTaken);
    	
    	savedInstanceState.putDouble("UserValueA", UserValueA);
    	savedInstanceState.putDouble("UserValueV", UserValueV);
    	savedInstanceState.putDouble("UserValueD", UserValueD);
    	savedInstanceState.putBoolean("UserTaken", UserTaken);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
    	// Android calls this after onCreate, so restored values overwrite those read from the
    	// extras; the buttons' enabled states are not recomputed here.
    	VelocityValue = savedInstanceState.getDouble("VelocityValue");
    	VelocityTaken = savedInstanceState.getBoolean("VelocityTaken");
    	
    	BearingValue = savedInstanceState.getDouble("BearingValue");
    	BearingTaken = savedInstanceState.getBoolean("BearingTaken");
    	
    	UserValueA = savedInstanceState.getDouble("UserValueA");
    	UserValueV = savedInstanceState.getDouble("UserValueV");
    	UserValueD = savedInstanceState.getDouble("UserValueD");
    	UserTaken = savedInstanceState.getBoolean("UserTaken");
	}
	
	@Override
	protected void onPause() {        
        super.onPause();
        Log.d("Judgement", "onPause");
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("Judgement", "onResume");   	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void buttonISO_click(View view) {
		Intent i = new Intent(this.getApplicationContext(), ActivityISOEvaluation.class);

		// Let's pass in the velocity value we had recorded
		Bundle extras = new Bundle();	
		// Velocity goes under the generic key Value, the same key the bearing button uses, so the
		// target class alone tells which quantity arrives.
		extras.putDouble("Value", VelocityValue);
		i.putExtras(extras);

    	startActivityForResult(i, ISOCheck);
    }
    
    public void buttonUser_click(View view) {
		Intent i = new Intent(this.getApplicationContext(), ActivityUserEvaluation.class);

		// Let's pass in the user values we had recorded
		Bundle extras = new Bundle();
		
		// The user evaluation gets all three user values under separate keys, unlike the
		// single-value screens.
		extras.putDouble("ValueA", UserValueA);
		extras.putDouble("ValueV", UserValueV);
		extras.putDouble("ValueD", UserValueD);
		
		i.putExtras(extras);

    	startActivityForResult(i, UserCheck);
    }
    
    public void buttonBearing_click(View view) {
		Intent i = new Intent(this.getApplicationContext(), ActivityBearingEvaluation.class);

		// Let's pass in the bearing value we had recorded
		Bundle extras = new Bundle();	
		extras.putDouble("Value", BearingValue);
		i.putExtras(extras);

    	startActivityForResult(i, BearingCheck);
    }
    
    @Override
    public void buttonBack_click(View view) {
    	// Closes this screen without calling setResult.
    	finish();
    }
}
