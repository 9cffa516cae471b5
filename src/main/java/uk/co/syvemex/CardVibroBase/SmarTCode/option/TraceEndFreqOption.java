/*
 * Lists ten end frequencies, descending from 30000 to 100, and turns each index into a number and
 * a label. A second set of overloads takes an enveloopID. Any ID above zero changes two entries,
 * index 5 to 2500 and index 9 to 125. getOptionStrings(int) builds its labels from that variant.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

public enum TraceEndFreqOption {
    Hz_30000,
    Hz_20000,
    Hz_15000,
    Hz_10000,
    Hz_5000,
    Hz_2000,
    Hz_1000,
    Hz_500,
    Hz_250,
    Hz_100;

    public int getValue() {
        return this.ordinal();
    }

    public String getNiceName() {
        return String.valueOf(forRealValue(this.ordinal()));
    }

    public String getNiceName(int enveloopID) {
        return String.valueOf(forRealValue(this.ordinal(), enveloopID));
    }

    public static TraceEndFreqOption forValue(int value) {
        return values()[value];
    }

    public static int forRealValue(int index) {
        // The default of 100 covers index 9, Hz_100, and any index outside 0 to 8.
        int value = 100;
        switch (index) {
            case 0:
                value = 30000;
                break;
            case 1:
                value = 20000;
                break;
            case 2:
                value = 15000;
                break;
            case 3:
                value = 10000;
                break;
            case 4:
                value = 5000;
                break;
            case 5:
                value = 2000;
                break;
            case 6:
                value = 1000;
                break;
            case 7:
                value = 500;
                break;
            case 8:
                value = 250;
                break;
        }
        return value;
    }

    public static int forRealValue(int index, int enveloopID) {
        // The value set before the switch survives only for index 9 or an out-of-range index,
        // giving 125 instead of 100 when enveloopID is positive. e.g. index 5 gives 2500 with ID 2
        // and 2000 with ID 0, and negative IDs act like 0.
        int value = 100;
        if (enveloopID > 0)
            value = 125;
        switch (index) {
            case 0:
                value = 30000;
                break;
            case 1:
                value = 20000;
                break;
            case 2:
                value = 15000;
                break;
            case 3:
                value = 10000;
                break;
            case 4:
                value = 5000;
                break;
            case 5:
                value = (enveloopID > 0) ? 2500 : 2000;
                break;
            case 6:
                value = 1000;
                break;
            case 7:
                value = 500;
                break;
            case 8:
                value = 250;
                break;
        }
        return value;
    }

    public static String[] getOptionStrings() {
        String[] arr = new String[values().length];
        int i = 0;
        for (TraceEndFreqOption value : values())
            arr[i++] = value.getNiceName();
        return arr;
    }

    /**
     * Keeps the same order as the plain list, so each position maps to the same constant. Only the
     * labels at positions 5 and 9 differ when enveloopID is above zero.
     */
    public static String[] getOptionStrings(int enveloopID) {
        String[] arr = new String[values().length];
        int i = 0;
        for (TraceEndFreqOption value : values())
            arr[i++] = value.getNiceName(enveloopID);
        return arr;
    }

}
