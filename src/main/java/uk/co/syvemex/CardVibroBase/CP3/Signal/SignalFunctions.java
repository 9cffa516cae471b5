/*
 * Holds static signal-processing routines that convert SignalData objects in place: spectra,
 * Hilbert envelopes, FFT and IIR band filters, resampling and unit conversion between
 * acceleration, velocity and displacement. Each public routine first resets the shared Error
 * string, checks the signal's SignalType, replaces Data (and where needed SampleRate, SignalType
 * or DomainType), and returns true only when Error is still empty. The envelope detectors chain
 * BandFilter2, an envelope stage, decimation and then a trim or power-of-two pad, in that order.
 * The biquad helpers IMV_LPF_set and IMV_HPF_set build coefficients that IMV_Filter applies one
 * sample at a time, with the returned state fed back into the next call.
 */
package uk.co.syvemex.CardVibroBase.CP3.Signal;

import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalDomainTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;
import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.SmarTCode.Enumerations;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceDisplacementHPFOption;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.Utils;

public class SignalFunctions {
	
	/**
	 * Shared status for every routine in this class: each call clears it and then may set a
	 * message, so it only describes the most recent call, including nested calls such as Hilbert
	 * inside EnvelopeDetector.
	 */
	public static String Error = "";
	/**
	 * Decimator cached across calls and rebuilt only when the decimation ratio changes, so its
	 * internal state is shared by both envelope detectors.
	 */
	public static FIRDecimator MyDecimator = null;
	/**
	 * Ratio that MyDecimator was built for, compared on each call to decide whether a new
	 * decimator is needed.
	 */
	public static int MyLastRatio = 0;
	
	/**
	 * Replaces a time waveform with its windowed magnitude spectrum of N/2 bins; any other
	 * SignalType is left untouched and no status is set.
	 */
	public static void FFT(SignalData aSignal, Enumerations.WindowEnum aWindow) {
		if (aSignal.SignalType == SignalTypes.TimeWaveform) {
			// The returned spectrum is interleaved (re, im) pairs, so its length is twice the
			// number of bins.
			double[] aComplexSpectrum = SignalExtras.FFT(aSignal.Data, 0, aSignal.Data.length, aWindow);
			double[] aPower = new double[aSignal.Data.length/2];
			// Power is corrected by the window's coherent gain here so that Magnitude can then be
			// called with a factor of 1.
			aPower = SignalExtras.AddPower(aPower,aComplexSpectrum, SignalExtras.WindowCoherentGain(aWindow));
			double[] aResult = SignalExtras.Magnitude(new double[aSignal.Data.length/2], aPower, 1);
			aSignal.Data = aResult;
			aSignal.SignalType = SignalTypes.FFT;
			// The window's noise power bandwidth is stored so that IFFT can later pick the window
			// again from this value.
			aSignal.NoisePowerBandWidth = SignalExtras.WindowNoisePowerBandwidth(aWindow);
		}
	}
	
	/**
	 * Replaces a time waveform with its Hilbert transform by rotating the spectrum bin phases and
	 * transforming back; returns false with Error set for non-waveform data or a runtime failure.
	 */
	public static boolean Hilbert(SignalData aSignal) {
		Error = "";
		try {

			int i;

			if (aSignal.SignalType == SignalTypes.TimeWaveform) {
				double[] vectorSpectrum = SignalExtras.FFT(aSignal.Data, 0, aSignal.Data.length,Enumerations.WindowEnum.Rectangular);
				double tmp;
				// Number of complex bins N; for 1024 samples this is 1024.
				int FFTSize = vectorSpectrum.length / 2;

				// Bins 1 to N/2-1 are multiplied by -j: (re,im) becomes (im,-re). For N=8 these
				// are bins 1, 2 and 3.
				int StepCounter = (FFTSize >> 1) - 1;

				for (i = 1; i <= StepCounter; i++) {
					tmp = vectorSpectrum[i * 2];
					vectorSpectrum[i * 2] = vectorSpectrum[i * 2 + 1];
					vectorSpectrum[i * 2 + 1] = -tmp;
				}

				// Bins N/2+1 to N-1 are multiplied by +j: (re,im) becomes (-im,re). For N=8 these
				// are bins 5, 6 and 7. DC and bin N/2 keep their values.
				StepCounter = FFTSize - StepCounter;


				for (i = StepCounter; i < FFTSize; i++) {
					tmp = vectorSpectrum[i * 2 + 1];
					vectorSpectrum[i * 2 + 1] = vectorSpectrum[i * 2];
					vectorSpectrum[i * 2] = -tmp;
				}

				// Inverse transform of the rotated spectrum, then real and imaginary parts are
				// summed into one real value per sample.
				double[] vectorTimeDomain = SignalExtras.ComplexIFFT(vectorSpectrum);
				double[] timeDomain = FlatComplexToRealTimeDomain(vectorTimeDomain);

				// The inverse transform is unscaled here, so the result is divided by N to return
				// to the input's amplitude.
				aSignal.Data = SignalExtras.ScaleArray(timeDomain, 1/(double)timeDomain.length);

			} else {
				Error = "Not TimeWave Data";
			}
		} catch (RuntimeException err) {
			Error = "FFT Error: " + err.getMessage();
		}

		return Error.equals("");
	}
	
