/*
 * Exercises the hierarchy editor reached through Utilities, and the separate picker screen,
 * against the seed database. Tests add and rename a plant, machine and point, and check that a
 * note label shared by two slots survives a save. Others delete rows and check which records,
 * notes and files go or stay, check that buttons follow each row's Editable flag, and open the
 * picker at a point that no longer exists. Each editor round trip is: click, next, type or choose,
 * save, then back.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.syvemex.CardVibroBase.Database.MasterMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoMachine;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterMemoPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPlant;
import uk.co.syvemex.CardVibroBase.Database.MasterPlantHelper;
import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataCtrlHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFTHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWVHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachine;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoMachineHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPoint;
import uk.co.syvemex.CardVibroBase.Database.MeasuredMemoPointHelper;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

/** Utilities > Edit hierarchy and the picker. The seed database holds Plant 1 > Machine 1 > Point 1 (H). */
public class HierarchyEditTest extends DataTestBase {
    /**
     * Set by saveLabels; tests compare the IDs saved here with what the rows hold.
     */
    private MasterMemoMachine machineLabel;
    private MasterMemoPoint pointLabel;

    /** A note label for machines and one for points. */
    private void saveLabels() {
        // Each save fills in the label's ID on the object, which later asserts read.
        machineLabel = new MasterMemoMachine();
        machineLabel.MemoLabel = "Belt tension";
        new MasterMemoMachineHelper().save(machineLabel);
        pointLabel = new MasterMemoPoint();
        pointLabel.MemoLabel = "Temperature";
        new MasterMemoPointHelper().save(pointLabel);
    }

    @Test
    public void addsAndRenamesPlantMachineAndPoint() {
        ActivityMain main = startMain();
        saveLabels();
        ActivityHierarchyEdit editor = utility(main, R.id.UtilityButtonEditHierarchy, ActivityHierarchyEdit.class);

        click(editor, R.id.HierarchyButtonAddPlant);
        ActivityEditPlant plant = next(editor, ActivityEditPlant.class);
        assertEquals("ID: New", text(plant, R.id.EditPlantLabelID));
        type(plant, R.id.EditPlantTextName, "Boiler house");
        click(plant, R.id.EditPlantButtonSave);
        back(editor, plant);
        click(editor, R.id.HierarchyButtonAddMachine);
        ActivityEditMachine machine = next(editor, ActivityEditMachine.class);
        // A new machine screen also shows ID: New, marking a row not yet saved.
        assertEquals("ID: New", text(machine, R.id.EditMachineLabelID));
        type(machine, R.id.EditMachineTextName, "Fan");
        // Position 1 of the second note spinner is the Belt tension label, as the later edit reads
        // back.
        choose(machine, R.id.EditMachineSpinnerNote2, 1);
        click(machine, R.id.EditMachineButtonSave);
        back(editor, machine);
        click(editor, R.id.HierarchyButtonAddPoint);
        ActivityEditPoint point = next(editor, ActivityEditPoint.class);
        type(point, R.id.EditPointTextName, "Drive end");
        // The radio sets direction V, which the point list shows as name - V.
        click(point, R.id.EditPointRadioDirectionV);
        choose(point, R.id.EditPointSpinnerNote1, 1);
        click(point, R.id.EditPointButtonSave);
        back(editor, point);
        // After each back the editor selects the row just saved, so the new plant, machine and
        // point are all chosen.
        assertEquals("Boiler house", chosen(editor, R.id.HierachySpinnerPlants));
        assertEquals("Fan", chosen(editor, R.id.HierachySpinnerMachines));
        assertEquals("Drive end - V", chosen(editor, R.id.HierachySpinnerPoints));

        // Edit opens the selected row, so these screens load the new rows rather than the seed
        // ones.
        click(editor, R.id.HierarchyButtonEditPlant);
        plant = next(editor, ActivityEditPlant.class);
        type(plant, R.id.EditPlantTextName, "Boiler room");
        click(plant, R.id.EditPlantButtonSave);
        back(editor, plant);
        click(editor, R.id.HierarchyButtonEditMachine);
        machine = next(editor, ActivityEditMachine.class);
        assertEquals("Fan", text(machine, R.id.EditMachineTextName));
        assertEquals("Belt tension", chosen(machine, R.id.EditMachineSpinnerNote2));
        type(machine, R.id.EditMachineTextName, "Exhaust fan");
        click(machine, R.id.EditMachineButtonSave);
        back(editor, machine);
        click(editor, R.id.HierarchyButtonEditPoint);
        point = next(editor, ActivityEditPoint.class);
        type(point, R.id.EditPointTextName, "Fan end");
        // Switching the radio to H changes both the stored Direction and the list text.
        click(point, R.id.EditPointRadioDirectionH);
        click(point, R.id.EditPointButtonSave);
        back(editor, point);

        assertEquals("Boiler room", chosen(editor, R.id.HierachySpinnerPlants));
        assertEquals("Exhaust fan", chosen(editor, R.id.HierachySpinnerMachines));
        assertEquals("Fan end - H", chosen(editor, R.id.HierachySpinnerPoints));
        // The seed rows have ID 1, so the new rows are 2 in each table.
        MasterPlant plantRow = new MasterPlantHelper().get(2L);
        MasterMachine machineRow = new MasterMachineHelper().get(2L);
        MasterPoint pointRow = new MasterPointHelper().get(2L);
        assertEquals("Boiler room", plantRow.PlantName);
        assertEquals("Exhaust fan", machineRow.MachineName);
        // The machine hangs on plant 2 and the point on machine 2, the rows added above.
        assertEquals(2L, (long) machineRow.PlantID);
        // Note 1 was never chosen, so it stays 0, while note 2 holds the label's ID.
        assertEquals(0L, (long) machineRow.MachineMemo1_Label);
        assertEquals(machineLabel.MachineMemoLabelID, machineRow.MachineMemo2_Label);
        assertArrayEquals(new byte[] {0, 0, 0, 2}, machineRow.PointIDs);
        assertEquals("Fan end", pointRow.PointName);
        assertEquals("H", pointRow.Direction);
        assertEquals(2L, (long) pointRow.MachineID);
        assertEquals(pointLabel.PointMemoLabelID, pointRow.PointMemo1_Label);
    }

