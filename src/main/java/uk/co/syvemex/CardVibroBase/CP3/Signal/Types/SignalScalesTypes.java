package uk.co.syvemex.CardVibroBase.CP3.Signal.Types;

/**
 * Signal Scale Types
 *
 */
public enum SignalScalesTypes {

	Normal,		//!< Normal (linear) Scales	
	dB;			//!< Decibel Scale
		
	/**
	 * Normal is 0 and dB is 1 by declaration order.
	 */
	public int getValue()
	{
		return this.ordinal();
	}	

	/**
	 * Any value other than 0 or 1 throws.
	 */
	public static SignalScalesTypes forValue(int value)
	{
		return values()[value];
	}		
}