	/**
	 * Band-passes a time waveform, rectifies it, smooths it with a low-pass biquad chosen by
	 * envmode and envrate, decimates to envrate*2.56 and scales by an RMS factor; the latestRatio
	 * argument is overwritten before it is read.
	 */
	public static boolean EnvelopeDetector(SignalData aSignal, double aWindowStartHz, double aWindowEndHz, int latestRatio, int finalSamples, int envmode, int envrate) {
		Error = "";
		try {
			double inputSampleRate = aSignal.SampleRate;
			int inputSamples = aSignal.Data.length;

			if (aSignal.SignalType == SignalTypes.TimeWaveform) {

				// Filter Stage
				BandFilter2(aSignal, aWindowStartHz, aWindowEndHz);

				// Envelope Detection Stage
				double[] env = new double[aSignal.Data.length];
				// Each value becomes the filtered sample's magnitude times the square root of two,
				// because the same sample is squared twice; -3 gives about 4.24.
				for(int i=0; i<aSignal.Data.length; i++)
				{
					env[i] = Math.sqrt(Math.pow(aSignal.Data[i],2)+Math.pow(aSignal.Data[i],2));
				}

				/**
				 * Get LPF cut!
				 */
				double Escale = 0;		// Envelope RMS scaling factor.
				// Default low-pass cutoff is the Nyquist frequency, kept for envmode 4 and unknown
				// modes.
				double lpfCutHz = inputSampleRate / 2;		// Init.
				// Scaling table by mode and rate; envmode 1 forces envrate to 125, which changes
				// the output rate computed below.
				if(envmode==1)
				{
					if(envrate==125)			{Escale = 1.000; envrate=125;}
					else						{Escale = 0.720; envrate=125;}

					// For a 25600 Hz input, mode 1 smooths at 2560 Hz and mode 2 at 6400 Hz.
					lpfCutHz = inputSampleRate/10;
				}
				else if(envmode==2)
				{
					if(envrate==125)			{Escale = 0.736;}
					else if(envrate==250)		{Escale = 0.862;}
					else if(envrate==500)		{Escale = 1.078;}
					else if(envrate==1000)		{Escale = 1.078;}				
					else 						{Escale = 1.000;}

					lpfCutHz = inputSampleRate / 4;
				}
				else if(envmode==3)
				{
					if(envrate==1000)			{Escale = 0.732;}
					else if(envrate==2500)		{Escale = 0.844;}
					else if(envrate==5000)		{Escale = 1.156;
												 // Only mode 3 at 5000 Hz sets the cutoff from the
												 // rate itself: 5000*2.56/2 = 6400 Hz.
												 lpfCutHz = envrate*2.56/2;}
					else if(envrate==10000)		{Escale = 1.111;}
					else 						{Escale = 1.000;}
				}
				else if(envmode==4)
				{
					if(envrate==5000)			{Escale = 0.970;}
					else if(envrate==10000)		{Escale = 0.970;}
					else if(envrate==15000)		{Escale = 0.910;}
					else 						{Escale = 1.000;}
				}	
				else {Escale = 1;}

				// Setup specs and back values buffer 
				lpf_para para1 = new lpf_para();
				// The state buffer is zeroed so the low-pass starts at rest instead of carrying
				// values from an earlier signal.
				lpf_old_data back1 = new lpf_old_data();

				// Setup 2nd LPF.
				para1 = IMV_LPF_set((int)inputSampleRate, lpfCutHz, 0.707);  

				// Initializing buffer 
				back1.x2 = 0;
				back1.x1 = 0;
				back1.y2 = 0;
				back1.y1 = 0;	// set input value

				// Runs the biquad over the rectified data in order; y1 of the returned state is
				// the filtered output for that sample.
				for(int i=0; i<env.length; i++)
				{
					// IMV filter
					back1 = IMV_Filter(env[i], para1, back1);	
					env[i] = back1.y1;
				}

				///////////////////////////
				// Decimation
				///////////////////////////
				int intermediateSamples = finalSamples;
				/**
				 * Replace time waveform signal data with the new data. 
				 */
				aSignal.Data = env;

				/**
				 * Decimation ratio from the input sample rate to the envelope rate.
				 */
				latestRatio = (int) (aSignal.SampleRate / (envrate*2.56));
				
				// New Simple Decimation Routine
				double[] dcr = new double[(finalSamples)];

				double[] dcm;
				// For a 25600 Hz input and envrate 1000, latestRatio is 25600/2560 = 10, so 8192
				// samples give 819 decimated values.
				dcm=new double[((inputSamples)/latestRatio)];
				// A ratio of 1 keeps the data as it is; otherwise each output averages the sample
				// at i*ratio with its predecessors.
				if(latestRatio!=1)
				{
					// The first output takes sample 0 alone because there are no earlier samples
					// to average.
					dcm[0] = aSignal.Data[0];
					for(int i=1; i<dcm.length; i++)
					{
						// Ratio 2 averages two samples, ratios 3 and 4 average four, and ratio 5
						// or more averages five; with ratio 10, output 1 averages samples 6 to 10.
						if(latestRatio==2){dcm[i] = (aSignal.Data[i*latestRatio] + aSignal.Data[(i*latestRatio)-1])/2;}
						else if(latestRatio<=4){dcm[i] = (aSignal.Data[i*latestRatio] + aSignal.Data[(i*latestRatio)-1] + aSignal.Data[(i*latestRatio)-2]  + aSignal.Data[(i*latestRatio)-3])/4;}
						else if(latestRatio>=5){dcm[i] = (aSignal.Data[i*latestRatio] + aSignal.Data[(i*latestRatio)-1] + aSignal.Data[(i*latestRatio)-2]  + aSignal.Data[(i*latestRatio)-3]  + aSignal.Data[(i*latestRatio)-4])/5;}
						else{dcm[i] = aSignal.Data[i*latestRatio];}// Just skip an element.
					}
				}else{dcm=aSignal.Data;}

				// When the decimated length differs from finalSamples, only the first finalSamples
				// values are copied into dcr.
				if ((double) dcm.length / (double) finalSamples != 1)
				{
					for (int i = 0; i < finalSamples; i++)
					{
						dcr[i] = dcm[i];
					}

				}
				else
				{
					dcr = dcm;
				}

				// Apply scaling factor.
				for(int i=0; i<dcr.length; i++){dcr[i] *= Escale;}				
				aSignal.Data = dcr;
				
				// The output rate is envrate*2.56 regardless of the input, e.g. 2560 Hz for
				// envrate 1000.
				aSignal.SampleRate = envrate*2.56;
				
				/**
				 *  Decimate if the sample count is too large.
				 *  Change the sample rate to reflect the new decimation ratio.
				 */				
				inputSamples = aSignal.Data.length;
				
				// Integer ratio of the current length to the requested length; only a ratio above
				// 1 runs the FIR decimator.
				int decimationRatio = inputSamples / finalSamples;	
				if(decimationRatio>1)
				{
					/**
					 * Create signal decimator
					 */
					if ((MyDecimator == null) || (MyLastRatio != decimationRatio)) {
						// Building a new decimator only when the ratio changes lets repeated calls
						// with the same ratio reuse the cached one.
						MyDecimator = new FIRDecimator(decimationRatio);
						MyLastRatio = decimationRatio;
					}


					// The decimator is asked how many input samples it needs to yield finalSamples
					// outputs, and the data is resized to that count first.
					int neededSamples = FIRDecimator.NeededSamples(MyLastRatio, finalSamples);

					aSignal.Data = Utils.ReSize(aSignal.Data, neededSamples);
					double[] filteredSamples = MyDecimator.Process(aSignal.Data, finalSamples);
					aSignal.Data = filteredSamples;
					intermediateSamples = aSignal.Data.length;
					aSignal.SampleRate = aSignal.SampleRate / decimationRatio;	// Corrects sampling frequency
				}
				
				/**
				 * Resize or zero-padding
				 */
				if(aSignal.Data.length>finalSamples)
				{
					aSignal.Data = Utils.ReSize(aSignal.Data, finalSamples);
				}
				else
				{
					// Rounds the sample count up to a power of two; 600 gives 1024, while 1024
					// stays 1024 and skips the padding.
					int zn = (int) Math.pow(2, Math.ceil(Math.log10(intermediateSamples)/Math.log10(2)));	// Round up to nearest power of 2

					if(zn!=intermediateSamples)
					{
						double[] oldData = Utils.Copy(aSignal.Data);
						// Start position for the old data in the padded array; for 600 into 1024
						// this is (1024/600)/2 = 0.
						int offset = (zn/intermediateSamples)/2;

						aSignal.Data = new double[zn];
						for(int i=0; i<intermediateSamples; i++)
						{
							aSignal.Data[i+offset] = oldData[i]; 
						}

						// The padded data goes through a forward and inverse transform, scaled by
						// 1/zn, and is flattened back to one real value per sample.
						double[] vectorSpectrum = SignalExtras.FFT(aSignal.Data, 0, aSignal.Data.length,Enumerations.WindowEnum.Rectangular);
						double[] aComplexTimeDomain = SignalExtras.ComplexIFFT(vectorSpectrum);
						double[] aScaledComplexTimeDomain = SignalExtras.ScaleArray(aComplexTimeDomain,
								1 / (double) aSignal.Data.length);
						double[] aResult = FlatComplexToRealTimeDomain(aScaledComplexTimeDomain);

						aSignal.Data = aResult;

					}
				}
			} else {
				Error = "Not TimeWave Data";
			}
		} catch (RuntimeException err) {
			Error = "FFT Error: " + err.getMessage();
		}

		return Error.equals("");
	}
	
