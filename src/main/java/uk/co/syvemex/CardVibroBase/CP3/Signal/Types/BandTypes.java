/*
 * Filter band kinds, mapped to and from their zero-based declaration position, e.g. BandPass is 2.
 */
package uk.co.syvemex.CardVibroBase.CP3.Signal.Types;

/**
 * Filter band types
 *
 */
public enum BandTypes {

	LowPass,
	HighPass,
	BandPass,
	BandStop;
	
	public int getValue()
	{
		return this.ordinal();
	}	

	public static BandTypes forValue(int value)
	{
		return values()[value];
	}
	
}
