/*
 * Identifies each configurable measurement setting by a number equal to its declaration position,
 * from CollectionSelection at 0 to SensitivityOffsetValue at 16.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum PropertyOption {
    CollectionSelection,
    FullScaleOverallSelection,
    DurationOverallSelection,
    EnveloperOverallSelection,
    SingleMeasCheckBox,
    SingleMeasTypeSelection,
    ModeSelection,
    DurationTraceSelection,
    MeasTypeSelection,
    FullScaleTraceSelection,
    EndFreqSelection,
    LinesSelection,
    AverageTypeSelection,
    AverageCountSelection,
    WindowSelection,
    SensitivityGainValue,
    SensitivityOffsetValue;

    public int getValue() {
        return this.ordinal();
    }

    public static PropertyOption forValue(int value) {
        // Throws ArrayIndexOutOfBoundsException outside 0 to 16, and inserting a constant shifts
        // every later number.
        return values()[value];
    }
}
