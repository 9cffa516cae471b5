/*
 * Rounds float and double values half away from zero, either to a whole int or to a number of
 * decimal places by scaling with 10^place, rounding, then scaling back.
 */
package uk.co.syvemex.CardVibroBase.CP3.Core;

public class MathCP
{
    static public double Round(double num, int place)
    {
        double newNum = num * Math.pow(10, place);
        // Rounding the magnitude and then restoring the sign sends halves away from zero. For
        // example, -2.5 gives -1 * floor(3.0) = -3, and 1.25 with place 1 goes 12.5 → 13 → 1.3.
        newNum = (int)Math.signum(newNum) * Math.floor((0.5 + Math.abs(newNum)));
        return newNum / Math.pow(10, place);
    }

    static public float Round(float num, int place)
    {
        double newNum = num * Math.pow(10, place);
        newNum = (int)Math.signum(newNum) * Math.floor((0.5 + Math.abs(newNum)));
        return (float)(newNum / Math.pow(10, place));
    }

    static public int Round(float num)
    {
        return (int)((int)Math.signum(num) * Math.floor((0.5 + Math.abs(num))));
    }

    static public int Round(double num)
    {
        return (int)((int)Math.signum(num) * Math.floor((0.5 + Math.abs(num))));
    }
}
