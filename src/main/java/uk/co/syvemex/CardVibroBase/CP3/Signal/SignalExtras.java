/*
 * Holds static spectral helpers that work on interleaved complex arrays, where sample k's real
 * part sits at index 2k and its imaginary part at 2k+1. Window functions scale samples, and their
 * coherent gain and noise bandwidth figures correct the power later gathered by AddPower and
 * turned into amplitudes by Magnitude. Integrate chains them: windowed copy, forward transform,
 * low-bin removal, division by powers of w, inverse transform, scaling and folding back to N real
 * samples. Most helpers change the array they are given in place and return it. The butterfly
 * stages double their span from 2, so they line up only when the sample count is a power of two.
 */
package uk.co.syvemex.CardVibroBase.CP3.Signal;

import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalDomainTypes;
import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;
import uk.co.syvemex.CardVibroBase.SmarTCode.Enumerations;

public class SignalExtras {

    public static double WindowCoherentGain(Enumerations.WindowEnum aWindow) {
        double aResult;
        switch (aWindow) {
        case FlatTop:
            // Window() already divides the flat top by 0.22, so its own gain is a0 / 0.22.
            aResult = 0.21557894349098206D / 0.2199999988079071D;
            break;
        case Rectangular:
            aResult = 1.0D;
            break;
        // Hanning, and any constant without its own case, gets 0.5, the mean of the Hanning window
        // over one period.
        default:
            aResult = 0.5D;
        }

        return aResult;
    }

    /**
     * Adds one frame's power to aPower in place, so repeated calls sum frames for Magnitude to
     * average. With N = 1024 samples and a rectangular gain of 1, each bin's |X|² is scaled by 2 /
     * 1048576. aPower must be no longer than N, since bin i reads indices 2i and 2i+1.
     */
    public static double[] AddPower(double[] aPower, double[] aVector, double aWindowCoherentPowerGain) {
        // Normalized power.
        double N = aVector.length / 2.0D;
        // Real fft.
        double Reflection = 2.0D;
        // Scale
        double aScale = Reflection / (N * N * aWindowCoherentPowerGain * aWindowCoherentPowerGain);

        for (int i = 0; i < aPower.length; i++) {
            double aCore = aVector[i*2] * aVector[i*2] + aVector[i*2 + 1] * aVector[i*2 + 1];
            aPower[i] += aScale * aCore;
        }
        return aPower;
    }

    /**
     * Averages the summed power, takes its root and multiplies by √2; a power sum of 4 over 2
     * averages gives √2·√2 = 2. aAverages of zero divides by zero, giving Infinity or NaN.
     */
    public static double[] Magnitude(double[] aMagnitude, double[] aPower, int aAverages) {
        for (int i = 0; i < aMagnitude.length; i++) {
            aMagnitude[i] = Math.sqrt(aPower[i] / aAverages) * Math.sqrt(2.0D);
        }
        return aMagnitude;
    }

