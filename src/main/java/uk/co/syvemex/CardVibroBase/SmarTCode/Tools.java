/*
 * Static helpers for the measurement code. They map an overall duration to a sample count, compute
 * byte and character checksums, join strings as CSV and take peak and RMS statistics of a signal.
 * They also generate a sine wave and convert ASCII text to and from bytes through Apache
 * HttpCore's EncodingUtils.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import org.apache.http.util.EncodingUtils;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.OverallDurationOption;

public final class Tools {


    public final static int FrontEndSamplingFrequency = 76800;


    public static int OverallDurationToSamples(OverallDurationOption value) {
        // A null argument throws NullPointerException from the switch, and any constant without
        // its own case falls back to 65536.
        switch (value) {
            case MS_100:
                return 8192;
            case MS_500:
                return 32768;
            case MS_1000:
                return 65536;
            default:
                return 65536;
        }
    }


    public static int SimpleCheckSum(byte[] list) {
        int sum = 0;
        // Masks each byte with 0xff so it adds as 0 to 255 rather than as a signed value, e.g.
        // {0x01, (byte) 0xFF} gives 1 + 255 = 256. No modulus is taken, so the sum keeps growing
        // with the array length.
        for (int i : list) sum += i&0xff;
        return sum;
    }

    public static String ToCSV(String[] list) {
        String output = "";
        // e.g. {"a", "b"} yields "a,b", and an empty array yields an empty string.
        for (String i : list) output += ((output.equals("") ? "" : ",") + i);
        return output;
    }

    public static double PeakAbsoluteValue(double[] input) {
        // Starting at 0 makes an empty array return 0.
        double peak = 0;
        for (double i : input) {
            double absolute = Math.abs(i);
            if (absolute > peak) peak = absolute;
        }
        return peak;
    }

    public static double RMS(double[] input) {
        double sumofsquares = 0;
        for (double i : input) sumofsquares += (i * i);
        // e.g. {3, 4} gives sqrt((9 + 16) / 2) = sqrt(12.5), about 3.54. An empty array gives 0.0
        // / 0, which is NaN.
        return Math.sqrt(sumofsquares / input.length);
    }

    public static int PeakAbsoluteValueIndex(double[] input) {
        // Stays 0 when the array has ten or fewer elements or every element after the first ten is
        // zero. Ties keep the earliest index because the test is strictly greater.
        int index = 0;
        double peak = 0;
        // The search skips the first 10 elements
        for (int i = 10; i < input.length; i++) {
            double absolute = Math.abs(input[i]);
            if (absolute > peak) {
                peak = absolute;
                index = i;
            }
        }
        return index;
    }

    public static double[] MakeSine(int length, double frequency, double magnitude, double phase) {
        double[] notes = new double[length];
        for (int k = 0; k < length; k++)
            notes[k] = magnitude * Math.sin(2 * Math.PI * frequency * (((double) k) / length) + phase);
        return notes;
    }

    public static byte[] StringToBytes(String input) {
        return EncodingUtils.getAsciiBytes(input);
    }

    public static String BytesToString(byte[] input, int length) {
        return EncodingUtils.getAsciiString(input, 0, length);
    }


    /**
     * Adds the char codes, keeps the low four bits and writes them as one hex digit. e.g. "AB"
     * gives 65 + 66 = 131, and 131 & 15 = 3, so the result is '3'. An empty string gives '0'.
     */
    public static char CheckDigit(String input) {
        int sum = 0;
        char[] charBuffer = input.toCharArray();
        for (int i = 0; i < charBuffer.length; i++)
            sum += charBuffer[i];
        sum &= 0xf;
        return (char) (sum <= 9 ? '0' + sum : 'A' + sum - 10);
    }


    public static int AppendBytes(byte[] output, int startIndex, byte[] input, int inputIndex, int inputSize) {
        for (int i = 0; i < inputSize; i++) {
            // Copies inputSize bytes starting at input[inputIndex] into output starting at
            // startIndex. It returns that count, which a caller can add to its write offset.
            output[startIndex + i] = input[i + inputIndex];
        }
        return inputSize;
    }
}
