package uk.co.syvemex.CardVibroBase.CP3.Signal;

import java.util.Random;

/*
 *******************************************************************************
 * Summary: This class uses signal arrays to generate signals
 *******************************************************************************
 */
public class SignalGenerator {
    /**
     * Adds a sine wave into the buffer rather than overwriting it, so several calls can be summed
     * into one signal. APhase is in degrees.
     */
    public static void GenerateSine(double[] ABuffer, double ASampleRate, double AFrequency, double AAmplitude, double APhase) {
        //Get number of samples
        int mySamples = ABuffer.length;

        //Calculate adjusted freq
        double myValue = AFrequency / ASampleRate;
        // Degrees to radians, e.g. 90 gives PI/2 so the wave starts at its peak.
        double phaseRad = Math.PI * APhase / 180;

        //Write the amplitude values to the buffer
        for (int i = 0; i < mySamples; i++) {
            ABuffer[i] += Math.sin((2 * Math.PI * myValue * i) + phaseRad) * AAmplitude;
        }
    }


    /**
     * Adds a square wave of +/-AAmplitude that follows the sign of a sine at the same frequency
     * and phase.
     */
    public static void GenerateSquare(double[] ABuffer, double ASampleRate, double AFrequency, double AAmplitude, double APhase) {
        //Get number of samples
        int mySamples = ABuffer.length;

        //Calculate adjusted freq
        double myValue = AFrequency / ASampleRate;
        double phaseRad = Math.PI * APhase / 180;

        //Write the amplitude values to the buffer
        for (int i = 0; i < mySamples; i++) {
            double myPoint = Math.sin((2 * Math.PI * myValue * i) + phaseRad);
            // Zero counts as positive, so with no phase offset the first sample is +AAmplitude.
            if (myPoint >= 0) {
                ABuffer[i] += AAmplitude;
            } else if (myPoint < 0) {
                ABuffer[i] -= AAmplitude;
            }
        }
    }


    /**
     * Adds uniform noise in the range -AAmplitude to +AAmplitude. A new unseeded Random is made on
     * each call, so results differ between runs.
     */
    public static void GenerateNoise(double[] ABuffer, double AAmplitude) {
        //Create a random variable
        Random myRand = new Random();

        //Get number of samples
        int mySamples = ABuffer.length;

        //Write the amplitude values to the buffer
        for (int i = 0; i < mySamples; i++) {
            // nextDouble is in [0,1), so this factor lies in (-1,1].
            ABuffer[i] += (1.0 - (myRand.nextDouble() * 2.0)) * AAmplitude;
        }
    }


    /**
     * Adds a sawtooth that ramps from -AAmplitude to +AAmplitude once per cycle.
     */
    public static void GenerateSawtooth(double[] ABuffer, double ASampleRate, double AFrequency, double AAmplitude) {
        for (int i = 0; i < ABuffer.length; i++) {
            // Number of cycles elapsed at sample i. Subtracting the nearest whole number leaves a
            // value from -0.5 to 0.5.
            double q = i * AFrequency / ASampleRate;
            ABuffer[i] += 2.0 * AAmplitude * (q - Math.round(q));
        }
    }


    /**
     * Adds a triangle wave. p is the number of half cycles per sample.
     */
    public static void GenerateTrangular(double[] ABuffer, double ASampleRate, double AFrequency, double AAmplitude) {
        double p = 2.0 * AFrequency / ASampleRate;

        for (int i = 0; i < ABuffer.length; i++) {
            int ip = (int)Math.round(i * p);
            // The slope flips sign on odd half cycles, so the wave turns at each half cycle.
            ABuffer[i] += 2.0 * AAmplitude * (1 - ((ip % 2) * 2)) * ((i * p) - ip);
        }
    }


    /**
     * Carrier sine with phase modulated by AFreqMod (depth AAmplitudeMod radians) and amplitude
     * modulated at AModFreq.
     */
    public static void Modulator(double[] ABuffer, double ASampleRate, double AFrequency, double AAmplitude, double AModFreq, double AAmplitudeMod, double AFreqMod) {
        //Get number of samples
        int mySamples = ABuffer.length;

        //Calculate adjusted freq
        double myValue = AFrequency / ASampleRate;
        double myValueMod = AModFreq / ASampleRate;
        double myValueFreqMod = AFreqMod / ASampleRate;

        //Write the amplitude values to the buffer
        for (int i =0; i < mySamples; i++) {
            // The amplitude factor swings between 0.5 and 1.5 times AAmplitude.
            ABuffer[i] += Math.sin((2 * Math.PI * myValue * i) + (Math.sin(2 * Math.PI * myValueFreqMod * i) * AAmplitudeMod)) * AAmplitude * (1.0 + (0.5 * Math.sin(2 * Math.PI * myValueMod * i)));
        }
    }
}