    @Test
    public void editingKeepsANoteLabelThatTwoSlotsShare() {
        ActivityMain main = startMain();
        saveLabels();
        MasterMachine machineRow = new MasterMachineHelper().get(1L);
        // Both note slots of the seed machine, and both of the seed point, name one label; saving
        // without changes must keep the second slot.
        machineRow.MachineMemo1_Label = machineRow.MachineMemo2_Label = machineLabel.MachineMemoLabelID;
        new MasterMachineHelper().save(machineRow);
        MasterPoint pointRow = new MasterPointHelper().get(1L);
        pointRow.PointMemo1_Label = pointRow.PointMemo2_Label = pointLabel.PointMemoLabelID;
        new MasterPointHelper().save(pointRow);
        ActivityHierarchyEdit editor = utility(main, R.id.UtilityButtonEditHierarchy, ActivityHierarchyEdit.class);

        click(editor, R.id.HierarchyButtonEditMachine);
        ActivityEditMachine machine = next(editor, ActivityEditMachine.class);
        // The second spinner shows the shared label, so the editor fills both slots even when
        // their IDs repeat.
        assertEquals("Belt tension", chosen(machine, R.id.EditMachineSpinnerNote2));
        click(machine, R.id.EditMachineButtonSave);
        back(editor, machine);
        click(editor, R.id.HierarchyButtonEditPoint);
        ActivityEditPoint point = next(editor, ActivityEditPoint.class);
        assertEquals("Temperature", chosen(point, R.id.EditPointSpinnerNote2));
        click(point, R.id.EditPointButtonSave);
        back(editor, point);

        // After the unchanged saves, the second slots still hold the label IDs.
        assertEquals(machineLabel.MachineMemoLabelID, new MasterMachineHelper().get(1L).MachineMemo2_Label);
        assertEquals(pointLabel.PointMemoLabelID, new MasterPointHelper().get(1L).PointMemo2_Label);
    }

