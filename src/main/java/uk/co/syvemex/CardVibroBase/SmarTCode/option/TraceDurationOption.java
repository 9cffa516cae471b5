/*
 * Lists ten trace durations from one second to one hour, each with a label and a length in seconds
 * from forRealValue. getOptionStrings(FMax) computes a limit of
 * Device.DefaultDeviceRawSampleCapacity / (FMax * 2.56) seconds. It then returns, in order, the
 * labels of the leading entries whose length does not exceed that limit.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode.option;

import uk.co.syvemex.CardVibroBase.SmarTCode.Device;

public enum TraceDurationOption {
    Secs1,
    Secs2,
    Secs5,
    Secs10,
    Secs30,
    Mins1,
    Mins5,
    Mins10,
    Mins30,
    Hours1;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Labels use the singular for one unit ("1 sec", "1 min", "1 hour") and the plural otherwise.
     */
    public String getNiceName() {
        String str = "";
        switch (this) {
            case Secs1:
                str = "1 sec";
                break;
            case Secs2:
                str = "2 secs";
                break;
            case Secs5:
                str = "5 secs";
                break;
            case Secs10:
                str = "10 secs";
                break;
            case Secs30:
                str = "30 secs";
                break;
            case Mins1:
                str = "1 min";
                break;
            case Mins5:
                str = "5 mins";
                break;
            case Mins10:
                str = "10 mins";
                break;
            case Mins30:
                str = "30 mins";
                break;
            case Hours1:
                str = "1 hour";
                break;
        }
        return str;
    }
    
    public static int forRealValue(int index) {
        // Lengths are in seconds, e.g. index 5 gives 60 and index 9 gives 3600, and an index
        // outside 0 to 9 yields 0.
        int value = 0;
        switch (index) {
            case 0:
                value = 1;
                break;
            case 1:
                value = 2;
                break;
            case 2:
                value = 5;
                break;
            case 3:
                value = 10;
                break;
            case 4:
                value = 30;
                break;
            case 5:
                value = 60;
                break;
            case 6:
                value = 300;
                break;
            case 7:
                value = 600;
                break;
            case 8:
                value = 1800;
                break;
            case 9:
                value = 3600;
                break;
        }
        return value;
    }

    public static TraceDurationOption forValue(int value) {
        return values()[value];
    }

    public static String[] getOptionStrings(int FMax) {
        // The cast truncates toward zero. For instance, a capacity of 256000 with FMax 1000 gives
        // 256000 / 2560 = 100 seconds.
        int maxDuration = (int)(Device.DefaultDeviceRawSampleCapacity / (FMax * 2.56));
        int listIndex = 0;
        TraceDurationOption[] list = values();
        for (int i=0; i<list.length; i++) {
            // Finds the last entry not longer than the limit; the first entry is kept even if it
            // exceeds it.
            if (forRealValue(i) > maxDuration)
                break;
            listIndex = i;
        }
        // Sized one past the last fitting index. With the 100-second limit above, Secs1 through
        // Mins1 (indices 0 to 5) fit and Mins5 at 300 stops the scan, giving six labels.
        String[] arr = new String[listIndex + 1];
        int index = 0;
        for (int i=0; i<list.length; i++) {
            // Same rule as the sizing loop, so the two must stay in step or the array overflows.
            if (forRealValue(i) > maxDuration)
                break;
            arr[index++] = list[i].getNiceName();
        }
        return arr;
    }

}
