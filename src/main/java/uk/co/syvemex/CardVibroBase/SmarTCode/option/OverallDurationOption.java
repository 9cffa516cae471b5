/*
 * Three overall durations keyed by declaration index, which Tools.OverallDurationToSamples turns
 * into sample counts.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum OverallDurationOption {
    MS_100,
    MS_500,
    MS_1000;

    public int getValue() {
        return this.ordinal();
    }

    public static OverallDurationOption forValue(int value) {
        return values()[value];
    }
}
