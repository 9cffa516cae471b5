/*
 * Checks the CP3 signal routines against results worked out by hand. wave builds a sine or cosine
 * at a given rate, and spectrum builds an FFT-typed SignalData with unit noise bandwidth. The
 * tests cover decimation, integration, forward and inverse FFT, the Hilbert envelope,
 * differentiation, statistics of empty data, resampling and envelope detection.
 */
package uk.co.syvemex.CardVibroBase.CP3;

import static org.junit.Assert.*;

import org.junit.Test;

import uk.co.syvemex.CardVibroBase.CP3.Signal.FIRDecimate;
import uk.co.syvemex.CardVibroBase.CP3.Signal.FIRDecimator;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalData;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalDataHelper;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalExtra;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalExtras;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalFunctions;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalFunctionsHelper;
import uk.co.syvemex.CardVibroBase.CP3.Signal.SignalInfo;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;

public class SignalTest {

    /**
     * Sample i holds sin or cos of 2*pi*hz*i/sampleRate. When samples equals sampleRate the data
     * spans one second, so whole cycles fit, for example 4 cycles in 64 samples at 64 per second.
     */
    private static SignalData wave(int samples, double sampleRate, double hz, boolean cosine) {
        SignalData s = new SignalData();
        s.SampleRate = sampleRate;
        s.Data = new double[samples];
        for (int i = 0; i < samples; i++) {
            double a = 2 * Math.PI * hz * i / sampleRate;
            s.Data[i] = cosine ? Math.cos(a) : Math.sin(a);
        }
        return s;
    }

    private static SignalData spectrum(double... data) {
        SignalData s = new SignalData();
        s.SignalType = SignalTypes.FFT;
        s.NoisePowerBandWidth = 1;
        s.Data = data;
        return s;
    }

    /**
     * Taking the difference of two lengths cancels whatever the filter adds or drops at the edges,
     * so only the per-ratio step is checked: 600 extra samples at ratio 6 must give exactly 100
     * more outputs.
     */
    @Test
    public void decimatorsDecimateByTheWholeRatio() {
        // Each extra 100 * ratio input samples give exactly 100 more outputs.
        for (int ratio : new int[] {6, 10}) {
            FIRDecimate d = new FIRDecimate(ratio);
            assertEquals(100, d.Process(new double[5000 + 100 * ratio], 0).length - d.Process(new double[5000], 0).length);
        }
        for (int ratio : new int[] {30, 50}) {
            FIRDecimator d = new FIRDecimator(ratio);
            assertEquals(100, d.Process(new double[5000 + 100 * ratio], 0).length - d.Process(new double[5000], 0).length);
        }
    }

    @Test
    public void integratingASineGivesMinusCosineOverOmega() {
        SignalData a = wave(64, 64, 4, false);
        SignalData b = wave(64, 64, 4, false);
        SignalExtra.Integrate(a, 1, 1);
        SignalExtras.Integrate(b, 1, 1, 1.0);
        for (int i = 0; i < 64; i++) {
            // The integral of sin(wt) is -cos(wt)/w, and at 4 Hz w is 8*pi, so sample 0 should be
            // -1/(8*pi), about -0.0398.
            double expected = -Math.cos(2 * Math.PI * 4 * i / 64) / (2 * Math.PI * 4);
            assertEquals(expected, a.Data[i], 1e-9);
            assertEquals(expected, b.Data[i], 1e-9);
        }
    }

    @Test
    public void spectrumAndItsInverse() {
        SignalData s = wave(64, 64, 4, false);
        SignalExtra.FFT(s);
        assertEquals(32, s.Data.length);
        assertEquals(1.0, SignalDataHelper.Interval(s), 1e-12);
        assertEquals(1.0, s.Data[4], 1e-9);

        // A spectrum with only a DC line gives a constant waveform of the spectrum's length.
        SignalData dc = spectrum(2, 0, 0, 0);
        SignalExtra.IFFT(dc);
        assertArrayEquals(new double[] {2, 2, 2, 2}, dc.Data, 1e-12);
        // The spectrum is rebuilt because the first IFFT replaced Data; SignalFunctions.IFFT gives
        // 0.5, a quarter of what SignalExtra.IFFT gives, so the two inverses scale differently.
        dc = spectrum(2, 0, 0, 0);
        assertTrue(SignalFunctions.IFFT(dc));
        assertArrayEquals(new double[] {0.5, 0.5, 0.5, 0.5}, dc.Data, 1e-12);
    }

    @Test
    public void hilbertEnvelopeOfACosineIsFlat() {
        // Bin 7 of 16 is the last one below Nyquist.
        SignalData s = wave(16, 16, 7, true);
        // The input is copied first because Hilbert overwrites Data; a cosine and its Hilbert
        // transform have a hypot of 1 at every sample.
        double[] x = s.Data.clone();
        assertTrue(SignalFunctions.Hilbert(s));
        for (int i = 0; i < 16; i++) {
            assertEquals(1.0, Math.hypot(s.Data[i], x[i]), 1e-9);
        }
    }

    @Test
    public void differentiatingAConstantGivesZeroAfterTheFirstSample() {
        assertArrayEquals(new double[] {3, 0, 0, 0},
                SignalFunctionsHelper.Differentiate(new double[] {3, 3, 3, 3}, 1, 1), 0.0);
    }

    @Test
    public void statisticsOfAnEmptySpectrumAreZero() {
        SignalData s = spectrum();
        assertEquals(0.0, SignalInfo.Overall(s), 0.0);
        assertEquals(0.0, SignalInfo.Mean(s, 0, 5), 0.0);
        assertEquals(0.0, SignalInfo.Peak(s).Position, 0.0);
    }

    @Test
    public void downsamplingKeepsEveryStepthSample() {
        SignalData s = new SignalData();
        s.SampleRate = 30;
        s.Data = new double[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // A factor of -3 keeps samples 0, 3, 6 and 9 and divides the rate from 30 to 10.
        assertTrue(SignalFunctions.ReSample(s, -3));
        assertArrayEquals(new double[] {0, 3, 6, 9}, s.Data, 0.0);
        assertEquals(10, s.SampleRate, 0.0);
    }

    @Test
    public void envelopeWithoutFirDecimationIsPaddedToAPowerOfTwo() {
        SignalData s = wave(4096, 25600, 3000, false);
        assertTrue(SignalFunctions.EnvelopeDetector(s, 500, 10000, 1, 300, 2, 1000));
        // Envelope detection without FIR decimation must leave 512 samples, a power of two.
        assertEquals(512, s.Data.length);
    }
}