	/**
	 * Band-passes a time waveform, forms the envelope from the filtered signal and its Hilbert
	 * transform, decimates by latestRatio with the cached FIR decimator, then trims or pads as the
	 * other overload does.
	 */
	public static boolean EnvelopeDetector(SignalData aSignal, double aWindowStartHz, double aWindowEndHz, int latestRatio, int finalSamples) {
		Error = "";
		try {
			int inputSamples = aSignal.Data.length;

			if (aSignal.SignalType == SignalTypes.TimeWaveform) {

				// Filter Stage
				BandFilter2(aSignal, aWindowStartHz, aWindowEndHz);

				// A copy of the filtered signal is kept because Hilbert overwrites aSignal.Data in
				// place.
				double[] filtered = Utils.Copy(aSignal.Data);

				// Hilbert Transform
				Hilbert(aSignal);
				double[] temp = Utils.Copy(aSignal.Data);

				// Envelope Detection Stage: temp holds the Hilbert transform of the filtered signal
				double[] env = new double[temp.length];
				for(int i=0; i<env.length; i++)
				{
					// Envelope as the magnitude of the pair (Hilbert value, filtered value); for 3
					// and 4 this gives 5.
					env[i] = Math.sqrt(Math.pow(temp[i],2)+Math.pow(filtered[i],2));
				}

				///////////////////////////
				// Decimation
				///////////////////////////
				int intermediateSamples = inputSamples;
				
				aSignal.Data = env;
				
				// Ratios of 0 or 1 skip decimation and leave the sample rate unchanged.
				if (latestRatio > 1) {
					/**
					 * Create signal decimator
					 */
					if ((MyDecimator == null) || (MyLastRatio != latestRatio)) {
						MyDecimator = new FIRDecimator(latestRatio);
						MyLastRatio = latestRatio;
					}

					
					// The data is resized to the length the decimator needs for finalSamples
					// outputs before processing.
					int neededSamples = FIRDecimator.NeededSamples(MyLastRatio, finalSamples);

					aSignal.Data = Utils.ReSize(aSignal.Data, neededSamples);
					double[] filteredSamples = MyDecimator.Process(aSignal.Data, finalSamples);
					aSignal.Data = filteredSamples;
					intermediateSamples = aSignal.Data.length;
					aSignal.SampleRate = aSignal.SampleRate / latestRatio;
				}
				
				

				/**
				 * Resize or zero-padding
				 */
				if(aSignal.Data.length>finalSamples)
				{
					aSignal.Data = Utils.ReSize(aSignal.Data, finalSamples);
				}
				else
				{
					// Power-of-two length used for padding; intermediateSamples is the decimated
					// length, or the input length when no decimation ran.
					int zn = (int) Math.pow(2, Math.ceil(Math.log10(intermediateSamples)/Math.log10(2)));	// Round up to nearest power of 2

					if(zn!=intermediateSamples)
					{
						double[] oldData = Utils.Copy(aSignal.Data);
						int offset = (zn/intermediateSamples)/2;

						aSignal.Data = new double[zn];
						for(int i=0; i<intermediateSamples; i++)
						{
							aSignal.Data[i+offset] = oldData[i]; 
						}

						double[] vectorSpectrum = SignalExtras.FFT(aSignal.Data, 0, aSignal.Data.length,Enumerations.WindowEnum.Rectangular);
						double[] aComplexTimeDomain = SignalExtras.ComplexIFFT(vectorSpectrum);
						double[] aScaledComplexTimeDomain = SignalExtras.ScaleArray(aComplexTimeDomain,
								1 / (double) aSignal.Data.length);
						double[] aResult = FlatComplexToRealTimeDomain(aScaledComplexTimeDomain);

						aSignal.Data = aResult;

					}
				}
			} else {
				Error = "Not TimeWave Data";
			}
		} catch (RuntimeException err) {
			Error = "FFT Error: " + err.getMessage();
		}

		return Error.equals("");
	}

