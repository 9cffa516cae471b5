/*
 * Nine full-scale settings: Auto and fixed factors from 1 to 200. Each has a label, either "Auto"
 * or "X" followed by the factor, and a numeric value, with Auto reporting 0. getOptionStrings
 * lists the labels in declaration order, so a position in that list equals the ordinal.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceFullScaleOption {
    Auto,
    G1,
    G2,
    G5,
    G10,
    G20,
    G50,
    G100,
    G200;

    public int getValue() {
        return this.ordinal();
    }

    public String getNiceName() {
        String str = "";
        switch (this) {
            case Auto:
                str = "Auto";
                break;
            case G1:
                str = "X1";
                break;
            case G2:
                str = "X2";
                break;
            case G5:
                str = "X5";
                break;
            case G10:
                str = "X10";
                break;
            case G20:
                str = "X20";
                break;
            case G50:
                str = "X50";
                break;
            case G100:
                str = "X100";
                break;
            case G200:
                str = "X200";
                break;
        }
        return str;
    }

    public double getRealValue() {
        // Auto returns 0 rather than a factor, so it cannot be used as a multiplier like the
        // others; e.g. G50 gives 50.0 and is labelled "X50". The initial 1 applies only to a
        // constant without a case.
        double value = 1;
        switch (this) {
            case Auto:
                value = 0;
                break;
            case G1:
                value = 1;
                break;
            case G2:
                value = 2;
                break;
            case G5:
                value = 5;
                break;
            case G10:
                value = 10;
                break;
            case G20:
                value = 20;
                break;
            case G50:
                value = 50;
                break;
            case G100:
                value = 100;
                break;
            case G200:
                value = 200;
                break;
        }
        return value;
    }

    public static TraceFullScaleOption forValue(int value) {
        return values()[value];
    }

    public static String[] getOptionStrings() {
        String[] arr = new String[values().length];
        int i = 0;
        for (TraceFullScaleOption value : values())
            arr[i++] = value.getNiceName();
        return arr;
    }

}
