/*
 * Represents a complex number as mutable real and imaginary doubles, with static operator methods
 * for arithmetic, comparison, and exponential, logarithmic, trigonometric and hyperbolic
 * functions. Complex results are new instances and arguments are never modified. The
 * transcendental functions rest on Exp, Log and Arg: trig and hyperbolic forms come from sums of
 * exponentials, while Pow and Sqrt go through Log. toString prints raw doubles and ToString
 * applies a printf-style format. equals compares toString text, and hashCode is a constant so it
 * stays consistent with that.
 */
package uk.co.syvemex.CardVibroBase.CP3.DSP;

/**
 * performs basic mathematics for complex numbers.
 */
public class Complex
{
    /**
     * Gets or sets the imaginary component of this instance
     */
    private double im;
    public final double getImag() {
        return im;
    }
    public final void setImag(double value) {
           im = value;
    }

    /**
     * Gets or sets the real component of this instance.
     */
    private double re;
    public final double getReal() {
        return re;
    }
    public final void setReal(double value) {
        re = value;
    }

    public Complex()
    {
        setReal(0.0);
        setImag(0.0);
    }

    /**
     * Deep-copies an array by cloning each element, so setReal or setImag on the copy leaves the
     * source untouched. A null element makes the clone call throw NullPointerException.
     */
    public static Complex[] Clone(Complex[] AData)
    {
        Complex[] result = new Complex[AData.length];
        for (int i = 0; i < AData.length; i++)
            result[i] = AData[i].clone();

        return result;
    }

    //create a complex with an imaginary part of zero
    public Complex(double real_part)
    {
        setReal(real_part);
        setImag(0.0);
    }

    public Complex(double real_part, double imaginary_part)
    {
        setReal(real_part);
        setImag(imaginary_part);
    }

    public Complex clone()
    {
	return new Complex(this.re, this.im);
    }

    public final double Magnitude()
    {
        return Math.sqrt((re * re) + (im * im));
    }

    /**
     * Squared magnitude without the square root: 3+4i gives 25 here, while Magnitude gives 5.
     */
    public final double Power()
    {
        return ((re * re) + (im * im));
    }

    public final boolean IsReal()
    {
        // Exact comparison with zero, where -0.0 also counts as zero. Any tiny rounding residue,
        // such as one left by Exp, makes the value not real.
        return (getImag() == 0);
    }

    public final boolean IsImaginary()
    {
        return (getReal() == 0);
    }

    public static Complex getZero()
    {
        // The factories build a new instance on every call, so a caller may change the result with
        // the setters without affecting anyone else.
        return new Complex(0.0, 0.0);
    }

    public static Complex getOne()
    {
        return new Complex(1.0, 0.0);
    }

    public static Complex getI()
    {
        return new Complex(0.0, 1.0);
    }

    public static Complex OpAddition(Complex a, Complex b)
    {
        return new Complex(a.getReal() + b.getReal(), a.getImag() + b.getImag());
    }

    public static Complex OpAddition(Complex a, double b)
    {
        return new Complex(a.getReal() + b, a.getImag());
    }

    public static Complex OpAddition(double a, Complex b)
    {
        return new Complex(b.getReal() + a, b.getImag());
    }

    public static Complex OpSubtraction(Complex a, Complex b)
    {
        return new Complex(a.getReal() - b.getReal(), a.getImag() - b.getImag());
    }

    public static Complex OpSubtraction(Complex a, double b)
    {
        return new Complex(a.getReal() - b, a.getImag());
    }

    public static Complex OpSubtraction(double a, Complex b)
    {
        return new Complex(a - b.getReal(), -b.getImag());
    }

    public static Complex OpUnaryNegation(Complex a)
    {
        return new Complex(-a.getReal(), -a.getImag());
    }

