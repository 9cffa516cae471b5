/*
 * Static numeric helpers for vibration signal processing. They design windowed FIR filters, run a
 * decimating FIR, and convert between byte, short, float and double arrays. A spectrum is built by
 * chaining FFT, then AddPower, then Magnitude, which is the path SimpleProcess takes. AddPower
 * accumulates into its array, so several blocks can be summed and Magnitude then divides by the
 * number of averages. Most array helpers modify and return their argument rather than allocate.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

public final class CompactDSP {
	public static void FillIntegerArray(int[] aArray, int aValue) {
		for (int i = 0; i < aArray.length; i++) {
			aArray[i] = aValue;
		}
	}

	/**
	 * Cutoffs are fractions where 1 is the upper limit, and which pair is given selects the
	 * filter. Low 0 with high under 1 gives low-pass. Low above 0 with high 1 gives high-pass. Low
	 * under high gives band-pass, and low above high gives band-stop. Any other pair, such as 0
	 * and 1 or equal values, returns null.
	 */
	public static double[] GenerateFIRCoefficients(int aLen, double aLeft, double aRight) {
		double aPi = Math.PI;
		double CutLow = aLeft;
		double CutHigh = aRight;
		int CoefNum = aLen;
		double Sum, TmpFloat;
		int Cnt;
		if ((CoefNum % 2) == 0)
			CoefNum++;
		int HalfLen = (CoefNum - 1) / 2;
		double[] aCoef = new double[CoefNum];
		if ((CutLow == 0.0D) && (CutHigh < 1)) {
			// Low Pass
			aCoef[HalfLen] = CutHigh;
			for (Cnt = 1; Cnt <= HalfLen; Cnt++) {
				TmpFloat = aPi * Cnt;
				aCoef[HalfLen + Cnt] = Math.sin(CutHigh * TmpFloat) / TmpFloat;
				aCoef[HalfLen - Cnt] = aCoef[HalfLen + Cnt];
			}
			// The coefficients are multiplied by a Hamming window, then divided by their sum so
			// the gain at zero frequency is 1.
			TmpFloat = (2.0D * aPi) / (CoefNum - 1.0D);
			Sum = 0.0D;
			for (Cnt = 0; Cnt < CoefNum; Cnt++) {
				aCoef[Cnt] *= (0.54D - 0.46D * Math.cos(Cnt * TmpFloat));
				Sum += aCoef[Cnt];
			}
			for (Cnt = 0; Cnt < CoefNum; Cnt++)
				aCoef[Cnt] /= Math.abs(Sum);
			return aCoef;
		} else if ((CutLow > 0.0D) && (CutHigh == 1)) {
			// High Pass
			aCoef[HalfLen] = CutLow;
			for (Cnt = 1; Cnt <= HalfLen; Cnt++) {
				TmpFloat = aPi * Cnt;
				aCoef[HalfLen + Cnt] = Math.sin(CutLow * TmpFloat) / TmpFloat;
				aCoef[HalfLen - Cnt] = aCoef[HalfLen + Cnt];
			}
			TmpFloat = (2.0D * aPi) / (CoefNum - 1.0D);
			Sum = 0.0D;
			for (Cnt = 0; Cnt < CoefNum; Cnt++) {
				// The high-pass is a negated windowed low-pass at CutLow. The alternating-sign sum
				// evaluates the response at the top frequency.
				aCoef[Cnt] *= -(0.54D - 0.46D * Math.cos(Cnt * TmpFloat));
				if ((Cnt % 2) == 0)
					Sum += aCoef[Cnt];
				else
					Sum -= aCoef[Cnt];
			}
			// Adding 1 at the centre inverts the spectrum. The matching 1 added to Sum keeps the
			// normalisation consistent with that change.
			aCoef[HalfLen] += 1;
			Sum += 1;
			for (Cnt = 0; Cnt < CoefNum; Cnt++)
				aCoef[Cnt] /= Math.abs(Sum);
			return aCoef;
		} else if ((CutLow > 0) && (CutHigh < 1) && (CutLow < CutHigh)) {
			// Band Pass
			aCoef[HalfLen] = CutHigh - CutLow;
			for (Cnt = 1; Cnt <= HalfLen; Cnt++) {
				TmpFloat = aPi * Cnt;
				// Each band-pass tap is the difference of two sincs at the band edges, written as
				// a sine of half the width times a cosine at the band centre.
				aCoef[HalfLen + Cnt] = 2.0D * Math.sin(((CutHigh - CutLow) / 2) * TmpFloat)
						* Math.cos(((CutHigh + CutLow) / 2) * TmpFloat) / TmpFloat;
				aCoef[HalfLen - Cnt] = aCoef[HalfLen + Cnt];
			}
			TmpFloat = (2.0D * aPi) / (CoefNum - 1);
			Sum = 0.0D;
			for (Cnt = 0; Cnt < CoefNum; Cnt++) {
				aCoef[Cnt] *= (0.54D - 0.46D * Math.cos(Cnt * TmpFloat));
				Sum += aCoef[Cnt];
			}
			return aCoef;
		} else if ((CutLow > 0) && (CutHigh < 1) && (CutLow > CutHigh)) {
			// Band Stop
			aCoef[HalfLen] = CutLow - CutHigh;
			for (Cnt = 1; Cnt <= HalfLen; Cnt++) {
				TmpFloat = aPi * Cnt;
				aCoef[HalfLen + Cnt] = 2.0D * Math.sin(((CutLow - CutHigh) / 2.0D) * TmpFloat)
						* Math.cos(((CutHigh + CutLow) / 2.0D) * TmpFloat) / TmpFloat;
				aCoef[HalfLen - Cnt] = aCoef[HalfLen + Cnt];
			}
			TmpFloat = (2.0D * aPi) / (CoefNum - 1.0D);
			Sum = 0.0D;
			for (Cnt = 0; Cnt < CoefNum; Cnt++) {
				// Band-stop uses the same negation and centre +1 inversion as the high-pass, but
				// normalises by the plain sum.
				aCoef[Cnt] *= -(0.54D - 0.46D * Math.cos(Cnt * TmpFloat));
				Sum += aCoef[Cnt];
			}
			aCoef[HalfLen] += 1;
			Sum += 1;
			for (Cnt = 0; Cnt < CoefNum; Cnt++)
				aCoef[Cnt] /= Math.abs(Sum);
			return aCoef;
		}
		return null;
	}

	public static double[] ArrayTruncate(double[] aData, int aLength) {
		double[] aResult = new double[aLength];
		for (int i = 0; i < aLength; i++) {
			aResult[i] = aData[i];
		}
		return aResult;
	}

	public static double[] ArrayAccumulate(double[] aAccumulator, double[] aWith) {
		for (int i = 0; i < aAccumulator.length; i++) {
			aAccumulator[i] += aWith[i];
		}
		return aAccumulator;
	}

	public static int[] IntegerArrayDivide(int[] aArray, int aCount) {
		for (int i = 0; i < aArray.length; i++) {
			aArray[i] /= aCount;
		}
		return aArray;
	}

	public static double[] ArrayScale(double[] aArray, double aScale) {
		for (int i = 0; i < aArray.length; i++) {
			aArray[i] *= aScale;
		}
		return aArray;
	}

	public static int SpectrumLength(int aFFTLength) {
		// Takes 100 bins per 256 FFT points, plus one. For example, 1024 gives 4*100+1 = 401 bins,
		// and any length under 256 gives 1.
		return (aFFTLength >> 8) * 100 + 1;
	}

	/**
	 * Each output is produced once the ring of aLength taps is full and then every
	 * aDecimationFactor inputs. The result is sized (inputs-taps+1)/factor, one slot for each
	 * output.
	 */
	public static double[] FIRDecimate(double[] aInput, double[] aCoefficients, int aDecimationFactor) {
		int aLength = aCoefficients.length;
		double[] aTaps = new double[aLength];
		// For example, 6 inputs, 3 taps and a factor of 2 give (6-3+1)/2 = 2 slots.
		double[] aResult = new double[(aInput.length - aLength + 1) / aDecimationFactor];
		int aRingIndex = 0;
		// Startup
		boolean aPrimed = false;
		int aDecimationIndex = 0;
		int aOutputIndex = 0;

		for (int aInputIndex = 0; aInputIndex < aInput.length; aInputIndex++) {
			int aNextRingIndex = aRingIndex + 1;
			aTaps[aRingIndex] = aInput[aInputIndex];
			if (aNextRingIndex == aLength) {
				aPrimed = true;
				// The ring wraps to 0 when it is full. From then on every input counts toward
				// decimation.
				aRingIndex = 0;
			} else
				aRingIndex = aNextRingIndex;
			// Filter
			if (aPrimed) {
				if (++aDecimationIndex == aDecimationFactor) {
					double aSum = 0.0D;
					// Starting at aRingIndex, the slot overwritten next, pairs coefficient 0 with
					// the oldest sample and the last coefficient with the newest. In the 6/3/2
					// example, outputs are produced after inputs 3 and 5 (zero-based), filling
					// both slots.
					for (int i = 0, j = aRingIndex; i < aLength; i++, j++) {
						if (j == aLength)
							j = 0;
						aSum += aCoefficients[i] * aTaps[j];
					}
					aResult[aOutputIndex] = aSum;
					aDecimationIndex = 0;
					aOutputIndex++;
				}
			}
		}
		return aResult;
	}

	public static short[] DoubleArrayToShortArray(double[] aCoefficients, double aScale) {
		short[] aResult = new short[aCoefficients.length];
		for (int i = 0; i < aCoefficients.length; i++) {
			// Values are scaled so that aScale maps to full scale. A value equal to aScale gives
			// 32768, which is clamped to 32767.
			int aValue = (int) ((aCoefficients[i] / aScale) * 32768);
			if (aValue > 32767)
				aValue = 32767;
			if (aValue < -32768)
				aValue = -32768;
			aResult[i] = (short) aValue;
		}
		return aResult;
	}

	public static short BytesToShortAt(byte[] aBytes, int aIndex) {
		// Reads the little-endian pair at 2*aIndex. The low byte is masked to stop sign extension,
		// so bytes 0x34, 0x12 give 0x1234.
		return (short) (((short) aBytes[aIndex * 2 + 1] << 8) + ((short) aBytes[aIndex * 2 + 0] & 0xFF));
	}

	public static void ShortToBytesAt(byte[] aBytes, short aValue, int aIndex) {
		aBytes[aIndex * 2 + 1] = (byte) (aValue >> 8);
		aBytes[aIndex * 2 + 0] = (byte) aValue;
	}

	public static double[] TimeToMagnitude(double[] aTimeData, Enumerations.WindowEnum aWindow) {
		return SimpleProcess(aTimeData, 0, aTimeData.length, aWindow);
	}

	public static double[] SimpleProcess(double[] aTimeData, int aOffset, int aLength, Enumerations.WindowEnum aWindow) {
		// Process a block...
		double[] aComplexSpectrum = FFT(aTimeData, aOffset, aLength, aWindow);
		// Add power
		double[] aPower = new double[SpectrumLength(aLength)];
		// The fresh power array holds one accumulated block, so Magnitude is called with 1
		// average.
		aPower = AddPower(aPower, aComplexSpectrum);
		// Return magnitude
		return Magnitude(new double[SpectrumLength(aLength)], aPower, 1);
	}

	public static double[] FloatArrayToDoubleArray(float[] aInput) {
		double[] aOutput = new double[aInput.length];
		for (int i = 0; i < aInput.length; i++) {
			aOutput[i] = aInput[i];
		}
		return aOutput;
	}

	public static float[] DoubleArrayToFloatArray(double[] aInput) {
		float[] aOutput = new float[aInput.length];
		for (int i = 0; i < aInput.length; i++) {
			aOutput[i] = (float) aInput[i];
		}
		return aOutput;
	}

	public static void Swap(double[] aArray, int aLeftIndex, int aRightIndex) {
		double aTemp = aArray[aRightIndex];
		aArray[aRightIndex] = aArray[aLeftIndex];
		aArray[aLeftIndex] = aTemp;
	}

	public static double Window(Enumerations.WindowEnum aWindow, int aIndex, int aSize) {
		double aResult = 0;

		switch (aWindow) {
		case Hanning: {
			// Hanning is 0 at index 0 and peaks at 1 at aSize/2.
			aResult = 0.5 - Math.cos(aIndex * (Math.PI * 2) / aSize) * 0.5D;
			break;
		}
		case FlatTop: {
			aResult = 0.21557894349098206D;
			aResult -= 0.4166315793991089D * Math.cos(aIndex * (Math.PI * 2) / aSize);
			aResult = aResult + 0.27726316452026367D * Math.cos(12.566370614359172D * aIndex / aSize);
			aResult = aResult + 0.08357894420623779D * Math.cos(18.84955592153876D * aIndex / aSize);
			aResult = aResult + 0.0069473679177463055D * Math.cos(25.132741228718345D * aIndex / aSize);
			aResult = aResult / 0.2199999988079071D;
			break;
		}
		case Rectangular: {
			aResult = 1.0;
			break;
		}
		}
		return aResult;
	}

	public static double[] FFT(double[] aData, int aOffset, int aLength, Enumerations.WindowEnum aWindow) {
		int aSign = 1;
		int aBlockSize = aLength;
		// The output is interleaved real and imaginary parts, so it is twice the block length.
		// Windowed samples fill the real slots.
		double[] aVector = new double[aLength * 2];
		int n;
		for (n = 0; n < aBlockSize; n++) {
			aVector[n * 2] = aData[aOffset + n] * Window(aWindow, n, aBlockSize);
			aVector[n * 2 + 1] = 0.0;
		}
		n = aBlockSize << 1;
		int j = 0;
		int i;
		// Do bit reversal
		for (i = 0; i < n / 2; i += 2) {
			if (j > i) {
				Swap(aVector, j, i);
				Swap(aVector, j + 1, i + 1);
				if ((j / 2) < (n / 4)) {
					Swap(aVector, (n - (i + 2)), (n - (j + 2)));
					Swap(aVector, (n - (i + 2) + 1), (n - (j + 2) + 1));
				}
			}
			int m = n >> 1;
			while (m >= 2 && j >= m) {
				j -= m;
				m >>= 1;
			}
			j += m;
		}
		int istep;
		// Danielson-Lanczos
		int mmax = 2;
		// Butterfly stages double mmax from 2 until it reaches n, which assumes a power-of-two
		// block length. The twiddle factor is advanced by the recurrence using wpr = -2 sin²(θ/2)
		// and wpi = sin θ, avoiding a sin/cos call per step.
		while (n > mmax) {
			istep = mmax << 1;
			double theta = aSign * ((Math.PI * 2) / mmax);
			double wtemp = Math.sin(0.5 * theta);
			double wpr = -2.0 * wtemp * wtemp;
			double wpi = Math.sin(theta);
			double wr = 1.0;
			double wi = 0.0;

			int m = 1;
			while (m < mmax) {
				for (i = m; i <= n; i += istep) {
					j = i + mmax;
					double tempr = aVector[j - 1] * wr - aVector[j] * wi;
					double tempi = aVector[j] * wr + aVector[j - 1] * wi;
					aVector[j - 1] = aVector[i - 1] - tempr;
					aVector[j] = aVector[i] - tempi;
					aVector[i - 1] += tempr;
					aVector[i] += tempi;
				}
				wtemp = wr;
				wr += wr * wpr - wi * wpi;
				wi += wi * wpr + wtemp * wpi;
				m += 2;
			}
			mmax = istep;
		}
		return aVector;
	}

	public static double[] AddPower(double[] aPower, double[] aVector) {
		double aScale = aVector.length;
		// The vector holds 2*block values. For a 1024-point block the scale is 32/2048², and only
		// the first aPower.length bins are accumulated.
		aScale = 32 / (aScale * aScale);
		for (int i = 0; i < aPower.length; i++) {
			double aCore = aVector[i * 2] * aVector[i * 2] + aVector[i * 2 + 1] * aVector[i * 2 + 1];
			aPower[i] += aScale * aCore;
		}
		return aPower;
	}

	public static double dBg(double aValue, double aRef) {
		// Zero maps to 0 dB rather than negative infinity.
		return aValue != 0.0D ? 20.0D * Math.log10(aValue / aRef) : 0.0D;
	}

	public static double SimpleAverage(double[] aData) {
		double aResult = 0.0;
		for (double aDatum : aData) {
			aResult += aDatum;
		}
		return (aData.length == 0) ? 0.0 : aResult / aData.length;
	}

	public static double[] LogMagnitude(double[] aMagnitude, double aRef) {
		for (int i = 0; i < aMagnitude.length; i++) {
			aMagnitude[i] = dBg(aMagnitude[i], aRef);
		}
		return aMagnitude;
	}

	public static double[] Magnitude(double[] aMagnitude, double[] aPower, int aAverages) {
		for (int i = 0; i < aMagnitude.length; i++) {
			// The accumulated power is divided by the number of averaged blocks before the square
			// root.
			aMagnitude[i] = Math.sqrt(aPower[i] / aAverages);
		}
		return aMagnitude;
	}

	public static double[] Integrate(double[] aMagnitude, double aHertzPerBin) {
		for (int i = 1; i < aMagnitude.length; i++) {
			// Bin 0 is skipped to avoid dividing by zero. For example, bin 10 at 2.5 Hz per bin is
			// divided by 2π·25 ≈ 157.08.
			double aDivisor = 2 * Math.PI * i * aHertzPerBin;
			aMagnitude[i] /= aDivisor;
		}
		return aMagnitude;
	}

	public static double[] SetBins(double[] aData, int aStart, int aCount, double aValue) {
		for (int i = aStart; i < aStart + aCount; i++) {
			aData[i] = aValue;
		}
		return aData;
	}
}
