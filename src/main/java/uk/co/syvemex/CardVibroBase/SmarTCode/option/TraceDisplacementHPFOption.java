/*
 * Three filter settings named High, Middle and Low, each labelled with the number forRealValue
 * gives for its ordinal.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceDisplacementHPFOption {
    High,
    Middle,
    Low;

    public int getValue() {
        return this.ordinal();
    }

    public String getNiceName() {
        return String.valueOf(forRealValue(this.ordinal()));
    }

    public static TraceDisplacementHPFOption forValue(int value) {
        return values()[value];
    }

    /**
     * Index 0 gives 30, 1 gives 20 and 2 gives 10. Any other index returns the default 30, the
     * same as High, so Middle is labelled "20".
     */
    public static int forRealValue(int value) {
        int result = 30;
        switch (value) {
            case 0:
                result = 30;
                break;
            case 1:
                result = 20;
                break;
            case 2:
                result = 10;
                break;
        }
        return result;
    }
}
