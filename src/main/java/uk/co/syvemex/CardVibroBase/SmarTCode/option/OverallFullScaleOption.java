/*
 * Has a single constant, Auto, so getValue is always 0 and forValue accepts only 0.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum OverallFullScaleOption {
    Auto;

    public int getValue() {
        return this.ordinal();
    }

    public static OverallFullScaleOption forValue(int value) {
        return values()[value];
    }
}
