/*
 * Drives the Notes screen against machine 1 and point 1 of the seed database. A note is added,
 * listed, shown read-only, edited, and deleted after confirmation, at machine level and then at
 * point level. Each step is checked in the list rows and in the stored MeasuredMemoMachine and
 * MeasuredMemoPoint records. Two smaller tests check which row is selected after adding, and that
 * a plant with no machines disables adding.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachine;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPoint;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPointHelper;
import uk.co.syvemex.CardVibroBase.Utility.HMI.MemoDetail;

/** Main screen > Notes, for Machine 1 and Point 1 of the seed database. */
public class NotesTest extends DataTestBase {
    @Test
    public void addsViewsEditsAndDeletesNotesOfAMachineAndAPoint() {
        ActivityMain main = startMain();
        MasterMemoMachine label = new MasterMemoMachine();
        label.MemoLabel = "Belt tension";
        // save assigns MachineMemoLabelID. Putting it in machine 1's MachineMemo1_Label makes the
        // first memo field of the note editor show "Belt tension".
        new MasterMemoMachineHelper().save(label);
        MasterMachine machine = new MasterMachineHelper().get(1L);
        machine.MachineMemo1_Label = label.MachineMemoLabelID;
        new MasterMachineHelper().save(machine);
        click(main, R.id.MainButtonNotes);
        ActivityNotes notes = next(main, ActivityNotes.class);
        ListView list = notes.findViewById(R.id.NotesListViewNotes);

        click(notes, R.id.NotesButtonAddNote);
        ActivityEditNote note = next(notes, ActivityEditNote.class);
        assertEquals("Belt tension", text(note, R.id.EditNoteLabel1));
        type(note, R.id.EditNoteText1, "slack");
        // EditNoteText is the free-text field. The stored record shows it saved as Memo6, while
        // EditNoteText1 is saved as Memo1.
        type(note, R.id.EditNoteText, "tighten next week");
        click(note, R.id.EditNoteButtonAdd);
        back(notes, note);
        assertEquals(1, list.getCount());
        assertEquals("slack", row(list, R.id.ListViewNoteLabelMemo1));

        // Each action button works on the row picked by this click, so the click comes before
        // Display, Edit and Delete.
        shadowOf(list).performItemClick(0);
        click(notes, R.id.NotesButtonDisplayNote);
        note = next(notes, ActivityEditNote.class);
        assertEquals("tighten next week", text(note, R.id.EditNoteText));
        // In display mode the Add button is hidden, so the note cannot be saved from there.
        assertEquals(View.GONE, note.findViewById(R.id.EditNoteButtonAdd).getVisibility());
        click(note, R.id.EditNoteButtonCancel);
        back(notes, note);

        shadowOf(list).performItemClick(0);
        click(notes, R.id.NotesButtonEditNote);
        note = next(notes, ActivityEditNote.class);
        type(note, R.id.EditNoteText1, "tight");
        // In edit mode the same Add button saves over the note. The record count stays at 1 and
        // MachineID stays 1.
        click(note, R.id.EditNoteButtonAdd);
        back(notes, note);
        assertEquals("tight", row(list, R.id.ListViewNoteLabelMemo1));
        MeasuredMemoMachine[] machineNotes = new MeasuredMemoMachineHelper().getMany("");
        assertEquals(1, machineNotes.length);
        assertEquals(1L, (long) machineNotes[0].MachineID);
        assertEquals("tight", machineNotes[0].Memo1);
        assertEquals("tighten next week", machineNotes[0].Memo6);

        shadowOf(list).performItemClick(0);
        click(notes, R.id.NotesButtonDeleteNote);
        // The confirmation quotes the note's first memo. After confirming, both the list and the
        // table are empty.
        assertEquals("Delete the note \"tight\"?", confirm());
        assertEquals(0, list.getCount());
        assertEquals(0, new MeasuredMemoMachineHelper().getRecodeCount());

        // At point level the editor's second memo field is stored as Memo2 of a MeasuredMemoPoint
        // for point 1.
        click(notes, R.id.NotesRadioButtonPointLevel);
        click(notes, R.id.NotesButtonAddNote);
        note = next(notes, ActivityEditNote.class);
        type(note, R.id.EditNoteText2, "noisy");
        click(note, R.id.EditNoteButtonAdd);
        back(notes, note);
        assertEquals("noisy", row(list, R.id.ListViewNoteLabelMemo2));
        MeasuredMemoPoint[] pointNotes = new MeasuredMemoPointHelper().getMany("");
        assertEquals(1, pointNotes.length);
        assertEquals(1L, (long) pointNotes[0].PointID);
        assertEquals("noisy", pointNotes[0].Memo2);
    }

    @Test
    public void selectsANewNoteAndDeletesItAsTheLastNote() {
        ActivityMain main = startMain();
        click(main, R.id.MainButtonNotes);
        ActivityNotes notes = next(main, ActivityNotes.class);
        ListView list = notes.findViewById(R.id.NotesListViewNotes);
        for (String memo : new String[] {"first", "second"}) {
            click(notes, R.id.NotesButtonAddNote);
            ActivityEditNote note = next(notes, ActivityEditNote.class);
            type(note, R.id.EditNoteText1, memo);
            click(note, R.id.EditNoteButtonAdd);
            back(notes, note);
        }
        // After each add, the newest note, here at index 1, is the selected one.
        assertTrue(((MemoDetail) list.getItemAtPosition(1)).isSelected());
        assertFalse(((MemoDetail) list.getItemAtPosition(0)).isSelected());

        // Deleting the second note, the last row, leaves one row, "first", as row 0.
        shadowOf(list).performItemClick(1);
        click(notes, R.id.NotesButtonDeleteNote);
        assertEquals("Delete the note \"second\"?", confirm());
        assertEquals(1, list.getCount());
        assertEquals("first", row(list, R.id.ListViewNoteLabelMemo1));
    }

    @Test
    public void opensOnAPlantWithoutMachines() {
        ActivityMain main = startMain();
        // Deleting machine 1 leaves the seed plant without machines. Both the machine and point
        // lists are then empty, with Add disabled.
        new MasterMachineHelper().delete(1L);
        click(main, R.id.MainButtonNotes);
        ActivityNotes notes = next(main, ActivityNotes.class);

        assertEquals(0, ((ListView) notes.findViewById(R.id.NotesListViewNotes)).getCount());
        assertFalse(notes.findViewById(R.id.NotesButtonAddNote).isEnabled());
        click(notes, R.id.NotesRadioButtonPointLevel);
        assertEquals(0, ((ListView) notes.findViewById(R.id.NotesListViewNotes)).getCount());
        assertFalse(notes.findViewById(R.id.NotesButtonAddNote).isEnabled());
    }

    private static String row(ListView list, int id) {
        // getChildAt(0) is the first laid-out row, which is list item 0 while the list is not
        // scrolled.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