    public static Complex OpMultiply(Complex a, Complex b)
    {
        // Computes (a.re·b.re − a.im·b.im) + (a.im·b.re + a.re·b.im)i; for example (1+2i)(3+i) = 1
        // + 7i.
        return new Complex(((a.getReal() * b.getReal()) - (a.getImag() * b.getImag())), ((a.getImag() * b.getReal()) + (a.getReal() * b.getImag())));
    }

    public static Complex OpMultiply(Complex a, double d)
    {
        // A real scalar is promoted to a complex with a zero imaginary part and reuses the full
        // product.
        return OpMultiply(a, new Complex(d));
    }

    public static Complex OpMultiply(double d, Complex a)
    {
        return OpMultiply(a, new Complex(d));
    }

    public static Complex OpDivision(Complex a, Complex b)
    {
        // Divides by multiplying with conj(b)/|b|². For (1+2i)/(1+i) the factor is (1−i)/2, giving
        // 1.5 + 0.5i. A zero divisor makes the factor 1/0 = Infinity, so the parts come out NaN or
        // infinite instead of an exception being thrown.
        return OpMultiply(a, OpMultiply(Conj(b), 1.0 / (Abs(b) * Abs(b))));
    }

    public static Complex OpDivision(Complex a, double b)
    {
        return OpMultiply(a, 1.0 / b);
    }

    public static Complex OpDivision(double a, Complex b)
    {
        // Uses the same reciprocal with a real numerator, so 2/(1+i) = 1 − i.
        return OpMultiply(a, OpMultiply(Conj(b), 1.0 / (Abs(b) * Abs(b))));
    }

    public static boolean OpEquality(Complex a, Complex b)
    {
        // Exact double comparison, so parts that differ only by rounding are unequal. A NaN part
        // makes the value unequal to everything, itself included.
        return (a.getReal() == b.getReal()) && (a.getImag() == b.getImag());
    }

    public static boolean OpEquality(Complex a, double b)
    {
        return OpEquality(a, new Complex(b));
    }

    public static boolean OpEquality(double a, Complex b)
    {
        return OpEquality(b, new Complex(a));
    }

    public static boolean OpInequality(Complex a, Complex b)
    {
        return !OpEquality(a, b);
    }

    public static boolean OpInequality(Complex a, double b)
    {
        return !OpEquality(a, b);
    }

    public static boolean OpInequality(double a, Complex b)
    {
        // Swapping the arguments is harmless because the mixed equality is symmetric.
        return !OpEquality(b, a);
    }

    public static double Abs(Complex a)
    {
        return Math.sqrt(((a.getImag() * a.getImag()) + (a.getReal() * a.getReal())));
    }

    public static Complex Inv(Complex a)
    {
        // Reciprocal conj(a)/|a|² computed inline; for example 1/(0+2i) = 0 − 0.5i. A zero input
        // yields NaN parts from 0/0.
        return new Complex(a.getReal() / ((a.getReal() * a.getReal()) + (a.getImag() * a.getImag())), -a.getImag() / ((a.getReal() * a.getReal()) + (a.getImag() * a.getImag())));
    }

    public static Complex Cos(Complex a)
    {
        // Euler form: cos a = (e^{ia} + e^{−ia})/2, with the negated exponent built as 0 − ia.
        return OpMultiply(0.5, (OpAddition(Exp(OpMultiply(a, getI())), Exp(OpSubtraction(0.0, OpMultiply(a, getI()))))));
    }

    public static Complex Sin(Complex a)
    {
        // Computes sin a = (e^{ia} − e^{−ia})/(2i), dividing by 2i through the
        // conjugate-reciprocal path of OpDivision.
        return OpDivision((OpSubtraction(Exp(OpMultiply(a, getI())), Exp(OpSubtraction(0.0, OpMultiply(a, getI()))))), OpMultiply(2.0, getI()));
    }

    public static Complex Tan(Complex a)
    {
        return OpDivision(Sin(a), Cos(a));
    }

    public static Complex Cosh(Complex a)
    {
        // The int 2 widens to double and selects the real-divisor overload.
        return OpDivision(OpAddition(Exp(a), Exp(OpUnaryNegation(a))), 2);
    }

