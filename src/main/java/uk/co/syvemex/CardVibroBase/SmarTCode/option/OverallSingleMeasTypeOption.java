/*
 * Four single measurement types, A, V, D and E, converted to and from indices 0 to 3 by
 * declaration order.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum OverallSingleMeasTypeOption {
    A,
    V,
    D,
    E;

    public int getValue() {
        return this.ordinal();
    }

    public static OverallSingleMeasTypeOption forValue(int value) {
        return values()[value];
    }
}
