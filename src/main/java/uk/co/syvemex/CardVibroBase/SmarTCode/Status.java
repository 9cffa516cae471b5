/*
 * Holds a mutable snapshot of one operation: its connection medium, an operating state, an integer
 * progress and a text message. Each value is read and written through a plain getter and setter
 * that performs no checks. The two nested enums convert to and from integers by their declaration
 * order.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public class Status {

    /**
     * Starts at the first declared constant, None, until setMedium is called.
     */
    private MediumOption privateMedium = MediumOption.values()[0];

    public final MediumOption getMedium() {
        return privateMedium;
    }

    public final void setMedium(MediumOption value) {
        privateMedium = value;
    }

    /**
     * Starts at Idle, the first declared constant.
     */
    private OperatingStateOption privateOperatingState = OperatingStateOption.values()[0];

    public final OperatingStateOption getOperatingState() {
        return privateOperatingState;
    }

    public final void setOperatingState(OperatingStateOption value) {
        privateOperatingState = value;
    }

    private int privateProgress;

    public final int getProgress() {
        return privateProgress;
    }

    public final void setProgress(int value) {
        privateProgress = value;
    }

    /**
     * Null until setText is called.
     */
    private String privateText;

    public final String getText() {
        return privateText;
    }

    public final void setText(String value) {
        privateText = value;
    }

    public enum MediumOption {
        None,
        USB,
        WiFi;

        public int getValue() {
            return this.ordinal();
        }

        /**
         * Indexes values() directly, so any number outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static MediumOption forValue(int value) {
            return values()[value];
        }
    }

    public enum OperatingStateOption {
        Idle,
        Collecting,
        Uploading,
        Processing,
        Complete,
        Warning,
        Fatal;

        public int getValue() {
            return this.ordinal();
        }

        public static OperatingStateOption forValue(int value) {
            return values()[value];
        }
    }
}
