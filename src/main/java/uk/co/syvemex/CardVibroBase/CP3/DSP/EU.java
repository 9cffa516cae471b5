/*
 * Converts frequency values between Hz, RPM and KCPM, and scales Hz into orders. For example, 6
 * KCPM gives 1000·6/60 = 100 Hz.
 */
package uk.co.syvemex.CardVibroBase.CP3.DSP;

public class EU
{
	public static double KCPMToHz(double AValue)
	{
		return 1000d * (AValue / 60d);
	}

	public static double HzToKCPM(double AValue)
	{
		return 60d * (AValue / 1000d);
	}

	public static double HzToOrders(double AValue, double AOrdersOfHz)
	{
		// An order frequency of zero divides by 1, so the Hz value comes back unchanged.
		return AValue / ((AOrdersOfHz == 0) ? 1 : AOrdersOfHz);
	}

	public static double HzToRPM(double AValue)
	{
		return AValue * 60d;
	}

	public static double RPMToHz(double AValue)
	{
		return AValue / 60d;
	}
}
