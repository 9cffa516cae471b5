/*
 * Stores a No/Yes flag as an index where No is 0 and Yes is 1, and other indices throw.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum OverallSingleMeasSelectOption {
    No,
    Yes;

    public int getValue() {
        return this.ordinal();
    }

    public static OverallSingleMeasSelectOption forValue(int value) {
        return values()[value];
    }
}
