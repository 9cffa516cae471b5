/*
 * Eight line-count settings that double from 100 to 12800. forRealValue turns an index into its
 * count, and getNiceName shows that count as a decimal string.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceLinesOption {
    L_100,
    L_200,
    L_400,
    L_800,
    L_1600,
    L_3200,
    L_6400,
    L_12800;

    public int getValue() {
        return this.ordinal();
    }

    public String getNiceName() {
        return String.valueOf(forRealValue(this.ordinal()));
    }

    public static TraceLinesOption forValue(int value) {
        return values()[value];
    }

    public static int forRealValue(int index) {
        // Each count is 100 times 2 to the index, e.g. index 3 gives 800. The default 12800 covers
        // index 7 and any index outside 0 to 6, so a bad index reads as the largest setting.
        int value = 12800;
        switch (index) {
            case 0:
                value = 100;
                break;
            case 1:
                value = 200;
                break;
            case 2:
                value = 400;
                break;
            case 3:
                value = 800;
                break;
            case 4:
                value = 1600;
                break;
            case 5:
                value = 3200;
                break;
            case 6:
                value = 6400;
                break;
        }
        return value;
    }

    public static String[] getOptionStrings() {
        String[] arr = new String[values().length];
        int i = 0;
        for (TraceLinesOption value : values())
            arr[i++] = value.getNiceName();
        return arr;
    }

}
