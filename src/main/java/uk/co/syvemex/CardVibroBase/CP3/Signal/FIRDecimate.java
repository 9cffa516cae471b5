package uk.co.syvemex.CardVibroBase.CP3.Signal;

import java.util.ArrayList;

/**
 * Decimates a signal with a windowed-sinc low-pass FIR. Ratios above 4 that are a multiple of 4
 * run in two stages, the first always decimating by 4; other ratios run in one stage.
 */
public class FIRDecimate {
	
	//#region Private Member Variables
	// Values used to decide if a decimation ratio can be realized in a 
	//single step or needs two steps
	private static int theSplitRatio = 4;
	/**
	 * Must stay sorted ascending, because GetDecimationRatioIndex returns the first entry that is
	 * >= the ratio. This gives 9 entries, while theSupportedTapCounts has 10.
	 */
	private static int[] theRatioMap = {1, 2, 5, 10, 20, 50, 100, 200, 500};
	
	// These map to the ratio map list. The values are the number of taps 
	// the FIR filter needs for a given decimation ratio
	private static int[] theSupportedTapCounts = {
		0,
		201,
		301,
		501,
		1001,
		201,
		301,
		501,
		1001,
		2001};
	
	private int theRatio1;              // Value used for the first decimation stage 
	private int theRatio2;            // Value used for the second decimation stage 
	private double[] theCoefficients1;  // Array of double that has the FIR 
	                                             //coefficients For the first decimation 
	                                             //step
	private double[] theCoefficients2;  // Array of double that has the FIR 
	                                             //coefficients For the second decimation 
	                                             //step
	private boolean theEnable1;           // Is the first stage going to be used
	private boolean theEnable2;         // Is the second stage going to be used
	private int theRatioIndex;
	//#endregion Private Member Variables

