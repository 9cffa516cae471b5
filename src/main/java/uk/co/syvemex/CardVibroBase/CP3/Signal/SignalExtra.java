package uk.co.syvemex.CardVibroBase.CP3.Signal;

import uk.co.syvemex.CardVibroBase.CP3.Signal.Types.SignalTypes;

public class SignalExtra {

    // Convert time waveform to an RFFT.
    public static void FFT(SignalData aSignal) {
        if (aSignal.SignalType == SignalTypes.TimeWaveform) {
            double[] aComplexSpectrum;
            double[] aResult;

            // FFT
            aComplexSpectrum = FFT(aSignal.Data, 0, aSignal.Data.length, WindowEnum.Rectangular);
            // Convert complex FFT to RFFT.
            aResult = ComplexFFTToRealFFT(aComplexSpectrum);
            aSignal.Data = aResult;
            aSignal.SignalType = SignalTypes.FFT;
        }
    }

    // Convert RFFT to a time waveform.
    public static void IFFT(SignalData aSignal) {
        if (aSignal.SignalType == SignalTypes.FFT) {
            double[] aComplexTimeDomain;
            double[] aResult;

            aComplexTimeDomain = ComplexIFFT(WindowedRealDataToComplexArray(aSignal.Data, 0, aSignal.Data.length, WindowEnum.Rectangular));
            aResult = ComplexTimeDomainToRealTimeDomain(aComplexTimeDomain);
            aSignal.Data = aResult;
            aSignal.SignalType = SignalTypes.TimeWaveform;
        }
    }

    // High pass filter then integrate a time waveform.
    public static void Integrate(SignalData aSignal, double aHPCutoffHertz, int aNumIntegrations) {
        if (aSignal.SignalType == SignalTypes.TimeWaveform) {
            int aHPCutoffBin;
            // Integer division is avoided only if SampleRate is a double; with 1024 samples at
            // 2048 Hz each bin spans 2 Hz.
            double aHertzPerBin = aSignal.SampleRate / aSignal.Data.length;
            // Rounds to the nearest bin, so a 5 Hz cutoff at 2 Hz per bin gives bin 3.
            aHPCutoffBin = (int) ((aHPCutoffHertz / aHertzPerBin) + 0.5);
            // FFT
            double[] aComplexSpectrum;
            double[] aComplexHPFSpectrum;
            double[] aComplexIntegratedSpectrum;
            double[] aScaledComplexTimeDomain;
            double[] aResult;

            // The array holds interleaved real and imaginary pairs, so its length is twice the
            // sample count.
            aComplexSpectrum = FFT(aSignal.Data, 0, aSignal.Data.length, WindowEnum.Rectangular);
            aComplexHPFSpectrum = ComplexHPF(aComplexSpectrum, aHPCutoffBin);
            aComplexIntegratedSpectrum = ComplexIntegrate(aComplexHPFSpectrum, aHertzPerBin, aNumIntegrations);
            // Dividing by the sample count undoes the unnormalised forward and inverse transform
            // pair.
            aScaledComplexTimeDomain = ScaleArray(ComplexIFFT(aComplexIntegratedSpectrum), 1.0D / aSignal.Data.length);
            aResult = ComplexTimeDomainToRealTimeDomain(aScaledComplexTimeDomain); 
            aSignal.Data = aResult;
        }
    }

    private static double[] ComplexHPF(double[] aComplexSpectrum, int aHPCutoffBin) {
        // Bin 0 is DC and has no mirror, so it is cleared once before the loop.
        aComplexSpectrum[1] = 0.0D;
        aComplexSpectrum[0] = 0.0D;

        // Bins below the cutoff are cleared together with their negative-frequency mirrors at
        // length - 2*bin, which keeps the spectrum conjugate-symmetric. A cutoff at or beyond half
        // the bin count indexes past the mirrors.
        for (int aBin = 1; aBin < aHPCutoffBin; ++aBin) {
            aComplexSpectrum[aBin*2 + 1] = 0.0D;
            aComplexSpectrum[aBin*2] = 0.0D;
            aComplexSpectrum[aComplexSpectrum.length - aBin*2 + 1] = 0.0D;
            aComplexSpectrum[aComplexSpectrum.length - aBin*2] = 0.0D;
        }

        return aComplexSpectrum;
    }

