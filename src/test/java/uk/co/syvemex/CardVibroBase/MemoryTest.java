package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;

import org.junit.Test;

/** Utilities > Memory. */
public class MemoryTest extends DataTestBase {
    @Test
    public void showsRecordCountsAndFileSizes() {
        ActivityMain main = startMain();
        saveRecord("O", 1, 1);
        saveRecord("O", 1, 2);
        saveRecord("F", 1, 3);
        saveRecord("W", 1, 4);

        ActivityMemory memory = utility(main, R.id.UtilityButtonMemory, ActivityMemory.class);

        assertEquals("2 used / 2000 available", text(memory, R.id.MemoryLabelOA));
        assertEquals("1 used / 1000 available", text(memory, R.id.MemoryLabelFFT));
        assertEquals("1 used / 200 available", text(memory, R.id.MemoryLabelWV));
        // 1000 FFT values and 2048 wave values, 8 bytes each: 24384 bytes, 23 KiB.
        assertTrue(text(memory, R.id.MemoryLabelFile).startsWith("23 used / "));
    }
}