	public static int GetTapCount(int aRatio) {
		
		// A ratio above 500 gives index -1, so this throws ArrayIndexOutOfBoundsException.
		return theSupportedTapCounts[GetDecimationRatioIndex(aRatio)];
	}
	//----------------------------------------------------------------------------------------	
	public final double[] GetCoefficients(int aRatio, int aTapCount) {
		
		// The cutoff is 1/aRatio of Nyquist. For example, ratio 4 gives a low-pass at 0.25, which
		// is the new Nyquist after decimating by 4.
		return GenerateFIRCoefficients(aTapCount, 0.0, 1.0 / aRatio);
		
	}
	//----------------------------------------------------------------------------------------	
	public static int GetDecimationRatioIndex(int aRatio) {
		
		int i;
		
		// The ratio is rounded up to the next mapped entry. For example, 3 maps to index 2 (entry
		// 5), and 0 or negative ratios map to index 0.
		for (i = 0; i < theRatioMap.length; i++) {
			
			if (aRatio <= theRatioMap[i] ) {
				return i;
			}
		}
		
		return -1;
	}
	//----------------------------------------------------------------------------------------	
	/**
	 * Precalculate the FIR coefficient sets for the correct decimation ratio
	 */
	public final void Configure(int aDecimationRatio) {
		
		int aRatio = aDecimationRatio;
		int aRatioSplit = theSplitRatio;
		
		
		theRatioIndex = GetDecimationRatioIndex(aRatio);
		
		// Two stages are used only when the ratio is a multiple of 4, so the total decimation is
		// exact. For example, 8 gives 4 then 2, while 10 runs as one stage of 10.
		if (aRatio > aRatioSplit && aRatio % aRatioSplit == 0) {
			
			// Needs Two steps
			theRatio1 = aRatioSplit;
			theEnable1 = true;
			// The second stage takes its tap count from the full ratio's index, not from
			// theRatio2. For example, ratio 20 gives index 4 and 1001 taps.
			theRatio2 = aRatio / aRatioSplit;
			theEnable2 = true;
			
			// Ratio 4 maps to index 2, so the first stage always uses 301 taps.
			theCoefficients1 = 
				GetCoefficients(theRatio1, 
						        theSupportedTapCounts[GetDecimationRatioIndex(aRatioSplit)]);
			
			theCoefficients2 =
					GetCoefficients(theRatio2, 
							        theSupportedTapCounts[theRatioIndex]);
		} else if (aRatio > 1) {
			
			// Can be done in one step
			theRatio1 = aRatio;
			theEnable1 = true;
			theRatio2 = -1;
			theEnable2 = false;
			
			theCoefficients1 = 
					GetCoefficients(theRatio1, 
							        theSupportedTapCounts[theRatioIndex]);
			
			theCoefficients2 = null;
			
		} else {
			// For a ratio of 1 or less, Process passes the input through unfiltered. Coefficient
			// arrays left from an earlier Configure call stay set but are not used.
			theEnable1 = false;
			theRatio1 = -1;
			theEnable2 = false;
			theRatio2 = -1;
		}

	}
	//----------------------------------------------------------------------------------------
	/**
	 * Calculates the higher power of two from a give value
	 * 
	 * @param aValue: value to be calculated from
	 * @return the higher power of two
	 */
	public static int HigherPowerOfTwo(double aValue) {
		// Returns 2^(floor(log2 v)+1), which is strictly greater than v. For example, 1000 gives
		// 1024 and 1024 gives 2048. Values below 1 give a negative shift amount, and Java masks
		// that to the low 5 bits.
		return 1 << (int) (Math.log10(aValue) / Math.log10(2)) + 1;
		
		}
	//----------------------------------------------------------------------------------------
	/**
	 * Calculates how many samples needs to be sampled from the original
	 * signal in order to be able to generate a final decimated signal
	 * with a given number of samples
	 * 
	 * @param aDecimationRatio: Decimation ratio to be applied to the original signal
	 * @param aFinalSamples: Desired final number of samples
	 * @return number of samples needed to be sampled from  the original signal
	 */
	public static int NeededSamples(int  aDecimationRatio, int aFinalSamples) {
		
		
		int aOldSize;
		int aRatio = aDecimationRatio;
		int aRatioSplit = theSplitRatio;
		
		boolean aEnable1 = false;
		boolean aEnable2 = false;
		
		int aRatio1 = 0;
		int aRatio2 = 0;
		// This mirrors the stage split in Configure, so the estimate matches what Process will
		// consume.
		int aRatioIndex = GetDecimationRatioIndex(aRatio);
		int aSplitIndex = 0;
		int aTaps1 = 0;
		int aTaps2 = 0;
		
		if (aRatio > aRatioSplit && aRatio % aRatioSplit == 0) {
			
			// Needs Two steps
			aRatio1 = aRatioSplit;
			aEnable1 = true;
			aRatio2 = aRatio / aRatioSplit;
			aEnable2 = true;
			
			aSplitIndex = GetDecimationRatioIndex(aRatioSplit);
			
			aTaps1 = theSupportedTapCounts[aSplitIndex];
			aTaps2 = theSupportedTapCounts[aRatioIndex];
			
			} else if (aRatio > 1) {
				
				// Can be done in one step
				aRatio1 = aRatio;
				aEnable1 = true;
				
				aTaps1 = theSupportedTapCounts[aRatioIndex];
				
			} else {
				// For a ratio of 1 or less, the tap count stays 0, so the size is only
				// aFinalSamples rounded up.
				aRatio1 = 1;
				aEnable1 = true;
			
			}
		
		// This works backwards from the output. Each stage needs its output count times its ratio,
		// plus its tap count so the filter is primed. For example, ratio 20 with 100 outputs:
		// 100*5+1001=1501, then 1501*4+301=6305, giving 8192.
		aOldSize = 
				aFinalSamples * (aEnable2? aRatio2 : 1) +
				(aEnable2? aTaps2 : 0);
		
		aOldSize = 
				aOldSize * (aEnable1? aRatio1 : 1) + 
				(aEnable1? aTaps1 : 0);
		
		return HigherPowerOfTwo(aOldSize);
		
	}
	//----------------------------------------------------------------------------------------
	private double[] FIRDecimateData(double[] aInput,
	                                 double[] aCoefficients,
	                                 int aDecimationFactor) {
		
		double[] aSource = aInput;
		double aSum;
		
		// aTaps is a ring buffer over the last aLength input samples. aRingIndex is the slot the
		// next sample will be written to, which is also the oldest sample.
		int aRingIndex = 0;
		boolean aPrimed = false;
		int aInputIndex = 0;
		int aDecimationIndex = 0;
		int aLength = aCoefficients.length;
		double[] aTaps = new double[aLength]; 
		ArrayList<Double> aResult = new ArrayList<Double>();
		
		int aNextRingIndex;
		int i;
		int j;
		
		
		for (aInputIndex = 0; aInputIndex < aSource.length; aInputIndex ++) {
			
			aNextRingIndex = aRingIndex + 1;
			aTaps[aRingIndex] = aSource[aInputIndex];
			
			// No output is produced until the ring is full. For aLength taps, the first output
			// falls on input aLength-1+aDecimationFactor. Inputs shorter than the taps give an
			// empty array.
			if (aNextRingIndex == aLength) {
				
				aPrimed = true;
				aRingIndex = 0;
			} else {
				aRingIndex = aNextRingIndex;
			}
			
			if (aPrimed) {
				
				aDecimationIndex ++;
				
				if (aDecimationIndex == aDecimationFactor) {
					
					// Apply FIR
					aSum = 0;
					
					// This walks from oldest to newest, starting at aRingIndex. Coefficients are
					// symmetric, so the direction does not change the result.
					for (i = 0, j = aRingIndex; i < aLength; i++, j++) {
						
						if (j == aLength) 
							j = 0;
						
						aSum = aSum + aCoefficients[i] * aTaps[j]; 
					}
					
					aResult.add(aSum);
					aDecimationIndex = 0;
				}
			}
			
		}
		
		double[] aArray = new double[aResult.size()];
		
		for (i = 0; i < aResult.size(); i++) {
			aArray[i] = aResult.get(i);
		}
		
		return aArray;
		
	}
	//----------------------------------------------------------------------------------------
	public final double[] Shrink(double[] aSource, int aNewSize) {
		
		double[] aResult = new double[aNewSize];
		
		for (int i = 0; i < aNewSize; i++) {
			aResult[i] = aSource[i];
		}
		
		return aResult;
	}
	//----------------------------------------------------------------------------------------
	public final double[] Process(double[] aInput, int aNeededOutputSize) {
		
		// With both stages disabled, the same input array is returned, not a copy.
		double[] aResult = aInput;
		
		if (theEnable1) {
	
			aResult = FIRDecimateData(aResult, theCoefficients1, theRatio1);
		}
		
		if (theEnable2) {
			aResult = FIRDecimateData(aResult, theCoefficients2, theRatio2);
		}
		
		// Zero means keep every output. A size larger than the decimated length throws
		// ArrayIndexOutOfBoundsException in Shrink.
		if (aNeededOutputSize != 0) {
			
			aResult = Shrink(aResult, aNeededOutputSize);
		}
		
		return aResult;
	}
	
