/*
 * Android-free tests of the sensor code's helpers: sample counts for overall durations, FIR
 * decimation length and DC gain, the trace duration list for a given F-max, and Property's real
 * value under a comma-decimal locale.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

import uk.co.syvemex.CardVibroBase.SmarTCode.option.OverallDurationOption;
import uk.co.syvemex.CardVibroBase.SmarTCode.option.TraceDurationOption;

/** Plain helpers of the sensor code: sample counts, decimation, duration lists, property text. */
public class ToolsTest {
    @Test
    public void longerOverallDurationTakesMoreSamples() {
        // At 76800 samples/s: 0.1 s is 7680 samples, 1 s is 76800.
        assertEquals(8192, Tools.OverallDurationToSamples(OverallDurationOption.MS_100));
        // The expected counts match the power of two nearest each sample count: 7680 rounds up to
        // 8192, 38400 down to 32768 and 76800 down to 65536.
        assertEquals(32768, Tools.OverallDurationToSamples(OverallDurationOption.MS_500));
        assertEquals(65536, Tools.OverallDurationToSamples(OverallDurationOption.MS_1000));
    }

    @Test
    public void decimationKeepsEveryOutput() {
        double[] input = new double[1024];
        Arrays.fill(input, 1.0);
        // An order of 64 gives 65 taps. The cut-off argument of 0.5 is what the test uses for a
        // factor-2 decimation.
        double[] coefficients = CompactDSP.GenerateFIRCoefficients(64, 0, 0.5);
        double[] output = CompactDSP.FIRDecimate(input, coefficients, 2);
        // 1024 - 65 + 1 = 960 filtered values, every second one kept; unity gain at DC.
        assertEquals(480, output.length);
        // With an all-ones input, the last kept output must still be 1.0. That checks the DC gain
        // at the end of the array as well as the count.
        assertEquals(1.0, output[479], 1e-9);
    }

    @Test
    public void durationListKeepsDurationAtLimit() {
        // FMax 11500: (int)(1768765 / 29440) = 60 s at most.
        assertArrayEquals(new String[] { "1 sec", "2 secs", "5 secs", "10 secs", "30 secs", "1 min" },
                TraceDurationOption.getOptionStrings(11500));
    }

    @Test
    public void realPropertyReadsBackUnderCommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so a real property must still read back
        // as 1.5 under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            Property property = new Property();
            property.setReal(1.5);
            assertEquals(1.5, property.getReal(), 0);
        } finally {
            // The default locale is process-wide and is restored even if the assertion fails, so
            // later tests are unaffected.
            Locale.setDefault(locale);
        }
    }
}
