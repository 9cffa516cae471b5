package uk.co.syvemex.CardVibroBase.CP3.Signal.Types;

/**
 * Signal Domain Types
 *
 */
public enum SignalDomainTypes {

	None,				//!< Unknown Units
	Acceleration,		//!< Acceleration
	Velocity,			//!< Velocity
	Displacement;		//!< Displacement
	
	/**
	 * The value is the ordinal, so reordering or inserting constants changes what stored numbers
	 * mean; None is 0.
	 */
	public int getValue()
	{
		return this.ordinal();
	}	

	/**
	 * A value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static SignalDomainTypes forValue(int value)
	{
		return values()[value];
	}	
	
}
