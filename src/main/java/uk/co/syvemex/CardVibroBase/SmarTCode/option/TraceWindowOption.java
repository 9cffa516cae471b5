/*
 * Numbers three window choices by declaration order: getValue is the ordinal and forValue(2) gives
 * FlatTop, so reordering constants changes every int mapping; getOptionStrings returns names in
 * that order.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceWindowOption {
    Hanning,
    Rectangular,
    FlatTop;

    public int getValue()
    {
        return this.ordinal();
    }

    public static TraceWindowOption forValue(int value) {
        return TraceWindowOption.values()[value];
    }


    public static String[] getOptionStrings() {
        String[] result = new String[TraceWindowOption.values().length];
        int index = 0;

        for (TraceWindowOption item : TraceWindowOption.values()) {
            result[index++] = item.name();
        }

        return result;
    }
}