	/**
	 * Turns a magnitude spectrum back into a time waveform, treating each magnitude as a real bin
	 * with zero imaginary part, and resets the noise bandwidth to 1.
	 */
	public static boolean IFFT(SignalData aSignal){
		Error = "";	
		try {

			if (aSignal.SignalType == SignalTypes.FFT) {
				
				// Magnitudes are interleaved with zero imaginary parts to form the complex vector
				// the inverse transform expects.
				double[] vectorSpectrum = WindowedRealDataToVectorArray(aSignal.Data,0,aSignal.Data.length,Enumerations.WindowEnum.Rectangular);
				
				// The window used by FFT is recovered from the stored noise bandwidth by exact
				// comparison: 1 gives Rectangular, 3.77 FlatTop, and any other value Hanning.
				Enumerations.WindowEnum original = Enumerations.WindowEnum.Hanning;
				if(aSignal.NoisePowerBandWidth == 1) {
					original = Enumerations.WindowEnum.Rectangular;
				}else if(aSignal.NoisePowerBandWidth == 1.36) {
					original = Enumerations.WindowEnum.Hanning;
				}else if(aSignal.NoisePowerBandWidth == 3.77) {
					original = Enumerations.WindowEnum.FlatTop;
				}
				
				double[] vectorTimeDomain = SignalExtras.ComplexIFFT(vectorSpectrum);
				double[] timeDomain = FlatComplexToRealTimeDomain(vectorTimeDomain);
				
				// Scaling by the recovered window's coherent gain over N undoes the correction
				// that FFT applied.
				double[] aScaledComplexTimeDomain = SignalExtras.ScaleArray(timeDomain,SignalExtras.WindowCoherentGain(original)/timeDomain.length);
				
				aSignal.Data = aScaledComplexTimeDomain;
				
				aSignal.SignalType = SignalTypes.TimeWaveform;
				aSignal.NoisePowerBandWidth = 1;
				
			} else {
				Error = "Not Spectrum Data";
			}
		} catch (RuntimeException err) {
			Error = "IFFT Error: " + err.getMessage();
		}
		
		return Error.equals("");
	}
	
	/**
	 * Zeroes every spectrum bin outside the given frequency range; it runs for any SignalType
	 * except TimeWaveform.
	 */
	public static boolean FFTFilter(SignalData ASignal, double aStartHz, double aEndHz) {
		Error = "";
		
		if (ASignal.SignalType != SignalTypes.TimeWaveform) {
			
			// An end frequency below 1 Hz means the default span of SampleRate/2.56, e.g. 1000 Hz
			// for a 2560 Hz rate.
			BinPositions bp = CalculateBinRange(ASignal,aStartHz,(aEndHz<1)?(ASignal.SampleRate/2.56):aEndHz);
			for(int i=0; i< ASignal.Data.length;i++) {
				// Bins from StartPos to EndPos inclusive are kept; every other bin is set to zero.
				if ((i<bp.StartPos) || (i>bp.EndPos)) {
					ASignal.Data[i] = 0;
				}
			}
		}
		else {
			Error = "Wrong Domain Type";
		}
		
		return Error.equals("");
	}
	
