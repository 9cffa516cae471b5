/*
 * Lets the user choose up to two of the five largest peaks in a spectrum passed in by the calling
 * screen, and returns their frequencies. onCreate reads endFreq, fFTData and mode from the intent
 * extras. It then searches the spectrum five times, each pass taking the largest bin not too close
 * to an earlier pick. Each peak's frequency, amplitude and unit are written into parallel label
 * arrays. The onCheckCount listeners keep at most two boxes ticked. buttonOK_click turns the
 * ticked slots into the Top5Freq result.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class ActivityTop5 extends ActivityBase {

	/**
	 * Parallel five-slot arrays: slot i of every label array, cbValid, freq and valid describes
	 * the i-th peak found, in the order the passes find them.
	 */
	private TextView[] labelTop5Freq;
	private TextView[] labelTop5Accel;
	private TextView[] labelTop5Unit;

	private CheckBox[] cbValid = null;

	private double[] fFTData = null;
	private double endFreq;

	/**
	 * Peak frequencies in Hz by slot. -1.0 marks a slot where no peak was found, and
	 * buttonOK_click returns that value if such a slot is ticked.
	 */
	private double[] freq = new double[5];
	private boolean[] valid = new boolean[5];

	/**
	 * checkCount is how many boxes are ticked. checkPos[0] is the latest tick and checkPos[1] the
	 * one before it, which is the one dropped when a third box is ticked.
	 */
	private int checkCount = 0;
	private int[] checkPos = new int[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int di;
		int[] idx = new int[5];
		double[] accel = new double[5];

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top5);

		setMenuState(R.string.Top5LabelTop5,
				MenuState.NoSelect,
				MenuState.NoSelect,
				MenuState.NoSelect,
				MenuState.Active,
				MenuState.Hidden,
				MenuState.Hidden);

		// Revert to FFT as default display
		menuFFT_click(null);

		labelTop5Freq = new TextView[5];
		labelTop5Freq[0] = (TextView) findViewById(R.id.Top5LabelFreq1);
		labelTop5Freq[1] = (TextView) findViewById(R.id.Top5LabelFreq2);
		labelTop5Freq[2] = (TextView) findViewById(R.id.Top5LabelFreq3);
		labelTop5Freq[3] = (TextView) findViewById(R.id.Top5LabelFreq4);
		labelTop5Freq[4] = (TextView) findViewById(R.id.Top5LabelFreq5);

		labelTop5Accel = new TextView[5];
		labelTop5Accel[0] = (TextView) findViewById(R.id.Top5LabelAccel1);
		labelTop5Accel[1] = (TextView) findViewById(R.id.Top5LabelAccel2);
		labelTop5Accel[2] = (TextView) findViewById(R.id.Top5LabelAccel3);
		labelTop5Accel[3] = (TextView) findViewById(R.id.Top5LabelAccel4);
		labelTop5Accel[4] = (TextView) findViewById(R.id.Top5LabelAccel5);

		labelTop5Unit = new TextView[5];
		labelTop5Unit[0] = (TextView) findViewById(R.id.Top5LabelUnit1);
		labelTop5Unit[1] = (TextView) findViewById(R.id.Top5LabelUnit2);
		labelTop5Unit[2] = (TextView) findViewById(R.id.Top5LabelUnit3);
		labelTop5Unit[3] = (TextView) findViewById(R.id.Top5LabelUnit4);
		labelTop5Unit[4] = (TextView) findViewById(R.id.Top5LabelUnit5);

		cbValid = new CheckBox[5];
		cbValid[0] = (CheckBox) findViewById(R.id.Top5CheckBox1);
		cbValid[1] = (CheckBox) findViewById(R.id.Top5CheckBox2);
		cbValid[2] = (CheckBox) findViewById(R.id.Top5CheckBox3);
		cbValid[3] = (CheckBox) findViewById(R.id.Top5CheckBox4);
		cbValid[4] = (CheckBox) findViewById(R.id.Top5CheckBox5);

		for (int i = 0; i < 5; i++) {
			labelTop5Freq[i].setText(getString(R.string.LabelNoValueOf3dot2));
			idx[i] = -1;
			freq[i] = -1.0;
			valid[i] = false;
			cbValid[i].setChecked(valid[i]);
		}

		// Retrieve data passed from calling Activity
		endFreq = getIntent().getExtras().getDouble("endFreq");
		// endFreq, fFTData and mode must all be in the extras, since fFTData.length and
		// mode.equals are used below without a null check.
		fFTData = getIntent().getExtras().getDoubleArray("fFTData");
		String mode = getIntent().getExtras().getString("mode");

		// Get a distance of 1 Hz
		double ds = 1.0 / endFreq * (fFTData.length / 1.28);

		// No line closer than this
		di = ((int) ds > 1) ? (int) ds : 1;
		
		// Only the first length/1.28 bins are searched, the span that maps onto 0..endFreq. For
		// example, 1280 values and endFreq 500 give 1000 bins, so ds = 2 bins per Hz and di = 2,
		// and a candidate within 2 bins of an earlier peak is skipped.
		for (int i = 0; i < 5; i++) // Find the top 5
		{
			idx[i] = -1; // Index for max fmax
			// m starts at 0, so only positive magnitudes can become peaks. If none qualifies,
			// idx[i] stays -1 and the slot keeps its no-value text. The strict > keeps the lowest
			// bin on ties.
			double m = 0; // For max search

			for (int j = 0; j < fFTData.length / 1.28; j++) // Search fFTData for maximum at j
				if (fFTData[j] > m) // Check for new maximum
				{
					int k = 0;

					while (k < i) // Check that all previous values are different
					{
						if (j < (idx[k] - di) || j > (idx[k] + di)) // Must be more than di away
						{
							k++;
						}
						else
						{
							// Pushing k past i ends the loop and makes the k == i test below fail,
							// which rejects j.
							k = i + 1; // Close value found
						}
					}

					if (k == i) // Unique j
					{
						idx[i] = j; // New best value found
						m = fFTData[j];
					}
				}

			if (idx[i] >= 0) // Top 5 value found
			{
				// With the example above, bin 250 gives 250 / 1000 * 500 = 125 Hz.
				freq[i] = idx[i] / (fFTData.length / 1.28) * endFreq; // Convert to frequency
				labelTop5Freq[i].setText(String.format("%5.2f", freq[i]));

				accel[i] = fFTData[idx[i]]; // Set the next largest peak

				String YScale;
				// A, V and D pick their own unit strings. Any other mode shows acceleration units
				// with E appended.
				if (mode.equals("A"))
					YScale = Utils.DetermineAccelerationUnits();
				else if (mode.equals("V"))
					YScale = Utils.DetermineVelocityUnits();
				else if (mode.equals("D"))
					YScale = Utils.DetermineDisplacementUnits();
				else
					YScale = Utils.DetermineAccelerationUnits() + "E";

				labelTop5Unit[i].setText(YScale);

				// All three unit types use the same format. With any other Units value the
				// amplitude label keeps its layout text.
				if (CoreSettings.Units == HMI.UnitType.ISOmps) {
					labelTop5Accel[i].setText(String.format("%4.3f", accel[i]));
				} else if (CoreSettings.Units == HMI.UnitType.ISOg) {
					labelTop5Accel[i].setText(String.format("%4.3f", accel[i]));
				} else if (CoreSettings.Units == HMI.UnitType.English) {
					labelTop5Accel[i].setText(String.format("%4.3f", accel[i]));
				}
			}
		}

		// Set click listeners for the checkboxes
		for (int cI = 0, cC = cbValid.length; cI < cC; cI++) {
			cbValid[cI].setOnClickListener(new onCheckCount(cI));
		}
	}

	/**
	 * Only switches the FFT button to its pressed drawable. v is not read, which lets onCreate
	 * call this with null.
	 */
	public void menuFFT_click(View v) {
		LinearLayout menuLayout;
		Button btn;

		// Indicate FFT is selected
		menuLayout = (LinearLayout) findViewById(R.id.menu);
		btn = (Button) menuLayout.findViewById(R.id.ButtonFFT);
		btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fft_pressed));
	}

	/**
	 * Caps the ticked boxes at two: a third tick unticks the older recorded one. setChecked does
	 * not fire onClick, so checkCount is set back to two by hand.
	 */
	private class onCheckCount implements View.OnClickListener {
		private int pos;

		private onCheckCount(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			if (cbValid[pos].isChecked()) // Count checks
			{
				checkCount++;
				if (checkCount == 3) // Turn off old check
				{
					cbValid[checkPos[1]].setChecked(false);
					checkCount = 2;
				}
				checkPos[1] = checkPos[0];
				checkPos[0] = pos; // Newly checked
			}
			else
			{
				// Unticking the latest box makes the previous one latest, so the next third tick
				// clears a box that is still ticked.
				checkCount--;
				if (pos == checkPos[0]) {
					checkPos[0] = checkPos[1];
				}
			}
		}
	}

	public void buttonOK_click(View v) {
		// Two slots match the two-tick limit, and unused slots stay -1.0. Ticked slots are packed
		// in box order, not tick order.
		double[] checkedFreq = new double[2];

		for (int i = 0, iC = checkedFreq.length; i < iC; i++)
			checkedFreq[i] = -1.0; // For no selection

		int j = 0; // Checked array index
		for (int i = 0, iC = cbValid.length; i < iC; i++) {
			if (cbValid[i].isChecked()) {
				checkedFreq[j] = freq[i];
				j++;
			}
		}

		// The launching intent is reused as the result, so its extras travel back along with
		// Top5Freq.
		Intent intent = getIntent();
		intent.putExtra("Top5Freq", checkedFreq);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void buttonBack_click(View v) // Title bar back item clicked
	{
		// Cancelling returns the launching intent without adding Top5Freq.
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
