/*
 * Checks how the app's database reaches a copy under external storage and comes back from it. A
 * change followed by a pause writes the copy, a pause without a change writes nothing, and a new
 * process whose own database file is gone takes the data back from the copy. Also checks the
 * tables and seed rows of a database built without any copy, and that HMI.CopyDB closes both
 * streams when reading fails.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.co.syvemex.CardVibroBase.Database.DatabaseLayer;
import uk.co.syvemex.CardVibroBase.Database.DatabaseVersionHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPlant;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachine;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

/** The database copy under the app's data folder: written on pause, read at the next start. */
public class DatabaseCopyTest extends DataTestBase {
    /**
     * Location of the copy that the tests open directly and delete.
     */
    private final File copy = new File(Environment.getExternalStorageDirectory(), "data/data/WMV/databases/cvndb1.db");

    @Test
    public void changedDatabaseGoesOutOnPauseAndComesBackAtNextStart() throws Exception {
        ActivityMain main = startMain();
        click(main, R.id.MainButtonNotes);
        ActivityNotes notes = next(main, ActivityNotes.class);
        click(notes, R.id.NotesButtonAddNote);
        // The note editor is built from the intent the notes screen started rather than through
        // next, so its controller stays at hand for the pause below.
        ActivityController<ActivityEditNote> note =
                Robolectric.buildActivity(ActivityEditNote.class, shadowOf(notes).getNextStartedActivity()).setup();
        type(note.get(), R.id.EditNoteText1, "oil leak");
        click(note.get(), R.id.EditNoteButtonAdd);
        // Pausing the finished editor is what writes the copy, so the copy is read only after
        // this.
        note.pause().stop().destroy(); // as Android does with the finished screen

        SQLiteDatabase out = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor memo = out.rawQuery("SELECT Memo1 FROM MeasuredMemoMachine", null);
        assertTrue(memo.moveToFirst());
        assertEquals("oil leak", memo.getString(0));
        memo.close();
        out.close();

        // The next start is a new process whose own database is gone.
        DatabaseLayer.getInstance().db.close();
        assertTrue(context().getDatabasePath("cvndb1.db").delete());
        // With the handle closed and the file deleted, newProcess builds a fresh DatabaseLayer,
        // which finds no database; the memo read after the next start shows it came back from the
        // copy.
        newProcess();
        startMain();
        MeasuredMemoMachine[] taken = new MeasuredMemoMachineHelper().getMany("");
        assertEquals(1, taken.length);
        assertEquals("oil leak", taken[0].Memo1);
    }

    @Test
    public void pauseCopiesOutOnlyAfterAChange() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        main.pause();
        // The first pause, with nothing changed, writes no copy.
        assertFalse(copy.exists());

        MasterPlant plant = new MasterPlant();
        plant.PlantName = "Yard";
        new MasterPlantHelper().save(plant);
        main.resume().pause();
        // The save counts as a change, so the next pause writes the copy. Deleting it and pausing
        // again shows that the first copy cleared the change.
        assertTrue(copy.delete());
        main.resume().pause();
        assertFalse(copy.exists());
    }

    @Test
    public void aDatabaseTheAppMakesItselfHoldsTheTablesAndSeedRows() {
        // No copy came before the first query, as when the demo copy could not be written.
        assertFalse(context().getDatabasePath("cvndb1.db").exists());
        // Plant 1 is a seed row, while the version table has no row 1.
        assertEquals("Plant 1", new MasterPlantHelper().get(1L).PlantName);
        assertNull(new DatabaseVersionHelper().get(1L));
    }

    @Test
    public void aCopyThatBreaksOffClosesBothFiles() {
        boolean[] closed = new boolean[2];
        InputStream in = new InputStream() {
            public int read() throws IOException { throw new IOException("read error"); }
            public void close() { closed[0] = true; }
        };
        OutputStream out = new OutputStream() {
            public void write(int b) { }
            public void close() { closed[1] = true; }
        };
        try {
            HMI.CopyDB(in, out);
            fail();
        } catch (IOException e) {
            assertTrue(closed[0] && closed[1]);
        }
    }
}