    public static Complex Sinh(Complex a)
    {
        return OpDivision(OpSubtraction(Exp(a), Exp(OpUnaryNegation(a))), 2);
    }

    public static Complex Tanh(Complex a)
    {
        // Computes tanh a = (e^{2a} − 1)/(e^{2a} + 1). For large positive real parts Exp overflows
        // to Infinity, and the quotient comes out NaN rather than 1.
        return OpDivision((OpSubtraction(Exp(OpMultiply(a, 2.0)), 1)), (OpAddition(Exp(OpMultiply(a, 2.0)), 1)));
    }

    public static Complex Coth(Complex a)
    {
        return OpDivision((OpAddition(Exp(OpMultiply(a, 2.0)), 1.0)), (OpSubtraction(Exp(OpMultiply(a, 2.0)), 1)));
    }

    public static Complex Sech(Complex a)
    {
        // Sech and Csch are reciprocals through Inv, so a zero of Cosh or Sinh gives NaN parts;
        // Csch(0) is one case, since Sinh(0) = 0.
        return Inv(Cosh(a));
    }

    public static Complex Csch(Complex a)
    {
        return Inv(Sinh(a));
    }

    public static Complex Cot(Complex a)
    {
        return OpDivision(Cos(a), Sin(a));
    }

    public static Complex Conj(Complex a)
    {
        return new Complex(a.getReal(), -a.getImag());
    }

    public static Complex Sqrt(double d)
    {
        // A negative real input gives a purely imaginary root: Sqrt(-4) = 2i.
        return (d >= 0 ? new Complex(Math.sqrt(d)) : new Complex(0, Math.sqrt(-d)));
    }

    public static Complex Sqrt(Complex a)
    {
        // This is the principal root through Log. Log(0) has a NaN angle, so zero is returned
        // directly.
        return OpEquality(a, getZero()) ? getZero() : Pow(a, 0.5);
    }

    public static Complex Exp(Complex a)
    {
        // Computes e^{x+iy} = e^x(cos y + i sin y). Exp(iπ) gives about −1 + 1.2e−16i, so results
        // built on Exp carry small residues in parts that should be zero.
        return new Complex(Math.exp(a.getReal()) * Math.cos(a.getImag()), Math.exp(a.getReal()) * Math.sin(a.getImag()));
    }

    public static Complex Log(Complex a)
    {
        // Principal logarithm ln|a| + i·Arg(a); Abs(0) = 0 makes the real part −Infinity.
        return new Complex(Math.log(Abs(a)), Arg(a));
    }

    public static Complex Log10(Complex a)
    {
        // The angle is divided by ln 10, matching log10|a| = ln|a|/ln 10.
        return new Complex(Math.log10(Abs(a)), Arg(a) / Math.log(10.0));
    }

    public static double Arg(Complex a)
    {
        // Returns the angle in (−π, π]. When re is not negative it uses atan(im/re) directly. For
        // negative re it shifts by π according to the sign of im: −1 + i gives π − atan(1) = 3π/4,
        // and −1 − i gives atan(1) − π = −3π/4. With re = 0.0 and nonzero im, atan of ±Infinity
        // supplies ±π/2, while 0/0 gives NaN.
        return a.getReal() < 0 ? a.getImag() < 0 ? Math.atan(a.getImag() / a.getReal()) - Math.PI : Math.PI - Math.atan(-a.getImag() / a.getReal()) : Math.atan(a.getImag() / a.getReal());
    }

    public static Complex Pow(Complex a, Complex b)
    {
        // Computes a^b = exp(b·Log a) on the principal branch, so Pow with a zero base gives NaN
        // parts.
        return Exp(OpMultiply(Log(a), b));
    }

    public static Complex Pow(double a, Complex b)
    {
        // A real base goes through Math.log, so a must be positive for a finite result; a negative
        // base makes the logarithm NaN.
        return Exp(OpMultiply(b, Math.log(a)));
    }