    @Test
    public void deletesPlantWithItsMachinesPointsRecordsAndFiles() {
        ActivityMain main = startMain();
        // Records of each kind go on seed point 1 with distinct seconds, so their file names
        // differ.
        long wave = saveRecord("W", 1, 1);
        long fft = saveRecord("F", 1, 2);
        saveRecord("O", 1, 3);
        // File locations are taken before the delete, because afterwards the rows that name them
        // are gone.
        File waveFile = fileOf(wave), fftFile = fileOf(fft);
        // Measured notes for machine 1 and point 1 are added as well, so the delete must reach
        // them too.
        MeasuredMemoMachine machineNote = new MeasuredMemoMachine();
        machineNote.MachineID = 1L;
        new MeasuredMemoMachineHelper().save(machineNote);
        MeasuredMemoPoint pointNote = new MeasuredMemoPoint();
        pointNote.PointID = 1L;
        new MeasuredMemoPointHelper().save(pointNote);
        ActivityHierarchyEdit editor = utility(main, R.id.UtilityButtonEditHierarchy, ActivityHierarchyEdit.class);

        click(editor, R.id.HierarchyButtonDeletePlant);
        // confirm returns the dialog message and then presses the positive button that performs
        // the delete.
        assertEquals("Delete \"Plant 1\"?", confirm());

        // With the only plant gone the plant list is empty, and buttons that need a selected row
        // are disabled.
        assertEquals(0, ((Spinner) editor.findViewById(R.id.HierachySpinnerPlants)).getCount());
        assertFalse(editor.findViewById(R.id.HierarchyButtonEditPlant).isEnabled());
        assertFalse(editor.findViewById(R.id.HierarchyButtonDeleteMachine).isEnabled());
        assertFalse(editor.findViewById(R.id.HierarchyButtonEditPoint).isEnabled());
        assertFalse(waveFile.exists());
        assertFalse(fftFile.exists());
        // getRecodeCount gives a table's row count; the sum is 0 only if every listed table is
        // empty, seed rows included.
        assertEquals(0, new MasterPlantHelper().getRecodeCount() + new MasterMachineHelper().getRecodeCount()
                + new MasterPointHelper().getRecodeCount() + new MeasuredDataWVHelper().getRecodeCount()
                + new MeasuredDataFFTHelper().getRecodeCount() + new MeasuredDataOAHelper().getRecodeCount()
                + new MeasuredMemoMachineHelper().getRecodeCount() + new MeasuredMemoPointHelper().getRecodeCount()
                + new MeasuredDataCtrlHelper().getRecodeCount());
    }

    @Test
    public void deletingAPointOrMachineLeavesWhatHangsElsewhere() {
        ActivityMain main = startMain();
        // Inlet goes on seed machine 1 beside Point 1, and Pump is a second machine on plant 1
        // with its own point, Outlet.
        MasterPoint inlet = savePoint("Inlet", "V", 1L);
        MasterMachine pump = new MasterMachine();
        pump.MachineName = "Pump";
        pump.PlantID = 1L;
        new MasterMachineHelper().save(pump);
        MasterPoint outlet = savePoint("Outlet", "A", pump.MachineID);
        // Each kind numbers its records from 1: the first wave, FFT and OA records share DataID 1.
        long keptWave = saveRecord("W", 1, 1);
        long keptOA = saveRecord("O", 1, 2);
        long inletFFT = saveRecord("F", inlet.PointID, 3);
        long outletWave = saveRecord("W", outlet.PointID, 4);
        File keptFile = fileOf(keptWave), inletFile = fileOf(inletFFT), outletFile = fileOf(outletWave);
        ActivityHierarchyEdit editor = utility(main, R.id.UtilityButtonEditHierarchy, ActivityHierarchyEdit.class);

        // In the points list, position 1 is Inlet after Point 1 at position 0, as the dialog
        // message confirms.
        choose(editor, R.id.HierachySpinnerPoints, 1);
        click(editor, R.id.HierarchyButtonDeletePoint);
        assertEquals("Delete \"Inlet - V\"?", confirm());
        // After the delete the list falls back to Point 1, and Inlet's record and file are gone.
        assertEquals("Point 1 - H", chosen(editor, R.id.HierachySpinnerPoints));
        assertFalse(listed(inletFFT));
        assertFalse(inletFile.exists());
        assertArrayEquals(new byte[] {0, 0, 0, 1}, new MasterMachineHelper().get(1L).PointIDs);

        // In the machines list, position 1 is Pump. Deleting it takes Outlet with its wave record
        // and file, leaving one point in the table.
        choose(editor, R.id.HierachySpinnerMachines, 1);
        click(editor, R.id.HierarchyButtonDeleteMachine);
        assertEquals("Delete \"Pump\"?", confirm());
        assertEquals("Machine 1", chosen(editor, R.id.HierachySpinnerMachines));
        assertFalse(listed(outletWave));
        assertFalse(outletFile.exists());
        assertEquals(1, new MasterPointHelper().getRecodeCount());

        // Inlet's FFT record also had DataID 1, so these checks fail if a delete matched on DataID
        // alone instead of kind and ID together.
        assertTrue(listed(keptWave));
        assertTrue(listed(keptOA));
        assertTrue(keptFile.exists());
        assertEquals(1, new MeasuredDataWVHelper().getRecodeCount());
        assertEquals(1, new MeasuredDataOAHelper().getRecodeCount());
    }