    private static double[] ComplexIntegrate(double[] aComplexSpectrum, double aHertzPerBin, int aNumIntegrations) {
        // DC cannot be divided by w = 0, so it is cleared instead.
        aComplexSpectrum[1] = 0.0D;
        aComplexSpectrum[0] = 0.0D;

        int aBin;

        // Integrate each positive frequency bin and its mirrored negative bin.
        for (aBin = 1; aBin <= aComplexSpectrum.length / 4; aBin++) {

            // Calculate w raised to the number of integrations.
            double dW = aBin * aHertzPerBin * 2.0D * Math.PI;
            double aW = dW;
            // aW ends as dW raised to the power aNumIntegrations; values below 1 still give dW
            // itself.
            for (int w = 1; w < aNumIntegrations; w++) {
                aW *= dW;
            }
            double aReal = aComplexSpectrum[aBin * 2] / aW;
            double aImaginary = aComplexSpectrum[aBin * 2 + 1]/ aW;

            // Only 1 and 2 integrations are handled; any other count takes the single-integration
            // rotation but divides by dW to that power.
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

            // The Nyquist bin is its own mirror, so it is only processed once.
            if (aBin < aComplexSpectrum.length / 4) {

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
    private static double[] ComplexTimeDomainToRealTimeDomain(double[] aComplexTimeDomain) {
        double[] result = new double[aComplexTimeDomain.length / 2];
        for (int i = 0; i < result.length; i++) {
            // Each result sums a real and an imaginary part, with no doubling.
            result[i] = aComplexTimeDomain[i*2] + aComplexTimeDomain[i*2 + 1];
        }
        return result;
    }

    // Complex FFT returns twice as many data points as the original real data.
    // Each complex point is converted to a scaled magnitude.
    private static double[] ComplexFFTToRealFFT(double[] aComplexTimeDomain) {
        double[] result = new double[aComplexTimeDomain.length / 4];
        for (int i = 0; i < result.length; i++) {
            // Keeps bins 0 to N/2 - 1, dropping the mirrored upper half. Each bin magnitude is
            // scaled by 2/N.
            result[i] = (Math.sqrt(Math.pow(aComplexTimeDomain[i*2],2.0D) + Math.pow(aComplexTimeDomain[i*2 + 1],2.0D)))
                    / result.length;
        }
        return result;
    }

    // Multiply an array by a scalar.
    private static double[] ScaleArray(double[] aArray, double aScale) {
        for (int i = 0; i < aArray.length; i++) {
            aArray[i] = aArray[i] * aScale;
        }
        return aArray;
    }

    private static void Swap(double[] aArray, int aLeftIndex, int aRightIndex) {
        double aTemp = aArray[aRightIndex];
        aArray[aRightIndex] = aArray[aLeftIndex];
        aArray[aLeftIndex] = aTemp;
    }

    private static double Window(WindowEnum aWindow, int aIndex, int aSize) {
        double aResult = 0.0D;
        switch (aWindow) {
        case Hanning:
            // This is the periodic form, which divides by aSize rather than aSize - 1.
            aResult = 0.5D - (0.5D * Math.cos(aIndex * (2 * Math.PI) / aSize));
            break;
        case Hamming:
            aResult = 0.54D - (0.46D * Math.cos(aIndex * (2 * Math.PI) / aSize));
            break;
        case Rectangular:
            aResult = 1.0D;
            break;
        }
        return aResult;
    }

    //Convert real data to a complex array and take the FFT.
    private static double[] FFT(double[] aData, int aOffset, int aLength, WindowEnum aWindow) {
        double[] aVector = WindowedRealDataToComplexArray(aData, aOffset, aLength, aWindow);
        return ComplexFFT(aVector);
    }

    private static double[] WindowedRealDataToComplexArray(double[] aData, int aOffset, int aLength, WindowEnum aWindow) {
        // Each sample becomes a complex pair with a zero imaginary part.
        double[] aVector = new double[aLength * 2];
        for (int n = 0; n < aLength; n++) {
            aVector[n*2] = aData[aOffset + n] * Window(aWindow,n,aLength);
            aVector[n*2 + 1] = 0.0D;
        }
        return aVector;
    }

    // Inverse FFT. Converts an FFT to a time waveform.
    private static double[] ComplexIFFT(double[] aVector) {
        return ComplexFFTCore(aVector, -1);
    }

    // Forward FFT. Converts a time waveform into an FFT.
    private static double[] ComplexFFT(double[] aVector) {
        return ComplexFFTCore(aVector, 1);
    }

    // Iterative in-place FFT core calculation. Sign indicates forward or inverse FFT.
    private static double[] ComplexFFTCore(double[] aVector, int aSign) {
        // The transform length n is the number of doubles, so the point count must be a power of
        // two for the bit reversal and butterflies to line up.
        int aBlockSize = aVector.length / 2;
        int n = aBlockSize << 1;
        int j = 0;
        // Bit-reversal permutation. Each pass swaps one pair in the lower half, and when the swap
        // target is also in the lower half it swaps the mirrored pair in the upper half too.
        for (int i = 0; i < n / 2; i += 2) {
            if (j > i) {
                Swap(aVector, j, i);
                Swap(aVector, j + 1, i + 1);
                if ((j / 2) < (n / 4)) {
                    Swap(aVector, (n - (i + 2)), (n - (j + 2)));
                    Swap(aVector, (n - (i + 2)) + 1, (n - (j + 2)) + 1);
                }
            }
            // Advances j to the next bit-reversed index in units of complex pairs.
            int m = n >> 1;
            while (m >= 2 && j >= m) {
                j -= m;
                m >>= 1;
            }
            j += m;
        }

        int istep;
        // Danielson-Lanczos stages double the butterfly span each pass, from 2 doubles up to n.
        for (int mmax = 2; n > mmax; mmax = istep) {
            istep = mmax << 1;
            double theta = aSign * ((2 * Math.PI) / mmax);
            double wtemp = Math.sin(0.5D * theta);
            // The twiddle factor is advanced by recurrence. wpr = -2 sin^2(theta/2) = cos(theta) -
            // 1, which keeps rounding error lower than calling cos repeatedly.
            double wpr = -2.0D * wtemp * wtemp;
            double wpi = Math.sin(theta);
            double wr = 1.0D;
            double wi = 0.0D;
            for (int m = 1; m < mmax; m += 2) {
                // The index i is 1-based on the imaginary element, so i - 1 is the real part of
                // the pair.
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
    
    // Window type enumeration.
    private static enum WindowEnum {
        Hanning, Hamming, Rectangular
    }
}
