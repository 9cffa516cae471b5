/*
 * Four enveloper choices, converted to and from indices 0 to 3 by declaration order.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum OverallEnveloperOption {
    E1,
    E2,
    E3,
    E4;

    public int getValue() {
        return this.ordinal();
    }

    public static OverallEnveloperOption forValue(int value) {
        return values()[value];
    }
}
