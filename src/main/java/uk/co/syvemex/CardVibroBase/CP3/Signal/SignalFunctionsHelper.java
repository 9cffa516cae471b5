package uk.co.syvemex.CardVibroBase.CP3.Signal;

public class SignalFunctionsHelper {
  public static double[] Differentiate(double[] AInput, double AInterval, double AScale) {
    int mySize = AInput.length ;
    double[] AOutput = new double[mySize];

    double dT = AInterval ;
    double lastV = 0.0D;
    // lastV holds the previous v value, so each output is the backward difference; the first
    // sample is taken against zero.
    for (int i = 0; i < mySize; i++) {
      double v = AInput[i] / dT ;
      AOutput[i] = (v - lastV) / AScale ;
      lastV = v ;
    }
    return AOutput;
  }

  public static double[] IntegrateFFT(double[] aInput, double aInterval, double aScale) {
    // Integrate a spectrum by dividing the ith bin by (2.0D * Pi * i * 'interval' / 'scale').
    // The DC bin (i = 0) is left at zero.
    double[] AOutput = new double[aInput.length];

    if (aInput.length > 0) {
      // Bin 0 would divide by zero, so it is left at zero by the array's default value.
      for (int i = 1; i < AOutput.length; i++) {
        double aDivisor = (1.0D / aScale) * 2.0D * Math.PI * i * aInterval ;
        AOutput[i] = (aInput[i] / aDivisor) ;
      }
    }
    return AOutput;
  }

  public static double[] DifferentiateFFT(double[] AInput, double AInterval, double AScale) {
    int mySize = AInput.length ;

    double[] AOutput = new double[mySize];
    if (mySize > 0) {
      for (int i = 1; i < mySize; i++) {
        double v = (2.0D * Math.PI) * (i * AInterval) ;
        AOutput[i] = (AInput[i] * v / AScale) ;
      }
      // Redundant with the array default, but it states that DC has no derivative.
      AOutput[0] = 0.0D;
    }
    return AOutput;
  }
}
