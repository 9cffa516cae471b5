package uk.co.syvemex.CardVibroBase.CP3.Signal.Types;

/**
 * Signal Special Types
 *
 */
public enum SignalSpecialTypes {

	Normal,			//!< Standard
	Enveloped,		//!< Enveloped signal
	HF;				//!< High Frequency Mode

	/**
	 * Normal 0, Enveloped 1, HF 2, taken from declaration order.
	 */
	public int getValue()
	{
		return this.ordinal();
	}	

	/**
	 * A value outside 0 to 2 throws.
	 */
	public static SignalSpecialTypes forValue(int value)
	{
		return values()[value];
	}		
}
