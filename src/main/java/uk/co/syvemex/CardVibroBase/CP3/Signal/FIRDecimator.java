package uk.co.syvemex.CardVibroBase.CP3.Signal;

import java.util.ArrayList;

/**
 * Same design as FIRDecimate but with a split ratio of 20. Ratios above 20 that are a multiple of
 * 20 run as 20 followed by ratio/20; other ratios run in one stage.
 */
public class FIRDecimator {
	
	//#region Private Member Variables
	// Values used to decide if a decimation ratio can be realized in a 
	//single step or needs two steps
	private static int theSplitRatio = 20;
	/**
	 * Must stay sorted ascending for GetDecimationRatioIndex. Ratios above 400 give -1, and
	 * indexing with that throws.
	 */
	private static int[] theRatioMap = {1, 2, 5, 10, 20, 40, 80, 200, 400};
	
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
		
		return theSupportedTapCounts[GetDecimationRatioIndex(aRatio)];
	}
	//----------------------------------------------------------------------------------------	
	public final double[] GetCoefficients(int aRatio, int aTapCount) {
		
		return GenerateFIRCoefficients(aTapCount, 0.0, 1.0 / aRatio);
		
	}
	//----------------------------------------------------------------------------------------	
	public static int GetDecimationRatioIndex(int aRatio) {
		
		int i;
		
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
		
		if (aRatio > aRatioSplit && aRatio % aRatioSplit == 0) {
			
			// Needs Two steps
			theRatio1 = aRatioSplit;
			theEnable1 = true;
			// For example, ratio 200 gives 20 then 10. Ratio 50 is not a multiple of 20 and runs
			// in one stage below.
			theRatio2 = aRatio / aRatioSplit;
			theEnable2 = true;
			
			// Ratio 20 maps to index 4, so the first stage always uses 1001 taps.
			theCoefficients1 = 
				GetCoefficients(theRatio1, 
						        theSupportedTapCounts[GetDecimationRatioIndex(aRatioSplit)]);
			
			// The tap count comes from the full ratio. For example, ratio 200 gives index 7 and
			// 501 taps.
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
		// Returns a power of two strictly above the value, for example 1000 gives 1024.
		// NeededSamples in this class does not call it.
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
				aRatio1 = 1;
				aEnable1 = true;
			
			}
		
		// Output samples times each ratio, plus that stage's taps. For example, ratio 200 with 100
		// outputs: 100*10+501=1501, then 1501*20+1001=31021. The result is not rounded up.
		aOldSize = 
				aFinalSamples * (aEnable2? aRatio2 : 1) +
				(aEnable2? aTaps2 : 0);
		
		aOldSize = 
				aOldSize * (aEnable1? aRatio1 : 1) + 
				(aEnable1? aTaps1 : 0);
		
		return aOldSize;
		
	}
	//----------------------------------------------------------------------------------------
	public static double[] FIRDecimate(double[] aInput,
	                                 double[] aCoefficients,
	                                 int aDecimationFactor) {
		
		double[] aSource = aInput;
		double aSum;
		
		// The ring buffer holds the last aLength inputs. aRingIndex is both the next write slot
		// and the oldest sample.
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
			
			// Output starts only once the ring is full, then one value is produced every
			// aDecimationFactor inputs.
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
		
		// With both stages disabled, the input array itself is returned.
		double[] aResult = aInput;
		
		if (theEnable1) {
	
			aResult = FIRDecimate(aResult, theCoefficients1, theRatio1);
		}
		
		if (theEnable2) {
			aResult = FIRDecimate(aResult, theCoefficients2, theRatio2);
		}
		
		if (aNeededOutputSize != 0) {
			
			aResult = Shrink(aResult, aNeededOutputSize);
		}
		
		return aResult;
	}
	
	//#region Constructor
	public FIRDecimator(int aDecimationRatio) {
		
		Configure(aDecimationRatio);
		
	}
	//----------------------------------------------------------------------------------------
	//#endregion Constructor
	
	// Windowed-sinc FIR design using a Hamming window. Cutoffs are normalized
	// versus Nyquist; returns null if the cutoffs match no supported filter type
	public static double[] GenerateFIRCoefficients(int aLen, 
                                                   double aLowCutOff, 
                                                   double aHighCutOff){
	
		double aLeft = aLowCutOff;
	    double aRight = aHighCutOff;
	    double PI=4*Math.atan(1);
	    double aCutLow = aLeft;
	    double aCutHigh = aRight;
	
	    int CoefNum;
	    // An odd length keeps the filter symmetric about a single centre tap.
	    if (aLen%2 == 0)   {
	     CoefNum = aLen+1;
	    }else{
	    	CoefNum =aLen;
	    }
	    
	    double[] Coef; 
	    int HalfLen; 
	    double TmpDbl;
	    double Sum; 
	    int Cnt;
	    Coef = new double[CoefNum];
	    HalfLen = (CoefNum - 1) / 2;
	    
	    /// Low Pass
	    if((aLeft == 0)&&(aRight < 1)){
	    	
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
	    	    	Coef[Cnt] = Coef[Cnt] * (0.54 - 0.46 * Math.cos(Cnt * TmpDbl));
	    	    	Sum = Sum + Coef[Cnt];
	    	    }
	    	    
	    	     //Normalize
	    	    for(Cnt = 0; Cnt < CoefNum; Cnt++) {
	    	    	// Divides by |Sum| to give unity DC gain.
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
	    	    	// Spectral inversion: the windowed low-pass is negated, then 1 is added at the
	    	    	// centre tap below.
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
	    	    	// Sum is collected but not applied, so band-pass output is left unnormalised.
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
		// Reached only when the cutoffs match no branch.
		return null;
	}

}
