/*
 * Three averaging types. getOptionStrings gives their full constant names and abbreviationForValue
 * gives four-letter short forms.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceAverageTypeOption {
    Stable,
    Exponential,
    PeakHold;

    public int getValue() {
        return this.ordinal();
    }

    public static TraceAverageTypeOption forValue(int value) {
        return values()[value];
    }

    /**
     * Works on the raw index: 1 gives EXPO and 2 gives PEAK. 0 and any other number, including
     * out-of-range ones, give STAB.
     */
    public static String abbreviationForValue(int value) {
        String result = "STAB";
        if (value == 1)
            result= "EXPO";
        else if (value == 2)
            result= "PEAK";
        return result;
    }

    public static String[] getOptionStrings() {
        String[] arr = new String[values().length];
        int i = 0;
        for (TraceAverageTypeOption value : values())
            arr[i++] = value.name();
        return arr;
    }

}