	//#region Constructor
	public FIRDecimate(int aDecimationRatio) {
		
		Configure(aDecimationRatio);
		
	}
	//----------------------------------------------------------------------------------------
	//#endregion Constructor
	
	// Windowed-sinc FIR design using a Hamming window. Cutoffs are normalized
	// versus Nyquist; returns null if the cutoffs match no supported filter type
	public static double[] GenerateFIRCoefficients(int aLen, 
                                                   double aLowCutOff, 
                                                   double aHighCutOff){
	
		  double[] Coef; 
		
		  int HalfLen; 
		
		/// temp variable(s)
		  int Cnt; 
		  double TmpDbl;
		  double Sum;
		
		        double aLeft = aLowCutOff;
			    double aRight = aHighCutOff;
			    double PI=4*Math.atan(1);
			    double aCutLow = aLeft;
			    double aCutHigh = aRight;
	
			    int CoefNum;
			    // An even length is raised by one so the filter has a single centre tap.
			    if (aLen%2 == 0)   {
			     CoefNum = aLen+1;
			    }else{
			    	CoefNum =aLen;
			    }
			    
			    Coef = new double[CoefNum];
			    HalfLen = (CoefNum - 1) / 2;
			    
			    /// Low Pass
			    if((aLeft == 0)&&(aRight < 1)){
			    	
			    	// This is the centre tap, the sinc limit at n=0. Window and normalisation
			    	// below reshape it.
			    	Coef[HalfLen] = aCutHigh;
			    	/// Calculate coefficients
			    	for(Cnt = 1; Cnt <= HalfLen; Cnt++) {
			    		TmpDbl = PI * Cnt;
					    Coef[HalfLen + Cnt] = Math.sin(aCutHigh* TmpDbl) / TmpDbl;
					    Coef[HalfLen - Cnt] = Coef[HalfLen + Cnt];
			    	}
			    	
			    	//Hamming Window
			    	    TmpDbl = (2*PI) / (CoefNum - 1.0);
			    	    Sum = 0;	
			    	    for(Cnt = 0; Cnt < CoefNum; Cnt++) {
			    	    	// Hamming weights follow 0.54-0.46cos(2πn/(N-1)), with ends at 0.08
			    	    	// and the centre at 1.0.
			    	    	Coef[Cnt] = Coef[Cnt] * (0.54 - 0.46 * Math.cos(Cnt * TmpDbl));
			    	    	Sum = Sum + Coef[Cnt];
			    	    }
			    	    
			    	     //Normalize
			    	    for(Cnt = 0; Cnt < CoefNum; Cnt++) {
			    	    	// This scales for unity gain at DC, so the coefficients sum to 1.
			    	    	Coef[Cnt] /= Math.abs(Sum);
			    	    }
			    	    return Coef;
			    }else{
			    /// High Pass
			    if((aLeft > 0)&&(aRight == 1)){
			    	
			    	Coef[HalfLen] = aCutLow;
			    	/// Calculate coefficients
			    	for(Cnt = 1; Cnt <= HalfLen; Cnt++) {
			    		TmpDbl = PI * Cnt;
					    Coef[HalfLen + Cnt] = Math.sin(aCutLow* TmpDbl) / TmpDbl;
					    Coef[HalfLen - Cnt] = Coef[HalfLen + Cnt];
			    	}
			    	
			    	//Hamming Window
			    	    TmpDbl = (2*PI) / (CoefNum - 1.0);
			    	    Sum = 0;	
			    	    for(Cnt = 0; Cnt < CoefNum; Cnt++) {
			    	    	// Negating the windowed low-pass and then adding 1 at the centre gives
			    	    	// the complementary high-pass (spectral inversion).
			    	    	Coef[Cnt] = Coef[Cnt] *(-(0.54 - 0.46 * Math.cos(Cnt * TmpDbl)));
	                       /// Calculate the sum for later inversion
			    	    	if((Cnt % 2) == 0) { 
			    	    	   Sum = Sum + Coef[Cnt];
			    	    	}else{
			    	    	   Sum = Sum - Coef[Cnt];
			    		    } 
			    	    }
			    	    
			    	     /// Add one to the center coefficient 
			    	    /// and the sum to account for the spec inversion
			    		Coef[HalfLen] = Coef[HalfLen] + 1.00; 
				        Sum = Sum + 1.00; 
				        
				        /// Adjust coefficients
				        for(Cnt = 0; Cnt <= CoefNum-1; Cnt++) {
				    		Coef[Cnt] /= Math.abs(Sum);
				        }
	                    return Coef;
			    }else{
			    /// Band Pass
			    if(((aLeft > 0)&&(aRight < 1))&&(aLeft < aRight)){
			    	
			    	Coef[HalfLen] = aCutHigh -aCutLow;
			    	/// Calculate coefficients
			    	for(Cnt = 1; Cnt <= HalfLen; Cnt++) {
			    		TmpDbl = PI * Cnt;
						Coef[HalfLen + Cnt] = 2* Math.sin((aCutHigh - aCutLow) / 2.0* TmpDbl) * 
								              Math.cos((aCutHigh + aCutLow) / 2.0 * TmpDbl) / TmpDbl;
					    Coef[HalfLen - Cnt] = Coef[HalfLen + Cnt];
			    	}
			    	
			    	//Hamming Window
			    	    TmpDbl = (2*PI) / (CoefNum - 1.0);
			    	    Sum = 0;	
			    	    for(Cnt = 0; Cnt < CoefNum; Cnt++) {
			    	    	// This branch computes Sum but never applies it, so band-pass
			    	    	// coefficients come back unnormalised.
			    	    	Coef[Cnt] = Coef[Cnt] * (0.54 - 0.46 * Math.cos(Cnt * TmpDbl));
						   Sum = Sum + Coef[Cnt];
			    	    }
			    	    
			    	    return Coef;
			    }else{			    	
			    /// Band Reject
				if((aLeft > 0)&&(aRight < 1)&&(aLeft > aRight)){
				    	
				        Coef[HalfLen] = aCutLow -aCutHigh;
				    	/// Calculate coefficients
				    	for(Cnt = 1;Cnt <= HalfLen;Cnt++) {
				    		TmpDbl = PI * Cnt;
							Coef[HalfLen + Cnt] = 2 * Math.sin((aCutLow - aCutHigh) / 2.0 * TmpDbl) * 
									              Math.cos((aCutHigh + aCutLow) / 2.0 * TmpDbl) / TmpDbl;
						    Coef[HalfLen - Cnt] = Coef[HalfLen + Cnt];
				    	}
				    	
				    	//Hamming Window
				    	    TmpDbl = (2*PI) / (CoefNum - 1.0);
				    	    Sum = 0;	
				    	    for(Cnt = 0; Cnt < CoefNum; Cnt++) {
				    	    	Coef[Cnt] = Coef[Cnt] * (-(0.54 - 0.46 * Math.cos(Cnt * TmpDbl)));
                               /// Calculate the sum for later inversion
							   Sum = Sum + Coef[Cnt];
				    	    }
				    	    
				    	    /// Add one to the center coefficient 
				    	    /// and the sum to account for the spec inversion
							Coef[HalfLen] = Coef[HalfLen] + 1.00; 
							Sum = Sum + 1.00; 
							
							/// Adjust coefficients
							for(Cnt = 0; Cnt <= CoefNum-1; Cnt++) {
								Coef[Cnt] /= Math.abs(Sum);
							}
		                   return Coef;
				 }
			}
			}
			}
			return null;
	}

}
