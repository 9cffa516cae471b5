/*
 * Edits nine vibration alarm limits: a Good, Satisfactory and Alert threshold for each of
 * acceleration, velocity and displacement, kept in a text file under CoreSettings.RootFolder.
 * readLimitFile passes each parsed number through setTextValue into limitValues and into its
 * EditText, converting from file units to the display units in CoreSettings.Units, and
 * getTextValue converts back. checkLimitValues needs each row to rise strictly and enables or
 * disables OK; it runs on OK and whenever a field loses focus. OK closes the screen only when both
 * the check and the file write succeed.
 */
package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

import uk.co.syvemex.CardVibroBase.Utility.Constant;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

//---------------------------------------------------------
//	Edit Limit
//---------------------------------------------------------
public class ActivityEditLimit extends ActivityBase {
	/**
	 * Index 0-2 is acceleration, 3-5 velocity and 6-8 displacement, each triple ordered Good,
	 * Satisfactory, Alert and held in file units, not display units.
	 */
	private double limitValues[] = new double[9];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editlimit);
		setMenuState(R.string.LayoutTitleEditLimit);
		
		//Set Unit
		setUnitText(R.id.lblAccelerationAUL, HMI.getAccelerationUnits());
		setUnitText(R.id.lblAccelerationSUL, HMI.getAccelerationUnits());
		setUnitText(R.id.lblAccelerationGUL, HMI.getAccelerationUnits());
		setUnitText(R.id.lblVelocityAUL, HMI.getVelocityUnits());
		setUnitText(R.id.lblVelocitySUL, HMI.getVelocityUnits());
		setUnitText(R.id.lblVelocityGUL, HMI.getVelocityUnits());
		setUnitText(R.id.lblDisplacementAUL, HMI.getDisplacementUnits());
		setUnitText(R.id.lblDisplacementSUL, HMI.getDisplacementUnits());
		setUnitText(R.id.lblDisplacementGUL, HMI.getDisplacementUnits());
		
		//Read 
		readLimitFile();
	}
	//---------------------------------------------------------
	//	Other Interface
	//---------------------------------------------------------
	public void buttonOK_click(View v)
	{
		// Rereads all nine fields so the check judges the text as currently shown, converted to
		// file units.
		for(int i = 0; i < limitValues.length; i++) {
			//Save
			limitValues[i] = getTextValue(i);
		}
		//Check
		if(checkLimitValues()) {
			//Save, and stay on the screen if the file cannot be written
			if(writeLimitFile()) finish();
			else Toast.makeText(getBaseContext(), getString(R.string.EditLimitToastSaveFailed), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void buttonBack_click(View v)
	{
		finish();
	}
	/**
	 * A unit string u is shown as "[u]".
	 */
	private void setUnitText(int ctrlID, String unit) {
		//Find Control
		TextView txt = (TextView) findViewById(ctrlID);
		//Set ui
		txt.setText("[" + unit + "]");
	}
	//---------------------------------------------------------
	//	Data Control
	//---------------------------------------------------------
	private void readLimitFile() {
		// If the file is missing or unreadable, the affected fields keep their layout text, their
		// limitValues entries stay 0, and they get no focus listener, since only setTextValue
		// attaches one.
		FileReader fr = null;
		try
		{
	        // Create input
			File csv = new File(CoreSettings.RootFolder + "/" + Constant.LIMIT_FILE_NAME);
			fr = new FileReader(csv);
			StreamTokenizer st = new StreamTokenizer(fr);
			// Makes the tokenizer skip the // header that writeLimitFile writes; commas and
			// end-of-line tokens reach the switch but match no case.
			st.slashSlashComments(true);
			st.eolIsSignificant(true);
			int i = 0;
			int token;
			while((token = st.nextToken()) != StreamTokenizer.TT_EOF) {
				switch(token) {
				// Numbers fill indexes in file order across all lines, so the first row lands in
				// 0-2 (acceleration), the second in 3-5 and the third in 6-8.
				case StreamTokenizer.TT_NUMBER:
					//Read
					setTextValue(i++, st.nval);
					break;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			// Close input
			if (fr != null)
				try { fr.close(); } catch (Exception e) {}
		}
	}
	/**
	 * Writes values from getTextValue, not from limitValues, so the field text is saved in file
	 * units; e.g. in English units a velocity field showing 0.5 is written as 12.7.
	 */
	private boolean writeLimitFile() {
		// IO
       	File fl = null;
		FileWriter fw = null;
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try
		{
			// Create output
			fl = new File(CoreSettings.RootFolder + "/" + Constant.LIMIT_FILE_NAME);
			fw = new FileWriter( fl );
			bw = new BufferedWriter( fw );
			pw = new PrintWriter( bw );
			
			// Write Body
			pw.write("// Parameter Notation\r\n");
			pw.write("// 1st Row:Acceleration(m/s^2)\r\n");
			pw.write("// 2nd Row:Velocity(mm/s)\r\n");
			pw.write("// 3rd Row:Displacement(ump-p)\r\n");
			pw.write("//\r\n");
			pw.write("// Limit\r\n");
			pw.write("// 1st Column:Good\r\n");
			pw.write("// 2nd Column:Satisfactory\r\n");
			pw.write("// 3rd Column:Alert\r\n");
			pw.write(getTextValue(0) + "," + getTextValue(1) + "," + getTextValue(2) + "\r\n");
			pw.write(getTextValue(3) + "," + getTextValue(4) + "," + getTextValue(5) + "\r\n");
			pw.write(getTextValue(6) + "," + getTextValue(7) + "," + getTextValue(8) + "\r\n");
			
			// Save
			pw.flush();
			// PrintWriter does not throw on write errors, so checkError after flush is what
			// reports a failed save to buttonOK_click.
			return !pw.checkError();
		} catch (Exception e) {
			return false;
		} finally {
			// Close output
			if (pw != null) {
				// Each close is guarded on its own, so one failing close does not skip the rest;
				// the refresh call after them runs whether or not the write succeeded.
				try { pw.close(); } catch (Exception e) {}
			}
			if (bw != null) {
				try { bw.close(); } catch (Exception e) {}
			}
			if (fw != null) {
				try { fw.close(); } catch (Exception e) {}
			}
			// Refresh file for PC explorer
			Utils.refrashPCExplore(CoreSettings.RootFolder + "/" + Constant.LIMIT_FILE_NAME, "text/plain");
		}
	}
	//---------------------------------------------------------
	//	Internal Methods
	//---------------------------------------------------------
	private double getTextValue(int i) {
		//Value
		double val;
		//Find Control
		final EditText txt = (EditText) findViewById(getTextCtrlID(i));
		//Text without a digit (empty, "." or "-") counts as zero
		if(!txt.getText().toString().matches(".*[0-9].*")) {
			//Default Value
			val = 0.0;
			// The value returned is already 0.0, and the field is reset to "0.0" through a
			// runnable posted to mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					//Save
					txt.setText("0.0");
				}
			});
		}
		else {
			//Get Value
			val = Double.valueOf(txt.getText().toString());
			//Convert
			if(i < 3) {
				// An acceleration entry is multiplied by 9.80665 unless the units are ISOmps (1.0
				// gives 9.80665), and the other entries by 25.4 only in English units.
				// setTextValue divides by the same factors, so the two must change together.
				if(CoreSettings.Units != HMI.UnitType.ISOmps) {
					val *= 9.80665;
				}
			}
			else {
				if(CoreSettings.Units == HMI.UnitType.English) {
					val *= 25.4;
				}
			}
		}
		return val;
	}
	/**
	 * Takes a value in file units and stores it raw, then divides it for display; e.g. velocity
	 * 12.7 in English units shows as 0.5 before Utils.getRoundHarfNum rounds it.
	 */
	private void setTextValue(int i, double val) {
		//Save
		limitValues[i] = val;
		//Convert
		if(i < 3) {
			if(CoreSettings.Units != HMI.UnitType.ISOmps) {
				val /= 9.80665;
			}
		}
		else {
			if(CoreSettings.Units == HMI.UnitType.English) {
				val /= 25.4;
			}
		}
		//Find Control
		final EditText txt = (EditText) findViewById(getTextCtrlID(i));
		//Re-check limits when focus leaves
		txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// On losing focus, the index is recovered from the view ID, that entry is reread, and
			// the whole table is rechecked so the OK button follows the edit.
			public void onFocusChange(View v, boolean hasFocus) {
		        // If exit from focus
			    if(!hasFocus) {
					//Get Index
					int i = getTextIndex(v.getId());
					//Save
					limitValues[i] = getTextValue(i);
			    	//Check
			    	checkLimitValues();
			    }
			}
		});
		//Set Value
		txt.setText(Utils.getRoundHarfNum(val).toString());
	}
	/**
	 * Each row must satisfy Good < Satisfactory < Alert, and equal neighbours fail. E.g. for
	 * velocity 2.8, 7.1, 4.5, at idx 4 7.1 >= 4.5 is true, so the result is false and the scan
	 * stops.
	 */
	private boolean checkLimitValues() {
		//Work
		boolean wkResult = true;
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 2; j++) {
				//Index
				int idx = i * 3 + j;
				//Check
				if(limitValues[idx] >= limitValues[idx + 1]) {
					wkResult = false;
					break;
				}
			}
			//Check
			if(!wkResult)
				break;
		}
		//Result
		final boolean result = wkResult;
		//Set Enable
		Handler handler = new Handler();
		// The button update is posted to a Handler on the calling thread's looper, so it runs
		// after the current event, while the result is returned at once.
		handler.post(new Runnable() {
			public void run() {
				Button btnSave = (Button) findViewById(R.id.ButtonOK);
				//setup
				if(result) {
					btnSave.setEnabled(true);
				}
				else {
					btnSave.setEnabled(false);
				}
			}
		});
		return result;
	}
	/**
	 * Maps an array index to its EditText ID; an index outside 0-8 gives 0.
	 */
	private int getTextCtrlID(int i) {
		int ctrlID = 0;
		switch(i) {
		case 0:
			ctrlID = R.id.txtAccelerationGUL;
			break;
		case 1:
			ctrlID = R.id.txtAccelerationSUL;
			break;
		case 2:
			ctrlID = R.id.txtAccelerationAUL;
			break;
		case 3:
			ctrlID = R.id.txtVelocityGUL;
			break;
		case 4:
			ctrlID = R.id.txtVelocitySUL;
			break;
		case 5:
			ctrlID = R.id.txtVelocityAUL;
			break;
		case 6:
			ctrlID = R.id.txtDisplacementGUL;
			break;
		case 7:
			ctrlID = R.id.txtDisplacementSUL;
			break;
		case 8:
			ctrlID = R.id.txtDisplacementAUL;
			break;
		}
		//Result
		return ctrlID;
	}
	/**
	 * The inverse of getTextCtrlID; an unknown ID falls back to index 0.
	 */
	private int getTextIndex(int ctrlID) {
		int i = 0;
		if(ctrlID == R.id.txtAccelerationGUL) {
			i = 0;
		}
		else if(ctrlID == R.id.txtAccelerationSUL) {
			i = 1;
		}
		else if(ctrlID == R.id.txtAccelerationAUL) {
			i = 2;
		}
		else if(ctrlID == R.id.txtVelocityGUL) {
			i = 3;
		}
		else if(ctrlID == R.id.txtVelocitySUL) {
			i = 4;
		}
		else if(ctrlID == R.id.txtVelocityAUL) {
			i = 5;
		}
		else if(ctrlID == R.id.txtDisplacementGUL) {
			i = 6;
		}
		else if(ctrlID == R.id.txtDisplacementSUL) {
			i = 7;
		}
		else if(ctrlID == R.id.txtDisplacementAUL) {
			i = 8;
		}
		return i;
	}
}
