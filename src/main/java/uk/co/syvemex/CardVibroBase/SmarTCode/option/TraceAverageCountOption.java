/*
 * Offers four averaging counts, each with a display label and a numeric count. getOptionStrings
 * returns the labels in declaration order, so a position in that list equals the ordinal.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceAverageCountOption {
    A_1,
    A_2,
    A_4,
    A_8;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * A_1 is labelled "None" while getRealValue still returns 1 for it, so the text and the number
     * differ for that entry only.
     */
    public String getNiceName() {
        String str = "";
        switch (this) {
            case A_1:
                str = "None";
                break;
            case A_2:
                str = "2";
                break;
            case A_4:
                str = "4";
                break;
            case A_8:
                str = "8";
                break;
        }
        return str;
    }

    /**
     * Equals 2 to the power of the ordinal: index 0 gives 1, 1 gives 2, 2 gives 4 and 3 gives 8.
     */
    public int getRealValue() {
        int value = 1;
        switch (this) {
            case A_1:
                value = 1;
                break;
            case A_2:
                value = 2;
                break;
            case A_4:
                value = 4;
                break;
            case A_8:
                value = 8;
                break;
        }
        return value;
    }

    public static TraceAverageCountOption forValue(int value) {
        return values()[value];
    }

    public static String[] getOptionStrings() {
        String[] arr = new String[values().length];
        int i = 0;
        for (TraceAverageCountOption value : values())
            arr[i++] = value.getNiceName();
        return arr;
    }

}
