/*
 * Computes summary statistics (largest peak, top-N peaks, RMS overall, standard deviation, crest
 * factor, kurtosis and mean) over the Data array of a SignalData. Every method first picks an
 * inclusive index range: the whole array for a time waveform, otherwise the bins that
 * CalculateBinRange derives from the Hz bounds and the spacing from SignalDataHelper.Interval. It
 * then loops once or twice over that range. Peak positions are reported as index times that
 * spacing. CrestFactor is built from Overall and Peak, and the methods keep no state between
 * calls.
 */
package uk.co.syvemex.CardVibroBase.CP3.Signal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;

/*
 *******************************************************************************
 * Summary: Statistics of a signal over a whole waveform or a frequency range
 *******************************************************************************
 */
public class SignalInfo {
    /**
     * Passing 0 for both bounds leaves CalculateBinRange's defaults in place, so the whole array
     * is scanned.
     */
    public static SignalPeakItem Peak(SignalData ASignal) {
        return SignalInfo.Peak(ASignal, 0, 0);
    }


    public static SignalPeakItem Peak(SignalData ASignal, double AStartHz, double AEndHz) {
        SignalPeakItem result = new SignalPeakItem();

        double interval = SignalDataHelper.Interval(ASignal);

        // Double.MIN_VALUE is the smallest positive double, so an all-zero range never replaces
        // it: Value stays there and Position stays 0.
        result.Value = Double.MIN_VALUE;

        BinPositions bp = new BinPositions();
        // Time waveforms ignore the Hz bounds entirely and always cover index 0 to length-1.
        if (ASignal.SignalType == SignalTypes.TimeWaveform) {
            bp.StartPos = 0;
            bp.EndPos = ASignal.Data.length -1;
        } else {
            SignalInfo.CalculateBinRange(ASignal, AStartHz, AEndHz, bp);
        }

        for (int i=bp.StartPos; i <= bp.EndPos; i++) {
            // Strict greater-than keeps the first index when equal magnitudes repeat.
            if (Math.abs(ASignal.Data[i]) > result.Value) {
                result.Position = i * interval;
                result.Value = Math.abs(ASignal.Data[i]);
            }
        }

        return result;
    }


    public static ArrayList<SignalPeakItem> Peaks(SignalData ASignal, double AStartHz, double AEndHz, int ANumber, boolean AByPosition) {
        ArrayList<SignalPeakItem> result = new ArrayList<>();
        double interval = SignalDataHelper.Interval(ASignal);

        BinPositions bp = new BinPositions();
        if (ASignal.SignalType == SignalTypes.TimeWaveform) {
            bp.StartPos = 0;
            bp.EndPos = ASignal.Data.length - 1;
        } else {
            SignalInfo.CalculateBinRange(ASignal, AStartHz, AEndHz, bp);
        }

        ArrayList<SignalPeakItem> temp = new ArrayList<>();
        SignalPeakItem item;
        // Unlike Peak, raw signed values are kept, so large negative samples rank lowest.
        for (int i = bp.StartPos; i <= bp.EndPos; i++) {
            item = new SignalPeakItem();
            item.Value = ASignal.Data[i];
            item.Position = i * interval;
            temp.add(item);
        }

        //Sort the array
        Collections.sort(temp, new Comparator<SignalPeakItem>() {
            @Override
            public int compare(SignalPeakItem s1, SignalPeakItem s2) {
                Double c1 = s1.Value;
                Double c2 = s2.Value;
                // Comparing c2 to c1 gives descending order by value.
                return c2.compareTo(c1);
            }
        });

        //Add highest items
        for (int i=0; i < ANumber; i++) {
            // When the range holds fewer than ANumber bins, the list is padded with empty items so
            // it always has exactly ANumber entries.
            if (i < temp.size()) {
                result.add(temp.get(i));
            } else {
                result.add(new SignalPeakItem());
            }
        }

        //Sort array by position
        if (AByPosition) {
            // Reuses temp as the holder of the chosen items before sorting them by ascending
            // position; padding items sit at position 0 and so come first.
            temp.clear();
            temp.addAll(result);
            result = temp;
            Collections.sort(result, new Comparator<SignalPeakItem>() {
                @Override
                public int compare(SignalPeakItem s1, SignalPeakItem s2) {
                    Double c1 = s1.Position;
                    Double c2 = s2.Position;
                    return c1.compareTo(c2);
                }
            });
        }

        return result;
    }


    public static double Overall(SignalData ASignal) {
        return SignalInfo.Overall(ASignal, 0, 0);
    }


    public static double Overall(SignalData ASignal, double AStartHz, double AEndHz) {
        double result = 0;
        int count;

        // A zero bandwidth is replaced by 1 so spectral data is divided by a nonzero value.
        double npb = ASignal.NoisePowerBandWidth;
        if (npb == 0) {
            npb = 1;
        }

        BinPositions bp = new BinPositions();
        if (ASignal.SignalType == SignalTypes.TimeWaveform) {
            bp.StartPos = 0;
            bp.EndPos = ASignal.Data.length -1;
        } else {
            SignalInfo.CalculateBinRange(ASignal, AStartHz, AEndHz, bp);
        }

        count = 0;
        for (int i = bp.StartPos; i <= bp.EndPos; i++) {
            result += Math.pow(ASignal.Data[i], 2);
            count++;
        }

        // For a time waveform the divisor becomes the sample count, giving a plain RMS: data {3,4}
        // gives sqrt(25/2) ≈ 3.54.
        if (ASignal.SignalType == SignalTypes.TimeWaveform) {
            npb = count;
        }

        return Math.sqrt(result / npb);
    }


