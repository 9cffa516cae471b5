package uk.co.syvemex.CardVibroBase.CP3.Signal.Types;

/**
 * Window Types
 *
 */
public enum WindowTypes {
	
	Rectangular,	//!< Rectangular Window
	Hamming,		//!< Hamming Window	
	Hanning,		//!< Hanning Window
	Blackman,		//!< Blackman Window
	FlatTop;		//!< Flat Top Window		

	/**
	 * Rectangular 0 through FlatTop 4; new windows must be appended to keep stored values valid.
	 */
	public int getValue()
	{
		return this.ordinal();
	}	

	/**
	 * A value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public static WindowTypes forValue(int value)
	{
		return values()[value];
	}	
}
