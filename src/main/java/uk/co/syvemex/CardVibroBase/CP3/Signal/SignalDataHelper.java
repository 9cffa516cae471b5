/*
 * Static helpers for SignalData: one makes a copy with its own sample array, the other gives the
 * spacing between adjacent samples or bins.
 */
package uk.co.syvemex.CardVibroBase.CP3.Signal;

import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;

public class SignalDataHelper {

public static SignalData Clone(SignalData ASignal) {
	SignalData aResult = new SignalData();
	
	aResult.DomainType = ASignal.DomainType;
	
	// Copied element by element, so later edits to the copy's samples leave the source unchanged.
	aResult.Data = new double[ASignal.Data.length];
	for (int i = 0; i < ASignal.Data.length; i++) {
		aResult.Data[i] = ASignal.Data[i];
	}
	
	aResult.SignalType = ASignal.SignalType;
	aResult.SpecialType = ASignal.SpecialType;
	aResult.NoisePowerBandWidth = ASignal.NoisePowerBandWidth;
	aResult.SampleRate = ASignal.SampleRate;
	aResult.Scale = ASignal.Scale;
	aResult.RPM = ASignal.RPM;
	
	return aResult;
}
//----------------------------------------------------------------------------------------
public static double Interval(SignalData ASignal) {
	double aResult = 1;
	
	
	// With no sample rate or fewer than two samples the spacing stays 1; for example, a time
	// waveform at 1000 gives 0.001, while another type with 500 points gives 1000/1000 = 1.
	if ((ASignal.SampleRate > 0) && (ASignal.Data.length > 1)) {
		if (ASignal.SignalType == SignalTypes.TimeWaveform) {
			aResult = 1.0 / ASignal.SampleRate;
		} else {
			aResult = ASignal.SampleRate / (ASignal.Data.length * 2);
		}
	} 
	
	return aResult;
}
//----------------------------------------------------------------------------------------
}
