/*
 * Maps three collection kinds to and from their declaration index, and out-of-range indices throw.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum CollectionOption {
    Overall,
    TimeDomain,
    Spectrum;

    public int getValue() {
        return this.ordinal();
    }

    public static CollectionOption forValue(int value) {
        return values()[value];
    }
}