	/**
	 * Converts a frequency range to inclusive bin indices, adding one to each index for FFT data
	 * and clamping both to the last bin.
	 */
	public static BinPositions CalculateBinRange(SignalData ASignal, double AStartHz, double AEndHz)
	{
		BinPositions bp = new BinPositions();
		// Offset of 1 for FFT data and 0 for other data, added to every computed position.
		int i = (ASignal.SignalType == SignalTypes.FFT) ? 1 : 0;
		int AStartPos = i;
		int AEndPos = (ASignal.Data.length)-1;

		double interval = SignalDataHelper.Interval(ASignal);
		// With a 2.5 Hz interval on FFT data, 10 Hz gives ceil(4)+1 = 5; a zero or negative
		// frequency or interval keeps the default.
		if(AStartHz>0 && interval>0) AStartPos = (int)Math.ceil(AStartHz / interval) + i;
		if(AEndHz>0 && interval>0) AEndPos = (int)Math.ceil(AEndHz / interval) + i;
		
		int	maxBin = ASignal.Data.length;

		// Only the start is clamped to the offset at the low end; both positions are clamped to
		// the last bin at the high end.
		if(AStartPos<0) AStartPos=i;
		if(AStartPos>=maxBin) AStartPos=maxBin-1;
		if(AEndPos>=maxBin) AEndPos=maxBin-1;

		bp.StartPos = AStartPos;
		bp.EndPos=AEndPos;

		return bp;
	}
	
	/**
	 * Band-passes a time waveform by zeroing spectrum bins outside a band and its mirror image,
	 * removing DC, and transforming back to a real signal.
	 */
	public static boolean BandFilter2(SignalData aSignal, double aStartHz, double aEndHz) {
		Error = "";

		if (aSignal.SignalType == SignalTypes.TimeWaveform) {

			double[] vectorSpectrum = SignalExtras.FFT(aSignal.Data, 0, aSignal.Data.length,Enumerations.WindowEnum.Rectangular);
			// Bin spacing in Hz; 2560 Hz over 1024 samples gives 2.5 Hz, so 10 Hz to 1000 Hz maps
			// to bins 4 to 400.
			double interval = aSignal.SampleRate/aSignal.Data.length;

			// Starting bins beyond N/2 are pulled back to N/2-1.
			int binStart = (int) Math.ceil(aStartHz/interval);
			if(binStart>(aSignal.Data.length/2))	binStart = (aSignal.Data.length/2)-1;

			// MAX
			int binEnd = (int) Math.ceil(aEndHz/interval);
			// An end beyond N/2 becomes N/2-1; for the WMV application it is then doubled, e.g.
			// 1022 for N=1024, which moves the mirror start to bin 1.
			if( binEnd>(aSignal.Data.length/2))	{
				binEnd = (aSignal.Data.length/2)-1;
				if(MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
					binEnd = binEnd*2;
				}
				
			}

			// Mirror
			int mirrorBinStart = aSignal.Data.length-binEnd-1;
			// Mirror range for the upper half of the spectrum; for N=1024 and bins 4 to 400 it is
			// 623 to 1019.
			int mirrorBinEnd = aSignal.Data.length-binStart-1;


			int half = vectorSpectrum.length/2;
			// Both parts of bin 0 are cleared, so the output always has zero mean.
			vectorSpectrum[0] = 0;
			vectorSpectrum[1] = 0;	// Remove DC component.

			// Walks bins 1 to N-1, keeping a bin only when it lies in the main range or the mirror
			// range.
			for (int i = 1; i < half; i++) {
				if (!(i < binStart || ((i > binEnd) && i < mirrorBinStart)|| i > mirrorBinEnd)) {

					// pass band
				} else {
					vectorSpectrum[i * 2] = 0;
					vectorSpectrum[i * 2 + 1] = 0;
				}
			}			
				
			// The inverse transform is scaled by 1/N and flattened by summing real and imaginary
			// parts.
			double[] aComplexTimeDomain = SignalExtras.ComplexIFFT(vectorSpectrum);
			double[] aScaledComplexTimeDomain = SignalExtras.ScaleArray(aComplexTimeDomain,
					1 / (double) aSignal.Data.length);
			double[] aResult = FlatComplexToRealTimeDomain(aScaledComplexTimeDomain);

			aSignal.Data = aResult;

		} else {
			Error = "Wrong Domain Type";
		}
		return Error.equals("");
	}
	