    @Test
    public void editAndDeleteFollowEachRowsEditableFlag() {
        ActivityMain main = startMain();
        MasterPlant fixed = new MasterPlantHelper().get(1L);
        // Plant 1 and Point 1 are locked while Machine 1 stays editable, and the added plant Yard
        // is editable.
        fixed.Editable = false;
        new MasterPlantHelper().save(fixed);
        MasterPoint point = new MasterPointHelper().get(1L);
        point.Editable = false;
        new MasterPointHelper().save(point);
        MasterPlant other = new MasterPlant();
        other.PlantName = "Yard";
        new MasterPlantHelper().save(other);
        ActivityHierarchyEdit editor = utility(main, R.id.UtilityButtonEditHierarchy, ActivityHierarchyEdit.class);

        // Buttons follow the selected row at each level: the locked plant and point disable both
        // edit and delete, while the machine buttons stay on.
        assertFalse(editor.findViewById(R.id.HierarchyButtonEditPlant).isEnabled());
        assertFalse(editor.findViewById(R.id.HierarchyButtonDeletePlant).isEnabled());
        assertTrue(editor.findViewById(R.id.HierarchyButtonEditMachine).isEnabled());
        assertTrue(editor.findViewById(R.id.HierarchyButtonDeleteMachine).isEnabled());
        assertFalse(editor.findViewById(R.id.HierarchyButtonEditPoint).isEnabled());
        assertFalse(editor.findViewById(R.id.HierarchyButtonDeletePoint).isEnabled());

        // Choosing Yard enables its buttons, and since Yard has no machines the machine and point
        // buttons go off.
        choose(editor, R.id.HierachySpinnerPlants, 1);
        assertTrue(editor.findViewById(R.id.HierarchyButtonEditPlant).isEnabled());
        assertTrue(editor.findViewById(R.id.HierarchyButtonDeletePlant).isEnabled());
        assertFalse(editor.findViewById(R.id.HierarchyButtonEditMachine).isEnabled());
        assertFalse(editor.findViewById(R.id.HierarchyButtonDeletePoint).isEnabled());
    }

    @Test
    public void pickerOpensWhenItsPointIsGone() {
        startMain();
        // Opened with no point: the first of each list.
        ActivityHierarchy picker = Robolectric.buildActivity(ActivityHierarchy.class).setup().get();
        assertEquals("Point 1 - H", chosen(picker, R.id.HierachySpinnerPoints));

        MasterPlant yard = new MasterPlant();
        yard.PlantName = "Yard";
        new MasterPlantHelper().save(yard);
        // Point 1 goes with its plant; the plant left has no machines, then none is left.
        HMI.Data.DeletePlant(1L);
        // Extra ID 1 asks the picker to open at Point 1, which no longer exists.
        Intent toPoint1 = new Intent(context(), ActivityHierarchy.class).putExtra("ID", 1L);
        picker = Robolectric.buildActivity(ActivityHierarchy.class, toPoint1).setup().get();
        // The picker falls back to the remaining plant and leaves the machine list with no
        // selection.
        assertEquals("Yard", chosen(picker, R.id.HierachySpinnerPlants));
        assertNull(chosen(picker, R.id.HierachySpinnerMachines));

        HMI.Data.DeletePlant(yard.PlantID);
        // With no plant left every list is empty, and chosen reads null.
        picker = Robolectric.buildActivity(ActivityHierarchy.class, toPoint1).setup().get();
        assertNull(chosen(picker, R.id.HierachySpinnerPlants));
        assertNull(chosen(picker, R.id.HierachySpinnerPoints));
    }
}