    // High pass filter then integrate a time waveform.
    public static void Integrate(SignalData aSignal, double aHPCutoffHertz, int aNumIntegrations, double aScale) {
        // Signals of any other type are left unchanged.
        if (aSignal.SignalType == SignalTypes.TimeWaveform) {
            int aHPCutoffBin;
            double aHertzPerBin = aSignal.SampleRate / aSignal.Data.length;
            // Example: 1024 samples at 2048 Hz give 2 Hz per bin, so a 10 Hz cutoff rounds to bin
            // 5 and ComplexHPF clears DC and bins 1 to 4.
            aHPCutoffBin = (int) ((aHPCutoffHertz / aHertzPerBin) + 0.5);
            // FFT
            double[] aComplexSpectrum;
            double[] aComplexHPFSpectrum;
            double[] aComplexIntegratedSpectrum;
            double[] aComplexTimeDomain;
            double[] aScaledComplexTimeDomain;
            double[] aResult;

            aComplexSpectrum = FFT(aSignal.Data, 0, aSignal.Data.length, Enumerations.WindowEnum.Rectangular);
            aComplexHPFSpectrum = ComplexHPF(aComplexSpectrum, aHPCutoffBin);
            aComplexIntegratedSpectrum = ComplexIntegrate(aComplexHPFSpectrum, aHertzPerBin, aNumIntegrations);
            aComplexTimeDomain = ComplexIFFT(aComplexIntegratedSpectrum);
            // The inverse transform is unnormalised, so dividing by the sample count restores the
            // amplitude; the caller's aScale is applied in the same pass.
            aScaledComplexTimeDomain = ScaleArray(aComplexTimeDomain, aScale / aSignal.Data.length);
            aResult =  ComplexTimeDomainToRealTimeDomain(aScaledComplexTimeDomain);
            
            aSignal.Data = aResult;
            
            // The domain type changes only for the acceleration and velocity cases below; other
            // combinations keep their type though the data is integrated.
            if (aSignal.DomainType == SignalDomainTypes.Acceleration) {
                if (aNumIntegrations == 1) {
                    aSignal.DomainType = SignalDomainTypes.Velocity;
                } else if (aNumIntegrations == 2) {
                    aSignal.DomainType = SignalDomainTypes.Displacement;
                }
            } else if (aSignal.DomainType == SignalDomainTypes.Velocity) {
                if (aNumIntegrations == 1) {
                    aSignal.DomainType = SignalDomainTypes.Displacement;
                }
            }
        }
    }

    /**
     * Clears DC, then bins 1 to aHPCutoffBin - 1 together with their negative-frequency mirrors at
     * length - 2·bin. With length 2048, bin 1 clears indices 2, 3, 2046 and 2047. A cutoff of 0 or
     * 1 clears only DC.
     */
    public static double[] ComplexHPF(double[] aComplexSpectrum, int aHPCutoffBin) {
        aComplexSpectrum[1] = 0.0D;
        aComplexSpectrum[0] = 0.0D;

        for (int aBin = 1; aBin < aHPCutoffBin; ++aBin) {
            aComplexSpectrum[aBin*2 + 1] = 0.0D;
            aComplexSpectrum[aBin*2] = 0.0D;
            aComplexSpectrum[aComplexSpectrum.length - aBin*2 + 1] = 0.0D;
            aComplexSpectrum[aComplexSpectrum.length - aBin*2] = 0.0D;
        }

        return aComplexSpectrum;
    }

    /**
     * Works in place through bin N/2 (length / 4). Any count other than 2 takes the
     * single-integration rotation, so 0 behaves like 1.
     */
    public static double[] ComplexIntegrate(double[] aComplexSpectrum, double aHertzPerBin, int aNumIntegrations) {
        aComplexSpectrum[1] = 0.0D;
        aComplexSpectrum[0] = 0.0D;

        // Integrate each positive frequency bin and its mirrored negative bin.
        for (int aBin = 1; aBin <= aComplexSpectrum.length / 4; aBin++) {

            // Calculate w raised to the number of integrations.
            double dW = aBin * aHertzPerBin * 2 * Math.PI;
            double aW = dW;
            for (int w = 1; w < aNumIntegrations; w++) {
                aW *= dW;
            }
            // Both parts are read before writing, because the default case swaps real and
            // imaginary.
            double aReal =aComplexSpectrum[aBin * 2]/aW ;
            double aImaginary =aComplexSpectrum[aBin * 2 + 1]/aW; 

            switch (aNumIntegrations) {
            // Divide by (j*w)^2
            case 2:
                        aComplexSpectrum[aBin*2] = -aReal;
                        aComplexSpectrum[aBin*2 + 1] = -aImaginary;
                break;
            // Divide by -j*w
            default:
                aComplexSpectrum[aBin*2] = -aImaginary;
                aComplexSpectrum[aBin*2 + 1] = aReal;
                break;
            }

            // The Nyquist bin at index length / 2 is its own mirror, so it is handled once only.
            if (aBin < aComplexSpectrum.length / 4) {

                // The entry at length - 2·bin holds frequency -w, so its rotation has the opposite
                // sign.
                aReal = aComplexSpectrum[aComplexSpectrum.length - aBin * 2] / aW;
                aImaginary = aComplexSpectrum[aComplexSpectrum.length - aBin * 2 + 1] / aW;

                switch (aNumIntegrations) {
                // Divide by (-j*w)^2
                case 2:
                            aComplexSpectrum[aComplexSpectrum.length - aBin * 2] = -aReal;
                            aComplexSpectrum[aComplexSpectrum.length - aBin * 2 + 1] = -aImaginary;
                    break;
                // Divide by j*w, as the mirrored bin's frequency is -w
                default:
                    aComplexSpectrum[aComplexSpectrum.length - aBin * 2] = aImaginary;
                    aComplexSpectrum[aComplexSpectrum.length - aBin * 2 + 1] = -aReal;
                    break;
                }
            }
        }
        return aComplexSpectrum;
    }

