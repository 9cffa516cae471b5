package uk.co.syvemex.CardVibroBase.CP3.Signal.Types;

/** 
 *  Signal Types
 *
 */
public enum SignalTypes {

	TimeWaveform,	//!< A Time Waveform Signal
	FFT;			//!< An FFT Signal		

	/**
	 * TimeWaveform 0, FFT 1, taken from declaration order.
	 */
	public int getValue()
	{
		return this.ordinal();
	}	

	/**
	 * Any value other than 0 or 1 throws.
	 */
	public static SignalTypes forValue(int value)
	{
		return values()[value];
	}
	
}
