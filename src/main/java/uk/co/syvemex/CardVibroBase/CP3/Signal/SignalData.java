/*
 * Holds one signal's samples together with their type, special type, scale, domain, sample rate,
 * noise power bandwidth and RPM, starting as an empty acceleration time waveform.
 */
package uk.co.syvemex.CardVibroBase.CP3.Signal;

import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalDomainTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalScalesTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalSpecialTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;

public class SignalData {
public double[] Data;
public SignalTypes SignalType;
public SignalSpecialTypes SpecialType;
public double NoisePowerBandWidth;
public double SampleRate;
public SignalScalesTypes Scale;
public SignalDomainTypes DomainType;
public double RPM;
 
//----------------------------------------------------------------------------------------
    public SignalData(){
    	// Starts with an empty array rather than null, so Data.length is safe to read; SampleRate,
    	// NoisePowerBandWidth and RPM stay zero.
    	Data = new double[0];
    	SignalType = SignalTypes.TimeWaveform;
    	SpecialType = SignalSpecialTypes.Normal;
    	DomainType = SignalDomainTypes.Acceleration;
    	Scale = SignalScalesTypes.Normal;
    }

}
