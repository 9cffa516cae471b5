/*
 * Checks how Complex formats, takes the square root of zero and compares for equality, and that
 * MathCP.Round rounds halves away from zero for double and float, with and without a digit count.
 */
package uk.co.syvemex.CardVibroBase.CP3;

import static org.junit.Assert.*;

import org.junit.Test;

import uk.co.syvemex.CardVibroBase.CP3.Core.MathCP;
import uk.co.syvemex.CardVibroBase.CP3.DSP.Complex;

public class MathTest {

    @Test
    public void complexFormatsSquareRootAndEquality() {
        assertEquals("1.0 - 2.0i", new Complex(1, -2).ToString("%.1f"));
        assertEquals("1.0 + 2.0i", new Complex(1, 2).ToString("%.1f"));

        Complex root = Complex.Sqrt(new Complex(0, 0));
        assertEquals(0.0, root.getReal(), 0.0);
        assertEquals(0.0, root.getImag(), 0.0);

        assertTrue(new Complex(1, 2).equals(new Complex(1, 2)));
        assertFalse(new Complex(1).equals(null));
        assertFalse(new Complex(1).equals("1.0"));
    }

    @Test
    public void roundsHalvesAwayFromZero() {
        // Math.round would give -2 for -2.5, so the expected -3 shows halves go away from zero,
        // while -2.4 still goes to -2.
        assertEquals(-3.0, MathCP.Round(-2.5, 0), 0.0);
        assertEquals(-3.0f, MathCP.Round(-2.5f, 0), 0.0f);
        assertEquals(-3, MathCP.Round(-2.5));
        assertEquals(-3, MathCP.Round(-2.5f));
        assertEquals(3, MathCP.Round(2.5));
        assertEquals(-2, MathCP.Round(-2.4));
    }
}
