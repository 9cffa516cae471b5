/*
 * Three token kinds, Base, Status and Collect, mapped to indices 0 to 2.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TokenOption {
    Base,
    Status,
    Collect;

    public int getValue() {
        return this.ordinal();
    }

    public static TokenOption forValue(int value) {
        return values()[value];
    }
}
