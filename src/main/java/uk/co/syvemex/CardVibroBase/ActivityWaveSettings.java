/*
 * Lets the user edit the wave and FFT trace settings that CoreSettings holds as static indices.
 * Each setting has a spinner, filled from its option class and preselected from the stored index.
 * Listeners on mode, measure type, duration, end frequency and lines enforce the rules between
 * settings: they move other spinners' positions, enable or disable them, show toasts when a limit
 * is passed and refresh the frame time label. The measure type, end frequency and lines listeners
 * each branch on whether the application is WMV, calling a WMV or an Air2 variant whose position
 * thresholds differ in places. The limits these listeners find are kept in maxEndFreq, minEndFreq
 * and maxLines, which reflectToSetting later uses to pull the stored indices back into range. OK
 * writes the settings and returns RESULT_OK, Default writes and saves them, and Back leaves
 * without writing.
 */
package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceAverageCountOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceAverageTypeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceDurationOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceEndFreqOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceFullScaleOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceLinesOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceMeasTypeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceModeOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceWindowOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class ActivityWaveSettings extends ActivityBase {

	private Spinner spinnerMode;
	private Spinner spinnerDuration;
	/**
	 * Kept as a field because the end frequency handlers replace it with a new adapter whose
	 * entries depend on the chosen frequency.
	 */
	private ArrayAdapter<String> adapterDuration;
	private Spinner spinnerMeasureType;
	private Spinner spinnerFullScale;
	private Spinner spinnerEndFrequency;
	private Spinner spinnerLines;
	private Spinner spinnerAverageType;
	private Spinner spinnerAverages;
	private Spinner spinnerWindow;

	/**
	 * Read from the launching intent's DisplayFFT extra; when true the mode spinner is pinned to
	 * FFT and disabled.
	 */
	private boolean displayFFT;
	/**
	 * Upper end frequency limit for the current measure type, set from HMI.GetFMaxLimit in the
	 * measure type handlers and 30000 until one runs. A value of 50 (Air2) or 125 (WMV) turns off
	 * the over-limit warning, and in reflectToSetting 50 selects the last end frequency index.
	 */
	private int maxEndFreq = 30000;
	/**
	 * Lower limit, written only by the WMV measure type handler and read by the WMV end frequency
	 * handler.
	 */
	private int minEndFreq = 0;
	/**
	 * Largest allowed line count, recomputed through HMI.GetLinesLimit by the handlers;
	 * reflectToSetting steps the stored lines index down to respect it.
	 */
	private int maxLines = 12800;

	/**
	 * Shows getFrameTime with four decimals and " sec", refreshed at the end of the measure type,
	 * end frequency and lines handlers.
	 */
	private TextView textFrameTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wavesettings);

		setMenuState(R.string.LayoutTitleWaveSetup,
				ActivityBase.MenuState.Hidden,
				ActivityBase.MenuState.Hidden,
				ActivityBase.MenuState.Hidden,
				ActivityBase.MenuState.Hidden,
				ActivityBase.MenuState.Active,
				ActivityBase.MenuState.Hidden);

		spinnerMode = (Spinner)findViewById(R.id.WaveSetupSpinnerMode);
		ArrayAdapter<String> adapterMode = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, TraceModeOption.getOptionStrings());
		adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMode.setAdapter(adapterMode);
		spinnerMode.setSelection(CoreSettings.DeviceModeIndex);

		spinnerDuration = (Spinner)findViewById(R.id.WaveSetupSpinnerDuration);
		// The duration choices depend on the stored end frequency. In the WMV branch getEnveloopID
		// runs while spinnerMeasureType is still null, so it falls back to the stored measure type
		// index.
		String[] durationStrings;
		if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
		{
			durationStrings = TraceDurationOption.getOptionStrings(TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex, getEnveloopID()));
		}
		else
		{
			durationStrings = TraceDurationOption.getOptionStrings(TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex));
		}
		adapterDuration = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, durationStrings);
		adapterDuration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDuration.setAdapter(adapterDuration);
		// A lower end frequency can give a shorter list, so the stored index is capped at the last
		// entry; for example a stored index of 5 with three entries selects index 2.
		spinnerDuration.setSelection(Math.min(CoreSettings.DeviceDurationIndex, adapterDuration.getCount() - 1));


		spinnerMeasureType = (Spinner)findViewById(R.id.WaveSetupSpinnerMeasureType);
		ArrayAdapter<String> adapterMeasureType = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, TraceMeasTypeOption.getOptionStrings());
		adapterMeasureType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMeasureType.setAdapter(adapterMeasureType);
		spinnerMeasureType.setSelection(CoreSettings.DeviceMeasureTypeIndex);

		spinnerFullScale = (Spinner)findViewById(R.id.WaveSetupSpinnerFullScale);
		ArrayAdapter<String> adapterFullScale = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, TraceFullScaleOption.getOptionStrings());
		adapterFullScale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFullScale.setAdapter(adapterFullScale);
		spinnerFullScale.setSelection(CoreSettings.DeviceFullScaleIndex);

		spinnerEndFrequency = (Spinner)findViewById(R.id.WaveSetupSpinnerEndFrequency);
		String[] endFreqOptionStrings;
		// In WMV the end frequency labels depend on the envelope id, which here comes from the
		// measure type spinner preselected above, so this block must stay after that spinner's
		// setup.
		if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
		{
			endFreqOptionStrings = TraceEndFreqOption.getOptionStrings(getEnveloopID());
		}
		else
		{
			endFreqOptionStrings = TraceEndFreqOption.getOptionStrings();
		}

		ArrayAdapter<String> adapterEndFrequency = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, endFreqOptionStrings);

		adapterEndFrequency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEndFrequency.setAdapter(adapterEndFrequency);
		spinnerEndFrequency.setSelection(CoreSettings.DeviceEndFrequencyIndex);

		spinnerLines = (Spinner)findViewById(R.id.WaveSetupSpinnerLines);
		ArrayAdapter<String> adapterLines = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, TraceLinesOption.getOptionStrings());
		adapterLines.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLines.setAdapter(adapterLines);
		spinnerLines.setSelection(CoreSettings.DeviceLinesIndex);

		spinnerAverageType = (Spinner)findViewById(R.id.WaveSetupSpinnerAverageType);
		ArrayAdapter<String> adapterAverageType = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, TraceAverageTypeOption.getOptionStrings());
		adapterAverageType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAverageType.setAdapter(adapterAverageType);
		spinnerAverageType.setSelection(CoreSettings.DeviceAverageTypeIndex);

		spinnerAverages = (Spinner)findViewById(R.id.WaveSetupSpinnerAverages);
		ArrayAdapter<String> adapterAverages = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, TraceAverageCountOption.getOptionStrings());
		adapterAverages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAverages.setAdapter(adapterAverages);
		spinnerAverages.setSelection(CoreSettings.DeviceAveragesIndex);

		spinnerWindow = (Spinner)findViewById(R.id.WaveSetupSpinnerWindow);
		ArrayAdapter<String> adapterWindow = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, TraceWindowOption.getOptionStrings());
		adapterWindow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerWindow.setAdapter(adapterWindow);
		spinnerWindow.setSelection(CoreSettings.DeviceWindowTypeIndex);

		textFrameTime = (TextView)findViewById(R.id.WaveSetupLabelFrameTime2);


		// Listeners are attached only after every initial selection is set. A Spinner reports its
		// selection to a newly set listener after layout, so these handlers also run once when the
		// screen appears and apply their rules to the stored values.
		spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				spinnerDuration.setEnabled(pos==1); // 0:FFT, 1:WAVE
				spinnerAverages.setEnabled(pos==0);
				spinnerAverageType.setEnabled(pos==0);
				spinnerMeasureType.setEnabled(pos==0);
				spinnerWindow.setEnabled(pos==0);
				spinnerLines.setEnabled(pos==0);
				// FFT resets duration to its first entry, while wave resets lines and window to
				// their first entries; each reset fires the listener of the spinner it changes.
				if(pos==0)
				{
					spinnerDuration.setSelection(0);
				}
				if (pos==1)
				{
					spinnerLines.setSelection(0);
					spinnerWindow.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// With no mode selected only duration is disabled; the other spinners keep their
				// state.
				spinnerDuration.setEnabled(false);
			}
		});

		spinnerMeasureType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				// Both variants recompute the limits, reposition end frequency and lines for the
				// new type and refresh the frame time.
				if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
				{
					spinnerMeasureTypeSelectedWMV(pos);
				}
				else
				{
					spinnerMeasureTypeSelectedAir2(pos);
				}
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// With no measure type selected, lines are made editable again.
				spinnerLines.setEnabled(true);
			}
		});

		spinnerDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
									   long arg3) {
				// Lines stay editable only at the first duration entry. Picking the second entry
				// forces measure type back to its first entry, which then runs the measure type
				// handler and its clamps.
				spinnerLines.setEnabled(pos==0);
				if (pos==1)
				{
					spinnerMeasureType.setSelection(0);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spinnerLines.setEnabled(true);
			}
		});

		spinnerEndFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
									   long arg3) {
				// The AdapterView passed on supplies the context for the rebuilt duration adapter.
				if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
				{
					spinnerEndFrequencySelectedWMV(adapter, pos);
				}
				else
				{
					spinnerEndFrequencySelectedAir2(adapter, pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerLines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
									   long arg3) {
				if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
				{
					spinnerLinesSelectedWMV(pos);
				}
				else
				{
					spinnerLinesSelectedAir2(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// initial enabled state
		try
		{
			// Sets enabled states from the preselected mode, mirroring part of the mode listener;
			// lines and window are not touched here. Any exception in this block is swallowed.
			int v = spinnerMode.getSelectedItemPosition();
			spinnerDuration.setEnabled(v==1); // 0:FFT, 1:WAVE
			spinnerAverages.setEnabled(v==0);
			spinnerAverageType.setEnabled(v==0);
			spinnerMeasureType.setEnabled(v==0);

		}catch(Exception ex){}
		// getExtras() is used directly, so the launching intent must carry extras; a missing
		// DisplayFFT key yields false.
		displayFFT = getIntent().getExtras().getBoolean("DisplayFFT");

		if(displayFFT)
		{
			// Selecting position 0 makes the mode listener disable duration and enable the
			// FFT-only spinners, and disabling the spinner keeps the user from switching to wave.
			spinnerMode.setSelection(0);
			spinnerMode.setEnabled(false);
		}
	}

	/**
	 * Copies the spinners into CoreSettings and returns RESULT_OK with no data intent; nothing is
	 * persisted here, unlike buttonDefault_click.
	 */
	public void buttonOK_click(View view) {
		reflectToSetting();
		setResult(RESULT_OK, null);
		finish();
	}
	/**
	 * Writes the same values as OK, then saves them through CoreSettings.SaveWaveSettings, and
	 * keeps the screen open.
	 */
	public void buttonDefault_click(View view) {
		reflectToSetting();
		CoreSettings.SaveWaveSettings();
		Toast.makeText(getBaseContext(),
				getString(R.string.MesurementSetupToastSettingSave)
				, Toast.LENGTH_SHORT).show();
	}
	public void menuInfo_click(View view) {
		Utils.openHelpDialog(this, R.raw.info_wavesettings);
	}
	@Override
	public void buttonBack_click(View view) {
		finish();
	}

	/**
	 * Returns the real line count for the selected position, or 12800 when nothing is selected
	 * (position -1).
	 */
	private int getLines() {
		int result = 12800;
		if (spinnerLines.getSelectedItemPosition() > -1) {
			result = TraceLinesOption.forRealValue(spinnerLines.getSelectedItemPosition());
		}
		return result;
	}

	/**
	 * Real end frequency of the selected entry, using the envelope-dependent table in WMV, or
	 * 30000 when nothing is selected.
	 */
	private int getFMax() {
		int result = 30000;
		if (spinnerEndFrequency.getSelectedItemPosition() > -1) {
			if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
			{
				result = TraceEndFreqOption.forRealValue(spinnerEndFrequency.getSelectedItemPosition(), getEnveloopID());
			}
			else
			{
				result = TraceEndFreqOption.forRealValue(spinnerEndFrequency.getSelectedItemPosition());
			}
		}
		return result;
	}

	/**
	 * Frame time is dataPoint samples at a sample rate of dataPoint times deltaF, which comes to
	 * about lines divided by end frequency. Example: end frequency 1000 with 400 lines gives
	 * dataPoint (int)(400 × 2.56) = 1024, deltaF 2.5, rate 2560, deltaT 1/2560 and a result of
	 * 0.4. Without both selections it returns 0.16.
	 */
	private float getFrameTime() {
		float result = 0.16f;
		if (spinnerEndFrequency.getSelectedItemPosition() > -1 && spinnerLines.getSelectedItemPosition() > -1) {
			int frequency;
			if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
			{
				frequency = TraceEndFreqOption.forRealValue(spinnerEndFrequency.getSelectedItemPosition(), getEnveloopID());
			}
			else
			{
				frequency = TraceEndFreqOption.forRealValue(spinnerEndFrequency.getSelectedItemPosition());

			}
			int line = TraceLinesOption.forRealValue(spinnerLines.getSelectedItemPosition());
			int dataPoint = (int) (line * 2.56);

			float deltaF = (float) frequency / (float) line;
			// The int cast truncates the sample rate before it is inverted, so a fractional rate
			// shifts the result slightly.
			float deltaT = 1.0f / (int) (dataPoint * deltaF);
			result = dataPoint * deltaT;
		}
		return result;
	}

	/**
	 * Maps the measure type position to an envelope id: positions 0 to 2 give 0, and each later
	 * position gives position minus 2, so 3 gives 1 and 4 gives 2. Before spinnerMeasureType is
	 * assigned in onCreate it reads the stored index. A spinner with no selection (-1) also yields
	 * 0.
	 */
	private int getEnveloopID() {
		int pos;
		if (spinnerMeasureType == null) {
			pos = CoreSettings.DeviceMeasureTypeIndex;
		} else {
			pos = spinnerMeasureType.getSelectedItemPosition();
		}
		return pos < 3 ? 0 : pos - 2;
	}


	/**
	 * Runs on a measure type change outside WMV. It re-enables end frequency, takes the upper
	 * limit for the mode, moves the end frequency position into the range each mode allows and
	 * caps lines through setLimitSpinnerLine. A position of -1 skips all of this but still
	 * refreshes the frame time.
	 */
	private void spinnerMeasureTypeSelectedAir2(int pos) {
		if (pos > -1) {
			spinnerEndFrequency.setEnabled(true);

			TraceMeasTypeOption mode = TraceMeasTypeOption.forValue(pos);
			maxEndFreq = HMI.GetFMaxLimit(mode);

			// SE1 needs end frequency position 9 or above and lines at position 3 or below. The
			// end frequency spinner is then disabled below, so it stays where it was put.
			if (mode == TraceMeasTypeOption.SE1) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 9) {
					spinnerEndFrequency.setSelection(9);
				}
				setLimitSpinnerLine(3);
			} else if (mode == TraceMeasTypeOption.SE2) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 6) {
					spinnerEndFrequency.setSelection(6);
				}
				// The lines cap tightens as the end frequency position rises: 6 gives 6, 7 gives
				// 5, 8 gives 4, and 9 or more gives 3. Example: end frequency position 4 is raised
				// to 6, so a lines position of 8 drops to 6.
				switch (spinnerEndFrequency.getSelectedItemPosition()) {
					case 6:
						setLimitSpinnerLine(6);
						break;
					case 7:
						setLimitSpinnerLine(5);
						break;
					case 8:
						setLimitSpinnerLine(4);
						break;
					case 9:
						setLimitSpinnerLine(3);
						break;
					default:
						setLimitSpinnerLine(3);
						break;
				}
			} else if (mode == TraceMeasTypeOption.SE3) {
				// SE3 keeps end frequency within positions 3 to 6 and allows lines up to position
				// 6.
				if (spinnerEndFrequency.getSelectedItemPosition() < 3) {
					spinnerEndFrequency.setSelection(3);
				} else if (spinnerEndFrequency.getSelectedItemPosition() > 6) {
					spinnerEndFrequency.setSelection(6);
				}
				switch (spinnerEndFrequency.getSelectedItemPosition()) {
					case 3:
					case 4:
					case 5:
					case 6:
						setLimitSpinnerLine(6);
						break;
					default:
						setLimitSpinnerLine(4);
						break;
				}
			} else if (mode == TraceMeasTypeOption.SE4) {
				// SE4 keeps end frequency within positions 2 to 4 and allows lines up to position
				// 6.
				if (spinnerEndFrequency.getSelectedItemPosition() < 2) {
					spinnerEndFrequency.setSelection(2);
				} else if (spinnerEndFrequency.getSelectedItemPosition() > 4) {
					spinnerEndFrequency.setSelection(4);
				}
				switch (spinnerEndFrequency.getSelectedItemPosition()) {
					case 2:
					case 3:
					case 4:
						setLimitSpinnerLine(6);
						break;
					default:
						setLimitSpinnerLine(5);
						break;
				}
			} else if (mode == TraceMeasTypeOption.V) {
				// V and D only set a lowest end frequency position, 6 and 8, and leave lines alone
				// here.
				if (spinnerEndFrequency.getSelectedItemPosition() < 6) {
					spinnerEndFrequency.setSelection(6);
				}
			} else if (mode == TraceMeasTypeOption.D) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 8) {
					spinnerEndFrequency.setSelection(8);
				}
			}

			// The warning compares the real frequency at the final position with maxEndFreq, and a
			// limit of 50 suppresses it. The toast only warns; nothing is changed.
			if (mode == TraceMeasTypeOption.SE1) {
				spinnerEndFrequency.setEnabled(false);
			} else if (TraceEndFreqOption.forRealValue(spinnerEndFrequency.getSelectedItemPosition()) > maxEndFreq && maxEndFreq != 50) {
				Toast.makeText(getBaseContext(), "End Frequency must be " + maxEndFreq + "Hz or less for this MeasurementType"
						, Toast.LENGTH_SHORT).show();
			}

			// maxLines uses the end frequency after the clamps above. A larger lines value is only
			// reported here and is cut down later in reflectToSetting.
			maxLines = HMI.GetLinesLimit(mode, getFMax());
			if (getLines() > maxLines) {
				Toast.makeText(getBaseContext(), "Lines must be up to " + maxLines
						, Toast.LENGTH_SHORT).show();
			}
		}


		// Formats with the default locale, so the decimal separator follows the device.
		float val = getFrameTime();
		String str = String.format("%.4f",val);
		textFrameTime.setText(str + " sec");

	}

	/**
	 * WMV counterpart, which also stores the lower limit in minEndFreq. Because the end frequency
	 * labels depend on the envelope id from the new measure type, it swaps in a fresh end
	 * frequency adapter before clamping.
	 */
	private void spinnerMeasureTypeSelectedWMV(int pos) {
		if (pos > -1) {
			spinnerEndFrequency.setEnabled(true);

			TraceMeasTypeOption mode = TraceMeasTypeOption.forValue(pos);
			maxEndFreq = HMI.GetFMaxLimit(mode);
			minEndFreq = HMI.GetFMinLimit(mode);

			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, TraceEndFreqOption.getOptionStrings(getEnveloopID()));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The position is captured before setAdapter and restored after it, so the end
			// frequency choice survives the label change.
			final int freqIdx = spinnerEndFrequency.getSelectedItemPosition();
			spinnerEndFrequency.setAdapter(adapter);
			spinnerEndFrequency.setSelection(freqIdx);

			// Thresholds match the Air2 variant except that SE1 needs only position 8 or above,
			// SE3 at position 6 caps lines at 4, and SE4 at position 4 caps lines at 5.
			if (mode == TraceMeasTypeOption.SE1) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 8) {
					spinnerEndFrequency.setSelection(8);
				}
				setLimitSpinnerLine(3);
			} else if (mode == TraceMeasTypeOption.SE2) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 6) {
					spinnerEndFrequency.setSelection(6);
				}
				switch (spinnerEndFrequency.getSelectedItemPosition()) {
					case 6:
						setLimitSpinnerLine(6);
						break;
					case 7:
						setLimitSpinnerLine(5);
						break;
					case 8:
						setLimitSpinnerLine(4);
						break;
					case 9:
						setLimitSpinnerLine(3);
						break;
					default:
						setLimitSpinnerLine(3);
						break;
				}
			} else if (mode == TraceMeasTypeOption.SE3) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 3) {
					spinnerEndFrequency.setSelection(3);
				} else if (spinnerEndFrequency.getSelectedItemPosition() > 6) {
					spinnerEndFrequency.setSelection(6);
				}
				switch (spinnerEndFrequency.getSelectedItemPosition()) {
					case 3:
					case 4:
					case 5:
						setLimitSpinnerLine(6);
						break;
					default:
						setLimitSpinnerLine(4);
						break;
				}
			} else if (mode == TraceMeasTypeOption.SE4) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 2) {
					spinnerEndFrequency.setSelection(2);
				} else if (spinnerEndFrequency.getSelectedItemPosition() > 4) {
					spinnerEndFrequency.setSelection(4);
				}
				switch (spinnerEndFrequency.getSelectedItemPosition()) {
					case 2:
					case 3:
						setLimitSpinnerLine(6);
						break;
					default:
						setLimitSpinnerLine(5);
						break;
				}
			} else if (mode == TraceMeasTypeOption.V) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 6) {
					spinnerEndFrequency.setSelection(6);
				}
			} else if (mode == TraceMeasTypeOption.D) {
				if (spinnerEndFrequency.getSelectedItemPosition() < 8) {
					spinnerEndFrequency.setSelection(8);
				}
			}

			if (mode == TraceMeasTypeOption.SE1) {
				spinnerEndFrequency.setEnabled(false);
			} else if (TraceEndFreqOption.forRealValue(spinnerEndFrequency.getSelectedItemPosition(), getEnveloopID()) > maxEndFreq && maxEndFreq != 125) {
				Toast.makeText(getBaseContext(), getString(R.string.EndFrequencyOverMessage, maxEndFreq), Toast.LENGTH_SHORT).show();
			}

			maxLines = HMI.GetLinesLimit(mode, getFMax());
			if (getLines() > maxLines) {
				Toast.makeText(getBaseContext(), getString(R.string.LinesOverMessage, maxLines), Toast.LENGTH_SHORT).show();
			}
		}


		float val = getFrameTime();
		String str = String.format("%.4f",val);
		textFrameTime.setText(str + " sec");

	}


	/**
	 * Runs on an end frequency change outside WMV. It rebuilds the duration list for the chosen
	 * frequency, keeping the old duration index when it still fits. It then re-clamps end
	 * frequency for the current mode and caps lines by end frequency position before checking the
	 * limits.
	 */
	private void spinnerEndFrequencySelectedAir2(AdapterView<?> adapter, int position) {
		int durationIndex = spinnerDuration.getSelectedItemPosition();

		adapterDuration = new ArrayAdapter<>(
				adapter.getContext(), android.R.layout.simple_spinner_item, TraceDurationOption.getOptionStrings(TraceEndFreqOption.forRealValue(position)));
		adapterDuration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDuration.setAdapter(adapterDuration);
		spinnerDuration.setSelection(Math.min(durationIndex, adapterDuration.getCount() - 1));

		TraceMeasTypeOption mode = TraceMeasTypeOption.forValue(spinnerMeasureType.getSelectedItemPosition());
		// The lower limit is fetched here for the current mode, since the Air2 path never writes
		// the minEndFreq field.
		int minEndFreq = HMI.GetFMinLimit(mode);

		// Unlike the measure type handler, this one moves only end frequency per mode; lines are
		// capped by the fixed table below.
		if (mode == TraceMeasTypeOption.SE1) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 9) spinnerEndFrequency.setSelection(9);
		}
		else if (mode == TraceMeasTypeOption.SE2) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 6) spinnerEndFrequency.setSelection(6);
		}
		else if (mode == TraceMeasTypeOption.SE3) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 3) spinnerEndFrequency.setSelection(3);
			if (spinnerEndFrequency.getSelectedItemPosition() > 6) spinnerEndFrequency.setSelection(6);
		}
		else if (mode == TraceMeasTypeOption.SE4) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 2) spinnerEndFrequency.setSelection(2);
			if (spinnerEndFrequency.getSelectedItemPosition() > 4) spinnerEndFrequency.setSelection(4);
		}
		else if (mode == TraceMeasTypeOption.V) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 6) spinnerEndFrequency.setSelection(6);
		}
		else if (mode == TraceMeasTypeOption.D) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 8) spinnerEndFrequency.setSelection(8);
		}

		// These caps apply in every mode: position 9 allows lines up to 3, 8 up to 4, 7 up to 5
		// and 6 up to 6, and lower positions set no cap.
		if (spinnerEndFrequency.getSelectedItemPosition() == 9) {
			if (spinnerLines.getSelectedItemPosition() > 3)
				spinnerLines.setSelection(3);
		}
		if (spinnerEndFrequency.getSelectedItemPosition() == 8) {
			if (spinnerLines.getSelectedItemPosition() > 4)
				spinnerLines.setSelection(4);
		}

		if (spinnerEndFrequency.getSelectedItemPosition() == 7) {
			if (spinnerLines.getSelectedItemPosition() > 5)
				spinnerLines.setSelection(5);
		}

		if (spinnerEndFrequency.getSelectedItemPosition() == 6) {
			if (spinnerLines.getSelectedItemPosition() > 6)
				spinnerLines.setSelection(6);
		}

		// The checks use position, the entry that was picked, not the position after clamping.
		// maxLines is recomputed only when neither toast fires, so after a warning it keeps its
		// earlier value.
		if (TraceEndFreqOption.forRealValue(position) > maxEndFreq && maxEndFreq != 50) {
			Toast.makeText(getBaseContext(), "End Frequency must "+ maxEndFreq +"Hz or less for this MeasurementType", Toast.LENGTH_SHORT).show();
		}
		else if (TraceEndFreqOption.forRealValue(position) < minEndFreq && maxEndFreq != 125) {
			Toast.makeText(getBaseContext(), getString(R.string.EndFrequencyUnderMessage, minEndFreq), Toast.LENGTH_SHORT).show();
		}
		else {
			maxLines = HMI.GetLinesLimit(mode, TraceEndFreqOption.forRealValue(position));
			if (getLines() > maxLines) {
				Toast.makeText(getBaseContext(), getString(R.string.LinesOverMessage, maxLines), Toast.LENGTH_SHORT).show();
			}
		}


		float val = getFrameTime();
		String str = String.format("%.4f",val);
		textFrameTime.setText(str + " sec");

	}

	/**
	 * WMV counterpart. Duration strings and real frequencies depend on the envelope id, and the
	 * lower check uses the minEndFreq field set by the WMV measure type handler.
	 */
	private void spinnerEndFrequencySelectedWMV(AdapterView<?> adapter, int position) {
		int durationIndex = spinnerDuration.getSelectedItemPosition();

		adapterDuration = new ArrayAdapter<>(
				adapter.getContext(), android.R.layout.simple_spinner_item, TraceDurationOption.getOptionStrings(TraceEndFreqOption.forRealValue(position, getEnveloopID())));
		adapterDuration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDuration.setAdapter(adapterDuration);
		spinnerDuration.setSelection(Math.min(durationIndex, adapterDuration.getCount() - 1));

		TraceMeasTypeOption mode = TraceMeasTypeOption.forValue(spinnerMeasureType.getSelectedItemPosition());

		if (mode == TraceMeasTypeOption.SE1) {
			// End frequency is not moved for SE1 here; only lines are capped at 3, and the measure
			// type handler keeps the spinner disabled for SE1.
			setLimitSpinnerLine(3);
		}
		else if (mode == TraceMeasTypeOption.SE2) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 6) spinnerEndFrequency.setSelection(6);
			switch (spinnerEndFrequency.getSelectedItemPosition()) {
				case 6:	setLimitSpinnerLine(6); break;
				case 7:	setLimitSpinnerLine(5); break;
				case 8:	setLimitSpinnerLine(4); break;
				case 9:	setLimitSpinnerLine(3); break;
				default:setLimitSpinnerLine(3); break;
			}
		}
		else if (mode == TraceMeasTypeOption.SE3) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 3) spinnerEndFrequency.setSelection(3);
			else if (spinnerEndFrequency.getSelectedItemPosition() > 6) spinnerEndFrequency.setSelection(6);
			switch (spinnerEndFrequency.getSelectedItemPosition()) {
				case 3: case 4: case 5: setLimitSpinnerLine(6); break;
				default: setLimitSpinnerLine(4); break;
			}
		}
		else if (mode == TraceMeasTypeOption.SE4) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 2) spinnerEndFrequency.setSelection(2);
			else if (spinnerEndFrequency.getSelectedItemPosition() > 4) spinnerEndFrequency.setSelection(4);
			switch (spinnerEndFrequency.getSelectedItemPosition()) {
				case 2: case 3:	setLimitSpinnerLine(6);	break;
				default: setLimitSpinnerLine(5);break;
			}
		}
		else if (mode == TraceMeasTypeOption.V) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 6) spinnerEndFrequency.setSelection(6);
		}
		else if (mode == TraceMeasTypeOption.D) {
			if (spinnerEndFrequency.getSelectedItemPosition() < 8) spinnerEndFrequency.setSelection(8);
		}

		if (spinnerEndFrequency.getSelectedItemPosition() == 9) {
			if (spinnerLines.getSelectedItemPosition() > 3) spinnerLines.setSelection(3);
		}
		if (spinnerEndFrequency.getSelectedItemPosition() == 8) {
			if (spinnerLines.getSelectedItemPosition() > 4) spinnerLines.setSelection(4);
		}
		if (spinnerEndFrequency.getSelectedItemPosition() == 7) {
			if (spinnerLines.getSelectedItemPosition() > 5) spinnerLines.setSelection(5);
		}
		if (spinnerEndFrequency.getSelectedItemPosition() == 6) {
			if (spinnerLines.getSelectedItemPosition() > 6) spinnerLines.setSelection(6);
		}

		if (TraceEndFreqOption.forRealValue(position, getEnveloopID()) > maxEndFreq && maxEndFreq != 125) {
			Toast.makeText(getBaseContext(), getString(R.string.EndFrequencyOverMessage, maxEndFreq), Toast.LENGTH_SHORT).show();
		}
		else if (TraceEndFreqOption.forRealValue(position, getEnveloopID()) < minEndFreq && maxEndFreq != 125) {
			Toast.makeText(getBaseContext(), getString(R.string.EndFrequencyUnderMessage, minEndFreq), Toast.LENGTH_SHORT).show();
		}
		else {

			maxLines = HMI.GetLinesLimit(mode, TraceEndFreqOption.forRealValue(position, getEnveloopID()));
			if (getLines() > maxLines) {
				Toast.makeText(getBaseContext(), getString(R.string.LinesOverMessage, maxLines), Toast.LENGTH_SHORT).show();
			}
		}


		float val = getFrameTime();
		String str = String.format("%.4f",val);
		textFrameTime.setText(str + " sec");

	}

	/**
	 * Re-applies the per-mode lines cap for the current end frequency position, then warns when
	 * the chosen lines exceed the limit for that mode and frequency. When setLimitSpinnerLine
	 * moves the selection, this listener fires again with the lower position.
	 */
	private void spinnerLinesSelectedAir2(int position) {
		TraceMeasTypeOption mode = TraceMeasTypeOption.forValue(spinnerMeasureType.getSelectedItemPosition());

		if (mode == TraceMeasTypeOption.SE1) {
			setLimitSpinnerLine(3);
		} else if (mode == TraceMeasTypeOption.SE2) {
			switch (spinnerEndFrequency.getSelectedItemPosition())
			{
				case 6:	setLimitSpinnerLine(6); break;
				case 7:	setLimitSpinnerLine(5); break;
				case 8:	setLimitSpinnerLine(4); break;
				case 9:	setLimitSpinnerLine(3); break;
				default:setLimitSpinnerLine(3); break;
			}
		} else if (mode == TraceMeasTypeOption.SE3) {

			switch (spinnerEndFrequency.getSelectedItemPosition()) {
				case 3:
				case 4:
				case 5:
				case 6:	setLimitSpinnerLine(6); break;
				default: setLimitSpinnerLine(4); break;
			}

		} else if (mode == TraceMeasTypeOption.SE4) {

			switch (spinnerEndFrequency.getSelectedItemPosition()) {
				case 2:
				case 3:
				case 4:	setLimitSpinnerLine(6);	break;
				default:setLimitSpinnerLine(5);	break;
			}
		}

		maxLines = HMI.GetLinesLimit(mode, getFMax());
		if (TraceLinesOption.forRealValue(position) > maxLines)
		{
			Toast.makeText(getBaseContext(), getString(R.string.LinesOverMessage, maxLines), Toast.LENGTH_SHORT).show();
		}

		float val = getFrameTime();
		String str = String.format("%.4f",val);
		textFrameTime.setText(str + " sec");
	}

	/**
	 * Same flow with the WMV thresholds: SE3 at position 6 caps lines at 4, and SE4 at position 4
	 * caps them at 5.
	 */
	private void spinnerLinesSelectedWMV(int position) {
		TraceMeasTypeOption mode = TraceMeasTypeOption.forValue(spinnerMeasureType.getSelectedItemPosition());

		if (mode == TraceMeasTypeOption.SE1) {
			setLimitSpinnerLine(3);
		} else if (mode == TraceMeasTypeOption.SE2) {
			switch (spinnerEndFrequency.getSelectedItemPosition())
			{
				case 6:	setLimitSpinnerLine(6); break;
				case 7:	setLimitSpinnerLine(5); break;
				case 8:	setLimitSpinnerLine(4); break;
				case 9:	setLimitSpinnerLine(3); break;
				default:setLimitSpinnerLine(3); break;
			}
		} else if (mode == TraceMeasTypeOption.SE3) {

			switch (spinnerEndFrequency.getSelectedItemPosition()){
				case 3:
				case 4:
				case 5:	setLimitSpinnerLine(6); break;
				default: setLimitSpinnerLine(4); break;
			}

		} else if (mode == TraceMeasTypeOption.SE4) {

			switch (spinnerEndFrequency.getSelectedItemPosition()){
				case 2:
				case 3:	setLimitSpinnerLine(6);	break;
				default:setLimitSpinnerLine(5);	break;
			}
		}

		maxLines = HMI.GetLinesLimit(mode, getFMax());
		if (TraceLinesOption.forRealValue(position) > maxLines)
		{
			Toast.makeText(getBaseContext(), getString(R.string.LinesOverMessage, maxLines), Toast.LENGTH_SHORT).show();
		}

		float val = getFrameTime();
		String str = String.format("%.4f",val);
		textFrameTime.setText(str + " sec");
	}

	private void setLimitSpinnerLine(int limit)
	{
		// Only lowers the position: a position above limit becomes limit, and one at or below it,
		// including -1, is left as is.
		if (spinnerLines.getSelectedItemPosition() > limit) {
			spinnerLines.setSelection(limit);
		}
	}

	private void reflectToSetting()
	{
		// Copies each spinner position into CoreSettings and the measure type label into WaveMode.
		// It then corrects end frequency and lines indices that exceed maxEndFreq and maxLines.
		CoreSettings.DeviceModeIndex = spinnerMode.getSelectedItemPosition();
		CoreSettings.DeviceDurationIndex = spinnerDuration.getSelectedItemPosition();
		CoreSettings.DeviceMeasureTypeIndex = spinnerMeasureType.getSelectedItemPosition();
		CoreSettings.WaveMode = spinnerMeasureType.getSelectedItem().toString();
		CoreSettings.DeviceFullScaleIndex = spinnerFullScale.getSelectedItemPosition();
		CoreSettings.DeviceEndFrequencyIndex = spinnerEndFrequency.getSelectedItemPosition();
		int endFreqOption;
		if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
		{
			endFreqOption = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex, getEnveloopID());
		}
		else
		{
			endFreqOption = TraceEndFreqOption.forRealValue(CoreSettings.DeviceEndFrequencyIndex);
		}
		// An end frequency above maxEndFreq is replaced. With a limit of 50 the last option index
		// is used; otherwise the first index whose real frequency is at or below the limit is
		// used, and if none qualifies the spinner's index stays.
		if (endFreqOption > maxEndFreq) {
			TraceEndFreqOption[] opts = TraceEndFreqOption.values();
			if (maxEndFreq != 50) {
				for (int i = 0; i < opts.length; i++) {
					if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV)
					{
						endFreqOption = TraceEndFreqOption.forRealValue(i, getEnveloopID());
					}
					else
					{
						endFreqOption = TraceEndFreqOption.forRealValue(i);
					}
					if (endFreqOption <= maxEndFreq) {
						CoreSettings.DeviceEndFrequencyIndex = i;
						break;
					}
				}
			} else {
				CoreSettings.DeviceEndFrequencyIndex = opts.length - 1;
			}
		}

		CoreSettings.DeviceLinesIndex = spinnerLines.getSelectedItemPosition();
		// A line count above maxLines becomes the index just before the first entry, from index 1
		// on, whose count exceeds maxLines. For example, if entries 5 and above exceed it, index 4
		// is stored.
		if (TraceLinesOption.forRealValue(CoreSettings.DeviceLinesIndex) > maxLines) {
			TraceLinesOption[] opts = TraceLinesOption.values();
			for (int i = 0; i < opts.length; i++) {
				if (TraceLinesOption.forRealValue(i) > maxLines && i > 0) {
					CoreSettings.DeviceLinesIndex = i - 1;
					break;
				}
			}
		}

		// Average type, averages and window are copied without checks.
		CoreSettings.DeviceAverageTypeIndex = spinnerAverageType.getSelectedItemPosition();
		CoreSettings.DeviceAveragesIndex = spinnerAverages.getSelectedItemPosition();
		CoreSettings.DeviceWindowTypeIndex = spinnerWindow.getSelectedItemPosition();
	}

}