    public static double StandardDeviation(SignalData ASignal) {
        return SignalInfo.StandardDeviation(ASignal, 0, 0);
    }


    /**
     * Uses the population form, dividing by count rather than count-1: data {1,3} has mean 2,
     * squared deviations summing to 2, result sqrt(2/2) = 1.
     */
    public static double StandardDeviation(SignalData ASignal, double AStartHz, double AEndHz) {
        double result = 0;

        BinPositions bp = new BinPositions();
        if (ASignal.SignalType == SignalTypes.TimeWaveform) {
            bp.StartPos = 0;
            bp.EndPos = ASignal.Data.length -1;
        } else {
            SignalInfo.CalculateBinRange(ASignal, AStartHz, AEndHz, bp);
        }

        double mean = 0;
        int count = 0;
        for (int i = bp.StartPos; i <= bp.EndPos; i++) {
            mean += ASignal.Data[i];
            count++;
        }

        // An empty range (count 0) returns 0 instead of dividing by zero.
        if (count > 0) {
            mean /= count;

            double dev = 0;
            for (int i = bp.StartPos; i <= bp.EndPos; i++) {
                dev += Math.pow(ASignal.Data[i] - mean, 2);
            }

            result = Math.sqrt(dev / count);
        }

        return result;
    }


    public static double CrestFactor(SignalData ASignal) {
        return SignalInfo.CrestFactor(ASignal, 0, 0);
    }


    /**
     * Peak magnitude over RMS for the same range: a unit sine time waveform gives about 1/0.707 ≈
     * 1.41; zero RMS returns 0 and skips the peak search.
     */
    public static double CrestFactor(SignalData ASignal, double AStartHz, double AEndHz) {
        double result = 0;

        double rms = SignalInfo.Overall(ASignal, AStartHz, AEndHz);
        if (rms != 0) {
            double peak = SignalInfo.Peak(ASignal, AStartHz, AEndHz).Value;
            result = peak / rms;
        }

        return result;
    }


    public static double Kurtosis(SignalData ASignal) {
        return SignalInfo.Kurtosis(ASignal, 0, 0);
    }


    /**
     * The mean of fourth powers over the square of the mean of squares, taken about zero rather
     * than about the mean: data {1,-1} gives 1/1² = 1.
     */
    public static double Kurtosis(SignalData ASignal, double AStartHz, double AEndHz) {
        double result = 0;
        // Any exception leaves result at 0, because result is assigned only by the final division.
        try {
            double k4 = 0;
            double k2 = 0;

            BinPositions bp = new BinPositions();
            if (ASignal.SignalType == SignalTypes.TimeWaveform) {
                bp.StartPos = 0;
                bp.EndPos = ASignal.Data.length -1;
            } else {
                SignalInfo.CalculateBinRange(ASignal, AStartHz, AEndHz, bp);
            }

            int count = 0;
            for (int i = bp.StartPos; i <= bp.EndPos; i++) {
                k4 += Math.pow(ASignal.Data[i], 4);
                k2 += Math.pow(ASignal.Data[i], 2);
                count++;
            }

            if (count > 0) {
                k4 /= count;
                result = k4 / (Math.pow(k2 / count, 2));
            }
        } catch (Exception e) {
            //Ignore errors and return the current result
        }

        return result;
    }


    public static double Mean(SignalData ASignal) {
        return SignalInfo.Mean(ASignal, 0, 0);
    }


    /**
     * Arithmetic mean of the chosen range; an empty range returns 0.
     */
    public static double Mean(SignalData ASignal, double AStartHz, double AEndHz) {
        double result = 0;
        BinPositions bp = new BinPositions();

        if (ASignal.SignalType == SignalTypes.TimeWaveform) {
            bp.StartPos = 0;
            bp.EndPos = ASignal.Data.length -1;
        } else {
            SignalInfo.CalculateBinRange(ASignal, AStartHz, AEndHz, bp);
        }

        int count = 0;
        for (int i = bp.StartPos; i <= bp.EndPos; i++) {
            result += ASignal.Data[i];
            count++;
        }

        if (count > 0) {
            result /= count;
        }

        return result;
    }


    /**
     * Turns Hz bounds into an inclusive bin range by rounding each up to the next bin. For
     * example, spacing 0.5 with start 10.2 gives ceil(20.4) = 21, and end 50 gives 100, which with
     * 64 bins is clamped to 63. A bound of 0 or less, or a spacing of 0 or less, keeps the
     * defaults 0 and length-1.
     */
    public static void CalculateBinRange(SignalData ASignal, double AStartHz, double AEndHz, BinPositions bp) {
        int AStartPos = 0;
        int AEndPos = ASignal.Data.length - 1;

        int adjustment = 0;

        AStartPos = adjustment;
        double interval = SignalDataHelper.Interval(ASignal);

        if ((AStartHz > 0) && (interval > 0)) {
            AStartPos = (int)(Math.ceil(AStartHz / interval)) + adjustment;
        }

        if ((AEndHz > 0) && (interval > 0)) {
            AEndPos = (int)(Math.ceil(AEndHz / interval)) + adjustment;
        }

        int maxBin = ASignal.Data.length;

        if (AStartPos < 0) {
            AStartPos = adjustment;
        }
        // Start is clamped into the array only when it has bins; the end is never raised, so a
        // start above the end makes callers' loops run zero times.
        if (AStartPos >= maxBin && maxBin > 0) {
            AStartPos = maxBin - 1;
        }

        if (AEndPos >= maxBin) {
            AEndPos = maxBin - 1;
        }

        bp.StartPos = AStartPos;
        bp.EndPos = AEndPos;
    }

}
