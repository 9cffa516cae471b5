/*
 * Maps two trace modes to ints by declaration position: getValue returns the ordinal, forValue(1)
 * gives Recorder and forValue(2) throws ArrayIndexOutOfBoundsException, and getOptionStrings lists
 * names in order.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceModeOption {
    Normal,
    Recorder;

    public int getValue()
    {
        return this.ordinal();
    }

    public static TraceModeOption forValue(int value) {
        return TraceModeOption.values()[value];
    }


    public static String[] getOptionStrings() {
        String[] result = new String[TraceModeOption.values().length];
        int index = 0;

        for (TraceModeOption item : TraceModeOption.values()) {
            result[index++] = item.name();
        }

        return result;
    }
}
