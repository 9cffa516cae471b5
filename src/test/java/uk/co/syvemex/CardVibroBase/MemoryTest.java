/*
 * Saves two overall-measurement records, one FFT record and one wave record, then opens the Memory
 * screen from Utilities. It checks each record count against its fixed capacity of 2000, 1000 and
 * 200, and that the file line reports the data's size in KiB with a free-space figure other than
 * zero.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;

import org.junit.Test;

/** Utilities > Memory. */
public class MemoryTest extends DataTestBase {
    @Test
    public void showsRecordCountsAndFileSizes() {
        ActivityMain main = startMain();
        // The first argument picks the record type (O, F or W). Two O records make the OA count 2.
        saveRecord("O", 1, 1);
        saveRecord("O", 1, 2);
        saveRecord("F", 1, 3);
        saveRecord("W", 1, 4);

        ActivityMemory memory = utility(main, R.id.UtilityButtonMemory, ActivityMemory.class);

        assertEquals("OA records: 2 used / 2000 available", text(memory, R.id.MemoryLabelOA));
        assertEquals("FFT records: 1 used / 1000 available", text(memory, R.id.MemoryLabelFFT));
        assertEquals("Wave records: 1 used / 200 available", text(memory, R.id.MemoryLabelWV));
        // 1000 FFT values and 2048 wave values, 8 bytes each: 24384 bytes, 23 KiB; the rest is the storage's free space.
        String files = text(memory, R.id.MemoryLabelFile);
        assertTrue(files, files.startsWith("Files: 23 KiB used / "));
        assertNotEquals("Files: 23 KiB used / 0 KiB available", files);
    }
}