	/**
	 * Band-passes a time waveform in the time domain with three biquads in series, a high-pass, a
	 * low-pass and a second high-pass, writing results straight into aSignal.Data.
	 */
	public static boolean BandFilter3(SignalData aSignal, double aStartHz, double aEndHz) {
		Error = "";

		if (aSignal.SignalType == SignalTypes.TimeWaveform) {

			// env refers to the same array as aSignal.Data, so each filter pass changes the signal
			// in place.
			double[] env = aSignal.Data;

			// Setup specs and back values buffer 
			lpf_para para1 = new lpf_para();
			// Every stage reuses this state object after zeroing it, so each filter pass starts
			// from rest rather than from the last outputs of the previous pass.
			lpf_old_data back1 = new lpf_old_data();

			// Setup HPF.
			para1 = IMV_HPF_set((int)aSignal.SampleRate, aStartHz, 0.707);
			// Initializing buffer 
			back1.x2 = 0;
			back1.x1 = 0;
			back1.y2 = 0;
			back1.y1 = 0;	// set input value
			for(int i=0; i<env.length; i++)
			{
				// IMV filter
				back1 = IMV_Filter(env[i], para1, back1);	
				env[i] = back1.y1;
			}

			// Setup LPF, cutoff limited to half the sample rate
			double lpfCutHz = 0;
			// The low-pass cutoff is limited to the Nyquist frequency, e.g. 6000 Hz requested at
			// 10000 Hz is used as 5000 Hz.
			if(aEndHz>(aSignal.SampleRate/2))
			{
				lpfCutHz = aSignal.SampleRate/2;
			}
			else
			{
				lpfCutHz = aEndHz;
			}
			para1 = IMV_LPF_set((int)aSignal.SampleRate, lpfCutHz, 0.707);
			// Initializing buffer 
			back1.x2 = 0;
			back1.x1 = 0;
			back1.y2 = 0;
			back1.y1 = 0;	// set input value
			// Second pass: low-pass over the already high-passed data.
			for(int i=0; i<env.length; i++)
			{
				// IMV filter
				back1 = IMV_Filter(env[i], para1, back1);	
				env[i] = back1.y1;
			}

			// Setup 2nd HPF.
			para1 = IMV_HPF_set((int)aSignal.SampleRate, aStartHz, 0.707);  

			// Initializing buffer 
			back1.x2 = 0;
			back1.x1 = 0;
			back1.y2 = 0;
			back1.y1 = 0;	// set input value

			// Third pass repeats the high-pass with the same cutoff, which steepens the
			// low-frequency roll-off.
			for(int i=0; i<env.length; i++)
			{
				// IMV filter
				back1 = IMV_Filter(env[i], para1, back1);	
				env[i] = back1.y1;
			}

			aSignal.Data = env;

		}
		else 
		{
			Error = "Wrong Domain Type";
		}
		return Error.equals("");
	}
	
	/** Collapse complex data (interleaved vector format) to a real signal by summing real and imaginary parts.
	 * 
	 * 	@param aComplexTimeDomain	Interleaved double array of real and imaginary values
	 * 
	 *	@return signal 	The array of complex numbers is summed and collapsed.
	 */
	public static double[] FlatComplexToRealTimeDomain(double[]aComplexTimeDomain){
		// Flatten out the IFFT.

		double[] result = new double[aComplexTimeDomain.length/2];

		// Each output adds the real and imaginary values of one complex pair; (3, -1) gives 2.
		for(int i=0;i<result.length;i++)
		{
			result[i] = aComplexTimeDomain[i*2]+aComplexTimeDomain[i*2+1];
		}


		return result;
	}
	
	/** Applies a window to signal data and creates and interleaved vector of real and imaginary parts.
	 * 
	 * 	@param aData 		Real signal data
	 * 	@param aOffset 		Offset into the data to start windowing
	 * 	@param aLength 		Number of samples to return
	 * 	@param aWindow 		Window
	 * 
	 *	@return vector 		The windowed data with alternate elements containing real data and zero padding.
	 */
	public static double[] WindowedRealDataToVectorArray(double[] aData, int aOffset, int aLength, Enumerations.WindowEnum aWindow){
		// Output holds aLength complex pairs, so aOffset+aLength must not exceed the input length.
		double[] aVector = new double[aLength * 2];
		for (int n = 0; n < aLength; n++) {
			// Each sample is multiplied by the window value for its position n out of aLength,
			// with a zero imaginary part.
			aVector[n * 2] = aData[aOffset + n] * SignalExtras.Window(aWindow, n,aLength);
			aVector[n * 2 + 1] = 0;
		}
		return aVector;
	}
	
	/** Resample current data by (above) multiplier integer and changes the sample rate to match.
	 * 
	 * 	@param ASignal		SignalData object
	 * 	@param AMultiplier	A multiplier to resample data by. This can be +ve for upsampling, or -ve for downsampling.
	 * 
	 *	@return boolean		Operation status (true if ok else false)
	 */
	public static boolean ReSample(SignalData ASignal, int AMultiplier)
	{
		// A multiplier of 0 changes nothing and returns true.
		Error = "";
		if(ASignal.SignalType == SignalTypes.TimeWaveform)
		{
			try
			{
				double[] inData =Utils.Copy(ASignal.Data);

				// Upsampling inserts zeros: three samples a, b, c with multiplier 2 become a, 0,
				// b, 0, c, 0, and the rate doubles.
				if(AMultiplier>0){
					ASignal.Data = new double[inData.length*AMultiplier];
					for(int i=0,inIndex=0;i<ASignal.Data.length;i++)
					{
						if(i%AMultiplier == 0)
						{
							ASignal.Data[i] = inData[inIndex];
							inIndex++;
						}
						else
						{
							ASignal.Data[i] = 0;
						}
					}
					
					ASignal.SampleRate = ASignal.SampleRate*AMultiplier;
				}
				else if(AMultiplier<0)
				{
					// Negative multipliers downsample by their absolute value and divide the rate
					// by it.
					int step=Math.abs(AMultiplier);
					// Downsampling keeps every step-th sample. 10 samples with step 3 give 4
					// outputs, from samples 0, 3, 6 and 9.
					ASignal.Data = new double[(inData.length + step - 1)/step];
					int outIndex=0;
					for(int i=0;i<inData.length;i+=step)
					{
						ASignal.Data[outIndex]=inData[i];
						outIndex++;
					}
					ASignal.SampleRate = ASignal.SampleRate / step;
				}				
			}
			catch(Exception err){
				Error = err.getMessage();
			}
		}
		else
		{
			Error = "Wrong Domain Type";
		}
		
		return (Error == "");
	}
	
