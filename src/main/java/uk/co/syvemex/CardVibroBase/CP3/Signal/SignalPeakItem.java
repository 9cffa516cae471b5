package uk.co.syvemex.CardVibroBase.CP3.Signal;

/*
 *******************************************************************************
 * Summary: Store the position and value of a peak
 *******************************************************************************
 */
public class SignalPeakItem {
    /**
     * Position is in the signal's interval units, meaning Hz for spectra.
     */
    public double Position;
    public double Value;
}