    // Complex IFFT returns twice as many data points as the original real data.
    // Add each odd point to its preceding even point.
    public static double[] ComplexTimeDomainToRealTimeDomain(double[] aComplexTimeDomain) {
        // Gives N real samples from the 2N interleaved values.
        double[] result = new double[aComplexTimeDomain.length / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = aComplexTimeDomain[i*2] + aComplexTimeDomain[i*2 + 1];
        }
        return result;
    }

    // Complex FFT returns twice as many data points as the original real data.
    // A complex FFT is symmetrical about the Nyquist frequency so there is no
    // loss of information by discarding the upper half of the data.
    public static double[] ComplexFFTToRealFFT(double[] aComplexFFT) {
        // Keeps N/2 bins and divides by N/2, i.e. by 2/N: a sine of amplitude A landing on a bin
        // with a rectangular window has |X| = A·N/2 and comes out as A.
        double[] result = new double[aComplexFFT.length / 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Math.sqrt(Math.pow(aComplexFFT[i*2],2.0D) + Math.pow(aComplexFFT[i*2 + 1],2.0D)))
                    / result.length;
        }
        return result;
    }

    // Multiply an array by a scalar.
    public static double[] ScaleArray(double[] aArray, double aScale) {
        for (int i = 0; i < aArray.length; i++) {
            aArray[i] = aArray[i] * aScale;
        }
        return aArray;
    }

    public static void Swap(double[] aArray, int aLeftIndex, int aRightIndex) {
        double aTemp = aArray[aRightIndex];
        aArray[aRightIndex] = aArray[aLeftIndex];
        aArray[aLeftIndex] = aTemp;
    }

    /**
     * Uses the periodic form, dividing by aSize rather than aSize - 1, so index 0 gives a Hanning
     * value of 0. A constant with no case here returns 0.0 and zeroes every sample.
     */
    public static double Window(Enumerations.WindowEnum aWindow, int aIndex, int aSize) {
        double aResult = 0.0D;
        switch (aWindow) {
        case Hanning:
            aResult = 0.5D - (0.5D * Math.cos(aIndex * (2.0D * Math.PI) / aSize));
            break;
        case FlatTop:
            // At index aSize/2 the cosines alternate in sign and the coefficients sum to about
            // 1.0, so the peak is about 1 / 0.22 ≈ 4.545.
            aResult = (0.21557894349098206D - (0.4166315793991089D * Math.cos(aIndex * (2 * Math.PI) / aSize))
                    + (0.27726316452026367D * Math.cos(2.0D * (2.0D * Math.PI) * aIndex / aSize))
                    - (0.08357894420623779D * Math.cos(3.0D * (2.0D * Math.PI) * aIndex / aSize))
                    + (0.0069473679177463055D * Math.cos(4.0D * (2D * Math.PI) * aIndex / aSize)))
                    / 0.2199999988079071D;
            break;
        case Rectangular:
            aResult = 1.0D;
            break;
        }
        return aResult;
    }

    /**
     * Noise power bandwidth in bins; constants not listed keep 1.0.
     */
    public static double WindowNoisePowerBandwidth(Enumerations.WindowEnum aWindow) {
        double aResult = 1.0D;
        switch (aWindow) {
            case Hanning:
                aResult = 1.5D;
                break;
            case FlatTop:
                aResult = 3.77D;
                break;
            case Rectangular:
                aResult = 1.0D;
                break;
        }
        return aResult;
    }


    /**
     * The windowed segment aOffset to aOffset + aLength - 1 is copied into a new array, so aData
     * is never changed by the transform.
     */
    public static double[] FFT(double[] aData, int aOffset, int aLength, Enumerations.WindowEnum aWindow) {
        double[] aVector = WindowedRealDataToComplexArray(aData, aOffset, aLength, aWindow);
        return ComplexFFT(aVector);
    }

    //Convert real data to a complex array with 2 points per sample. The imaginary part is zero.
    public static double[] WindowedRealDataToComplexArray(double[] aData, int aOffset, int aLength,
            Enumerations.WindowEnum aWindow) {
        double[] aVector = new double[aLength * 2];
        for (int n = 0; n < aLength; n++) {
            aVector[n*2] = aData[ aOffset + n] * Window(aWindow, n, aLength);
            aVector[n*2 + 1] = 0.0D;
        }
        return aVector;
    }

    // Inverse FFT. Converts an FFT to a time waveform.
    public static double[] ComplexIFFT(double[] aVector) {
        return ComplexFFTCore(aVector, -1);
    }

    // Forward FFT. Converts a time waveform into an FFT.
    public static double[] ComplexFFT(double[] aVector) {
        return ComplexFFTCore(aVector, 1);
    }

    // Iterative in-place FFT core calculation. Sign indicates forward or inverse FFT.
    public static double[] ComplexFFTCore(double[] aVector, int aSign) {
        // n is the interleaved length rounded down to an even count.
        int aBlockSize = aVector.length / 2;
        int n = aBlockSize << 1;
        int j = 0;
        // Bit-reversal reorder: j tracks the bit-reversed position of i, both in interleaved
        // units. Only the first half is walked; the inner swap moves the mirrored pair in the
        // second half. With 8 points, point 1 (001) swaps with point 4 (100).
        for (int i = 0; i < n / 2; i += 2) {
            if (j > i) {
                Swap(aVector, j, i);
                Swap(aVector, j + 1, i + 1);
                if ((j / 2) < (n / 4)) {
                    Swap(aVector, (n - (i + 2)), (n - (j + 2)));
                    Swap(aVector, (n - (i + 2)) + 1, (n - (j + 2)) + 1);
                }
            }
            int m = n >> 1;
            // Adds one to j in reversed bit order by clearing high bits and carrying downward.
            while (m >= 2 && j >= m) {
                j -= m;
                m >>= 1;
            }
            j += m;
        }

        int istep;
        // Each stage merges pairs of transforms of mmax/2 points into transforms of mmax/2 · 2
        // points until the span reaches n.
        for (int mmax = 2; n > mmax; mmax = istep) {
            istep = mmax << 1;
            // aSign -1 negates every twiddle angle, giving the inverse transform without the 1/N
            // scaling.
            double theta = aSign * ((2.0D * Math.PI) / mmax);
            double wtemp = Math.sin(0.5D * theta);
            // wpr is cos(theta) - 1, so w is advanced by a rotation recurrence instead of calling
            // sin and cos for each m.
            double wpr = -2.0D * wtemp * wtemp;
            double wpi = Math.sin(theta);
            double wr = 1.0D;
            double wi = 0.0D;
            for (int m = 1; m < mmax; m += 2) {
                // i and j are 1-based indices of imaginary parts, so i - 1 and j - 1 are the real
                // parts of the butterfly pair.
                for (int i = m; i <= n; i += istep) {
                    j = i + mmax;
                    double tempr = aVector[(j - 1)] * wr - aVector[j] * wi;
                    double tempi = aVector[j] * wr + aVector[(j - 1)] * wi;
                    aVector[(j - 1)] = (aVector[(i - 1)] - tempr);
                    aVector[j] = (aVector[i] - tempi);
                    aVector[(i - 1)] += tempr;
                    aVector[i] += tempi;
                }
                wtemp = wr;
                wr += wr * wpr - wi * wpi;
                wi += wi * wpr + wtemp * wpi;
            }
        }
        return aVector;
    }
}