	/**
	 * Converts velocity or displacement data to acceleration by one or two differentiations, using
	 * the spectral helper for FFT data and the time-domain helper otherwise; any exception sets
	 * Error to "Maths Error".
	 */
	public static boolean Acceleration(SignalData ASignal, double ScaleVA, double ScaleDV)
	{
		Error = "";
		try
		{
			if(ASignal.SignalType == SignalTypes.FFT)
			{
				if (ASignal.DomainType != SignalDomainTypes.Acceleration)
				{
					if (ASignal.DomainType == SignalDomainTypes.Velocity)
					{
						ASignal.Data = SignalFunctionsHelper.DifferentiateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleVA);
						ASignal.DomainType = SignalDomainTypes.Acceleration;
					}
					else if (ASignal.DomainType == SignalDomainTypes.Displacement)
					{
						// Displacement is differentiated twice, first with the
						// displacement-to-velocity scale, then with the velocity-to-acceleration
						// scale.
						ASignal.Data = SignalFunctionsHelper.DifferentiateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleDV);
						ASignal.Data = SignalFunctionsHelper.DifferentiateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleVA);
						ASignal.DomainType = SignalDomainTypes.Acceleration;
					}
				}				
			}
			else // Time Domain
			{
				if (ASignal.DomainType != SignalDomainTypes.Acceleration)
				{
					if (ASignal.DomainType == SignalDomainTypes.Velocity)
					{
						ASignal.Data = SignalFunctionsHelper.Differentiate(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleVA);
						ASignal.DomainType = SignalDomainTypes.Acceleration;
					}
					else if (ASignal.DomainType == SignalDomainTypes.Displacement)
					{
						ASignal.Data = SignalFunctionsHelper.Differentiate(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleDV);
						ASignal.Data = SignalFunctionsHelper.Differentiate(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleVA);
						ASignal.DomainType = SignalDomainTypes.Acceleration;
					}
				}
			}
		}
		catch(Exception e)
		{
			Error = "Maths Error";
		}
		
		if(Error.equals(""))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	/**
	 * Converts acceleration or displacement data to velocity, integrating or differentiating once;
	 * data already in velocity or another domain is left unchanged.
	 */
	public static boolean Velocity(SignalData ASignal, double ScaleAV, double ScaleDV)
	{
		Error = "";
		try
		{
			if(ASignal.SignalType == SignalTypes.FFT)
			{
				if (ASignal.DomainType != SignalDomainTypes.Velocity)
				{
					if (ASignal.DomainType == SignalDomainTypes.Acceleration)
					{
						ASignal.Data = SignalFunctionsHelper.IntegrateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleAV);
						ASignal.DomainType = SignalDomainTypes.Velocity;
					}
					else if (ASignal.DomainType == SignalDomainTypes.Displacement)
					{
						// Displacement spectra are differentiated once with ScaleDV to reach
						// velocity.
						ASignal.Data = SignalFunctionsHelper.DifferentiateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleDV);
						ASignal.DomainType = SignalDomainTypes.Velocity;
					}
				}				

			}
			else // Time Domain
			{
				if (ASignal.DomainType != SignalDomainTypes.Velocity)
				{
					if (ASignal.DomainType == SignalDomainTypes.Acceleration)
					{
						// Time-domain acceleration is integrated by SignalExtras.Integrate with
						// arguments 10 and 1 and the ScaleAV factor.
						SignalExtras.Integrate(ASignal, 10, 1, ScaleAV);
						// For the WMV application the integrated signal is then low-passed at
						// SampleRate/2.56, e.g. 1000 Hz for a 2560 Hz rate.
						if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
							lpf_para para1 = new lpf_para();
							lpf_old_data back1 = new lpf_old_data();
							para1 = IMV_LPF_set((int)ASignal.SampleRate, (int)(ASignal.SampleRate/2.56), 0.707);  
							// Initializing buffer 
							back1.x2 = 0;
							back1.x1 = 0;
							back1.y2 = 0;
							back1.y1 = 0;	// set input value
							for(int i=0; i<ASignal.Data.length; i++)
							{
								// IMV filter
								back1 = IMV_Filter(ASignal.Data[i], para1, back1);	
								ASignal.Data[i] = back1.y1;
							}
						}
					}
					else if (ASignal.DomainType == SignalDomainTypes.Displacement)
					{
						ASignal.Data = SignalFunctionsHelper.Differentiate(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleDV);
						ASignal.DomainType = SignalDomainTypes.Velocity;
					}
				}
			}	
		}
		catch(Exception e)
		{
			Error = "Maths Error";
		}
		
		if(Error.equals(""))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Converts velocity or acceleration data to displacement by one or two integrations, spectral
	 * for FFT data and through SignalExtras.Integrate otherwise.
	 */
	public static boolean Displacement(SignalData ASignal, double ScaleAV, double ScaleVD)
	{
		Error = "";
		try
		{
			if (ASignal.SignalType == SignalTypes.FFT)
			{
				if (ASignal.DomainType != SignalDomainTypes.Displacement)
				{
					if (ASignal.DomainType == SignalDomainTypes.Velocity)
					{
						ASignal.Data = SignalFunctionsHelper.IntegrateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleVD);
						ASignal.DomainType = SignalDomainTypes.Displacement;
					}
					else if (ASignal.DomainType == SignalDomainTypes.Acceleration)
					{
						ASignal.Data = SignalFunctionsHelper.IntegrateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleAV);
						ASignal.Data = SignalFunctionsHelper.IntegrateFFT(ASignal.Data, SignalDataHelper.Interval(ASignal), ScaleVD);
						ASignal.DomainType = SignalDomainTypes.Displacement;
					}
				}				
			}
			else // Time Domain
			{
				if (ASignal.DomainType != SignalDomainTypes.Displacement)
				{
					if (ASignal.DomainType == SignalDomainTypes.Velocity)
					{
						SignalExtras.Integrate(ASignal, 10, 1, ScaleVD);
					}
					else if (ASignal.DomainType == SignalDomainTypes.Acceleration)
					{
						// The high-pass setting for the double integration is read from the stored
						// displacement HPF option index.
						int HPF = TraceDisplacementHPFOption.forRealValue(CoreSettings.SingleMeasurementDisplacementHPFIndex);

						// Acceleration is integrated twice in one call with the product of both
						// scale factors.
						SignalExtras.Integrate(ASignal, HPF, 2, ScaleAV * ScaleVD);
						if (MyApp.getApplicationName() == MyApp.ApplicationEnum.WMV) {
							lpf_para para1 = new lpf_para();
							lpf_old_data back1 = new lpf_old_data();
							para1 = IMV_LPF_set((int)ASignal.SampleRate, (int)(ASignal.SampleRate/2.56), 0.707);  
							// Initializing buffer 
							back1.x2 = 0;
							back1.x1 = 0;
							back1.y2 = 0;
							back1.y1 = 0;	// set input value
							for(int i=0; i<ASignal.Data.length; i++)
							{
								// IMV filter
								back1 = IMV_Filter(ASignal.Data[i], para1, back1);	
								ASignal.Data[i] = back1.y1;
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Error = "Maths Error";
		}
		
		if(Error.equals(""))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Subtracts the mean from every sample of a time waveform; 1, 2, 3 becomes -1, 0, 1.
	 */
	public static boolean RemoveDCOffset(SignalData ASignal)
	{
		Error = "";
		if (ASignal.SignalType == SignalTypes.TimeWaveform)
		{
			double dcOffset = SignalInfo.Mean(ASignal);
			for(int i=0; i<ASignal.Data.length;i++)
			{
				ASignal.Data[i] = ASignal.Data[i] - dcOffset;
			}
		}
		else
		{
			Error = "Wrong Domain Type";
		}
		
		return (Error.equals(""));
	}
	
	/**
	 * Builds low-pass biquad coefficients from the sample rate, cutoff and Q; at 1000 Hz, 250 Hz
	 * and Q 0.707 they are b = 0.5, 1, 0.5 and a ≈ 1.707, 0, 0.293.
	 */
	public static lpf_para IMV_LPF_set(int sampleRate, double cutoff, double Q)
	{
		lpf_para spec = new lpf_para();
	
		// Cutoff as an angle per sample; 250 Hz at 1000 Hz gives π/2.
		double omega = 2 * Math.PI * cutoff/sampleRate;
		double sn = Math.sin(omega);
		double cs = Math.cos(omega);
		double alpha = sn/(2 * Q);
		
		// The b terms sum to 2(1-cs) and the a terms also sum to 2(1-cs), so the DC gain is
		// exactly 1.
		spec.b0 = (1-cs) / 2;
		spec.b1 = 1 - cs;
		spec.b2 = (1-cs) / 2;
		spec.a0 = 1 + alpha;
		spec.a1 = -2 * cs;
		spec.a2 = 1 - alpha;
		
		return spec;
	}
	
	/**
	 * Builds high-pass biquad coefficients in the same form as IMV_LPF_set; at 1000 Hz, 250 Hz and
	 * Q 0.707 the b terms are 0.5, -1, 0.5.
	 */
	public static lpf_para IMV_HPF_set(int sampleRate, double cutoff, double Q)
	{
		lpf_para spec = new lpf_para();

		// sampling frequency, cutoff frequency, Q value
		double omega = 2 * Math.PI * cutoff / sampleRate;
		double sn = Math.sin(omega);
		double cs = Math.cos(omega);
		double alpha = sn/(2 * Q);
		
		// The b terms sum to zero, so a constant input decays to zero output.
		spec.b0 = (1 + cs) / 2;
		spec.b1 = -(1 + cs);
		spec.b2 = (1 + cs) / 2;
		spec.a0 = 1 + alpha;
		spec.a1 = -2 * cs;
		spec.a2 = 1 - alpha;
		
		return spec;
	}
	
	/**
	 * Applies one biquad step and returns a new state object; Old_data is read but not changed, so
	 * callers must keep the returned state for the next sample.
	 */
	public static lpf_old_data IMV_Filter(double input, lpf_para spec, lpf_old_data Old_data)
	{
		double buff;
		lpf_old_data result = new lpf_old_data();
		
		// Output is the difference equation normalised by a0, combining the current input, the two
		// previous inputs and the two previous outputs.
		buff = (spec.b0/spec.a0)*input 
				+ (spec.b1/spec.a0)*Old_data.x1 
				+ (spec.b2/spec.a0)*Old_data.x2 
				- (spec.a1/spec.a0)*Old_data.y1 
				- (spec.a2/spec.a0)*Old_data.y2;

		// State shifts one step: the old x1 and y1 become x2 and y2, and the new input and output
		// become x1 and y1.
		result.x2 = Old_data.x1;
		result.x1 = input;
		result.y2 = Old_data.y1;
		result.y1 = buff;
		
	return result;
	}
}