    public static Complex Pow(Complex a, double b)
    {
        return Exp(OpMultiply(Log(a), b));
    }

    public String toString()
    {
        String result;
        if (OpEquality(this, Complex.getZero())) {
            result = "0";
        }
        else {
            // Zero prints as "0". Otherwise the sign goes into op, im shows the absolute value,
            // and ±1 is shortened to "i". For example, (2, −1) gives "2.0 - i", (0, −3) gives
            // "-3.0i" and (3, 0) gives "3.0".
            String op = "";
            if (this.getImag() < 0.0) {
                if (this.getReal() == 0.0) {
                    op = "-";
                }
                else {
                    op = " - ";
                }
            }
            else {
                if (this.getImag() > 0.0 && this.getReal() != 0.0) {
                    op = " + ";
                }
            }
            String re = (this.getReal() == 0.0) ? "" : ((Double)this.getReal()).toString();
            String im = (this.getImag() == 0.0) ? "" : (this.getImag() == -1.0 || this.getImag() == 1.0) ? "i" : ((Double)(Math.abs(this.getImag()))).toString() + "i";

            result = re + op + im;
        }

        return result;
    }

    /**
     * Formats each part with String.format in the default locale and treats a part as zero when
     * its formatted text equals "0". The format's rounding therefore decides what disappears: with
     * "%.0f", 2.4 − 0.3i prints "2". A format that renders zero differently keeps the part, so
     * "%.1f" turns 2 + 0.04i into "2.0 + 0.0i".
     */
    public final String ToString(String format)
    {
        String result;
        if (OpEquality(this, Complex.getZero()))
        {
            result = "0";
        }
        else if (Double.isInfinite(this.getReal()) || Double.isInfinite(this.getImag()))
        {
            // Infinity is tested before NaN, so a value with one infinite part and one NaN part
            // prints "oo".
            result = "oo";
        }
        else if (Double.isNaN(this.getReal()) || Double.isNaN(this.getImag()))
        {
            result = "?";
        }
        else
        {
            String op = "";
            String re = "";
            String im = "";

            // The imaginary part is formatted as an absolute value, so imval never starts with "-";
            // a negative sign is taken from the value itself and goes into op, unless imval is
            // "0" and the imaginary part is not printed.
            String imval = String.format(format, Math.abs(this.getImag()));
            String reval = String.format(format, this.getReal());

            if (this.getImag() < 0.0 && !imval.equals("0"))
            {
                if (reval.equals("0"))
                {
                    // When the real text is "0" it is dropped, so the minus gets no spaces: "%.0f"
                    // on 0.3 − 2i gives "-2i".
                    op = "-";
                }
                else
                {
                    op = " - ";
                }
            }
            else
            {
                if (imval.equals("0") || reval.equals("0"))
                {
                    op = "";
                }
                else
                {
                    op = " + ";
                }
            }

            if (imval.equals("0"))
            {
                im = "";
            }
            else if (imval.equals("1"))
            {
                // A part that rounds to "1" shortens to "i", so "%.0f" on 1.2i prints "i".
                im = "i";
            }
            else
            {
                im = imval + "i";
            }

            if (reval.equals("0"))
            {
                // Both parts must round to "0" for "0" to print; "%.0f" on 0.2 + 0.3i gives "0".
                if (imval.equals("0"))
                {
                    re = "0";
                }
                else
                {
                    re = "";
                }
            }
            else
            {
                re = reval;
            }
            result = re + op + im;
        }

        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	// Equality compares toString output of two Complex values; null or any other type is
    	// not equal.
    	return (obj instanceof Complex) && obj.toString().equals(this.toString());
    }
    
    @Override
    public int hashCode()
    {
    	// The constant hash keeps equal objects on equal codes, since equals compares toString
    	// text. Hashed collections therefore place every Complex in the same bucket.
    	return -1;
    }
}
