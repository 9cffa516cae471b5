package uk.co.syvemex.CardVibroBase.CP3.DSP;

public enum AveragerTypes
{
    //linear cumulative mean...
    Stable,
    //exponentially weighted mean...
    Exponential,
    //highest value held...
    PeakHold;

    /**
     * The value is the ordinal, so reordering the constants changes the stored numbers. forValue
     * throws on an out-of-range index.
     */
    public int getValue() {
        return this.ordinal();
    }

    public static AveragerTypes forValue(int value) {
        return values()[value];
    }
}
