/*
 * Lists three sensor types and gives each a display name, an index and two type tests.
 * getOptionStrings builds a label list from the display names in declaration order. It drops the
 * last entry, ICP, unless MyApp reports the Air2 application.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

import uk.co.syvemex.CardVibroBase.MyApp;

public enum SensorTypeOption {
    VP2012A,
    VP2012PS1,
    ICP;

    public int getValue() {
        return this.ordinal();
    }

    public boolean isIMVSensor() {
        // True for both VP2012 constants and false only for ICP.
        return (this != ICP);
    }

    public boolean isVP2012A() {
        return (this == VP2012A);
    }

    /**
     * Unlike the forValue methods of the other options, an unknown index falls back to VP2012A
     * instead of throwing.
     */
    public static SensorTypeOption getValue(int index) {
        SensorTypeOption result = VP2012A;
        switch (index) {
            case 0:
                result = VP2012A;
                break;
            case 1:
                result = VP2012PS1;
                break;
            case 2:
                result = ICP;
        }
        return result;
    }

    public String getNiceName() {
        return forRealValue(this);
    }

    /**
     * A null argument throws NullPointerException from the switch, and a constant without a case
     * would yield an empty string.
     */
    public static String forRealValue(SensorTypeOption value) {
        String result = "";
        switch (value) {
            case VP2012A:
                result = "VP-2012(A)";
                break;
            case VP2012PS1:
                result = "VP-2012PS1";
                break;
            case ICP:
                result = "ICP Sensor";
                break;
        }
        return result;
    }

    public static String[] getOptionStrings() {
        String[] result = (MyApp.getApplicationName() == MyApp.ApplicationEnum.Air2) ? new String[values().length] : new String[values().length - 1];
        int i = 0;
        for (SensorTypeOption value : values()) {
            result[i] = value.getNiceName();
            i++;
            // Stops once the array is full, so the shorter list keeps VP-2012(A) and VP-2012PS1
            // and omits ICP Sensor.
            if (i >= result.length)
                break;
        }
        return result;
    }
}
