/*
 * Seven measurement types, of which the last four, SE1 to SE4, are listed for display as E1 to E4.
 * stringToMode parses a short code back into a constant.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceMeasTypeOption {
    A,
    V,
    D,
    SE1,
    SE2,
    SE3,
    SE4;

    public int getValue() {
        return ordinal();
    }

    public static TraceMeasTypeOption forValue(int value) {
        return values()[value];
    }

    public static TraceMeasTypeOption stringToMode(final String modeStr) {
        // Both the "E" and "S" prefixes map to the same SE constant, e.g. "E3" and "S3" both give
        // SE3. "A", empty text and any unknown text give A, and a null argument throws
        // NullPointerException.
        TraceMeasTypeOption mode = A;
        if (modeStr.equals("V")) {
            mode = V;
        } else if (modeStr.equals("D")) {
            mode = D;
        } else if (modeStr.equals("E1")) {
            mode = SE1;
        } else if (modeStr.equals("E2")) {
            mode = SE2;
        } else if (modeStr.equals("E3")) {
            mode = SE3;
        } else if (modeStr.equals("E4")) {
            mode = SE4;
        } else if (modeStr.equals("S1")) {
            mode = SE1;
        } else if (modeStr.equals("S2")) {
            mode = SE2;
        } else if (modeStr.equals("S3")) {
            mode = SE3;
        } else if (modeStr.equals("S4")) {
            mode = SE4;
        }
        return mode;
    }

    public static String[] getOptionStrings() {
        String[] arr = new String[values().length];
        int i = 0;
        for (TraceMeasTypeOption value : values())
            if (value.name().indexOf("SE") == 0) {
                arr[i++] = value.name().replace("SE", "E");
            } else {
                arr[i++] = value.name();
            }
        return arr;
    }

}
