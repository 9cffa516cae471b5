/*
 * Tests the saved-data screen opened from Utilities. Records of each kind are written directly
 * through the base class, the list is filtered by kind and by a point chosen in the hierarchy, and
 * selected rows are viewed or deleted. Clicking a row toggles its selection, which View and Delete
 * check before acting. View opens the screen for the record's kind, and Delete, after a
 * confirmation, removes the rows along with the files of FFT and wave records. Most list checks
 * read cell text from the child views of the laid-out ListView.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.syvemex.CardVibroBase.Database.MasterPoint;
import uk.co.syvemex.CardVibroBase.Database.MasterPointHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataFFTHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataOAHelper;
import uk.co.syvemex.CardVibroBase.Database.MeasuredDataWVHelper;

/** Utilities > Saved data, over records saved for Point 1 and a second point of Machine 1. */
public class SavedDataTest extends DataTestBase {
    @Test
    public void listsFiltersViewsAndDeletesRecords() {
        ActivityMain main = startMain();
        // A second point, so the hierarchy filter has a point other than Point 1 to pick.
        MasterPoint inlet = savePoint("Inlet", "V", 1L);
        long oa = saveRecord("O", 1, 1);
        long fft = saveRecord("F", 1, 2);
        long wave = saveRecord("W", inlet.PointID, 3);
        // The FFT and wave files are looked up before the delete so their removal can be checked
        // afterwards.
        File fftFile = fileOf(fft), waveFile = fileOf(wave);
        ActivitySaveData saved = utility(main, R.id.UtilityButtonSaveData, ActivitySaveData.class);
        ListView list = saved.findViewById(R.id.SaveDataListViewRecords);
        // All three records are listed before any filter, and row 1 is the FFT record with its
        // stored date and time.
        assertEquals(3, list.getCount());
        assertEquals("FFT", cell(list, 1, R.id.ListViewRecordLabelKind));
        assertEquals("2023/11/14 22:13:02", cell(list, 1, R.id.ListViewRecordLabelDateTime));

        ((CheckBox) saved.findViewById(R.id.SaveDataCheckBoxFFT)).setChecked(true);
        ((CheckBox) saved.findViewById(R.id.SaveDataCheckBoxWVE)).setChecked(true);
        // Checking FFT and WVE and pressing Find leaves the two matching rows; picking Inlet in
        // the hierarchy then narrows them to the wave record.
        click(saved, R.id.SaveDataButtonFind);
        assertEquals(2, list.getCount());
        click(saved, R.id.SaveDataButtonHierarchy);
        ActivityHierarchy hierarchy = next(saved, ActivityHierarchy.class);
        choose(hierarchy, R.id.HierachySpinnerPoints, 1);
        click(hierarchy, R.id.HierarchyButtonSelect);
        back(saved, hierarchy);
        assertEquals(1, list.getCount());
        assertEquals("Inlet", cell(list, 0, R.id.ListViewRecordLabelPoint));
        // All clears the filters and brings back the three rows.
        click(saved, R.id.SaveDataButtonAll);
        assertEquals(3, list.getCount());

        click(saved, R.id.SaveDataButtonSelectAll);
        // Select All and Deselect All set and clear the row checkboxes, checked here on the last
        // row.
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.ListViewRecordSelected)).isChecked());
        click(saved, R.id.SaveDataButtonDeselectAll);
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.ListViewRecordSelected)).isChecked());
        // Clicking row 0 selects the OA record, and View opens the overall screen, whose status
        // starts with the record number and its hierarchy path.
        shadowOf(list).performItemClick(0);
        click(saved, R.id.SaveDataButtonView);
        ActivityOAVibMeasure view = next(saved, ActivityOAVibMeasure.class);
        assertTrue(text(view, R.id.OAVibMeasureLabelStatus).startsWith(oa + ": Plant 1, Machine 1, Point 1, H"));

        // A second click on row 0 deselects it, and rows 1 and 2 are then selected through their
        // checkboxes.
        shadowOf(list).performItemClick(0);
        click(list.getChildAt(1).findViewById(R.id.ListViewRecordSelected));
        click(list.getChildAt(2).findViewById(R.id.ListViewRecordSelected));
        click(saved, R.id.SaveDataButtonDelete);
        // After confirming, only the OA record remains: the FFT and wave rows, their data rows and
        // their files are gone.
        confirm();
        assertEquals(1, list.getCount());
        assertEquals("OA", cell(list, 0, R.id.ListViewRecordLabelKind));
        assertFalse(listed(fft) || listed(wave));
        assertEquals(0, new MeasuredDataFFTHelper().getRecodeCount() + new MeasuredDataWVHelper().getRecodeCount());
        assertEquals(1, new MeasuredDataOAHelper().getRecodeCount());
        assertFalse(fftFile.exists() || waveFile.exists());
    }

    @Test
    public void viewNeedsOneSelectedRecordAndDeleteAtLeastOne() {
        ActivityMain main = startMain();
        saveRecord("O", 1, 1);
        saveRecord("W", 1, 2);
        ActivitySaveData saved = utility(main, R.id.UtilityButtonSaveData, ActivitySaveData.class);
        ListView list = saved.findViewById(R.id.SaveDataListViewRecords);
        // The dialog shown so far is kept to prove that Delete with nothing selected opens no new
        // confirmation.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();

        click(saved, R.id.SaveDataButtonView);
        assertEquals(saved.getString(R.string.SaveDataToastNoSelected), ShadowToast.getTextOfLatestToast());
        click(saved, R.id.SaveDataButtonDelete);
        assertEquals(saved.getString(R.string.SaveDataToastDeleteNoSelect), ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        // With two rows selected, View refuses with a toast and starts nothing.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        click(saved, R.id.SaveDataButtonView);
        assertEquals(saved.getString(R.string.SaveDataToastMultiSelected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(saved).getNextStartedActivity());
        // Deselecting row 0 leaves only the wave record, which View opens in the wave analysis
        // screen.
        shadowOf(list).performItemClick(0);
        click(saved, R.id.SaveDataButtonView);
        assertEquals(ActivityWaveAnalysis.class.getName(),
                shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hierarchyOpensWithNoPoints() {
        ActivityMain main = startMain();
        // With point 1 deleted, the hierarchy must still open; next succeeding is the whole check.
        new MasterPointHelper().delete(1L);
        ActivitySaveData saved = utility(main, R.id.UtilityButtonSaveData, ActivitySaveData.class);
        click(saved, R.id.SaveDataButtonHierarchy);
        next(saved, ActivityHierarchy.class);
    }

    @Test
    public void infoOfAViewedOverallRecordIsTitledAsInformation() {
        ActivityMain main = startMain();
        saveRecord("O", 1, 1);
        ActivitySaveData saved = utility(main, R.id.UtilityButtonSaveData, ActivitySaveData.class);
        shadowOf((ListView) saved.findViewById(R.id.SaveDataListViewRecords)).performItemClick(0);
        click(saved, R.id.SaveDataButtonView);
        ActivityOAVibMeasure view = next(saved, ActivityOAVibMeasure.class);
        // Info on a viewed OA record opens the save screen titled as information, with Save
        // hidden.
        click(view, R.id.ButtonInfo);
        ActivityOASaveData info = next(view, ActivityOASaveData.class);
        assertEquals(info.getString(R.string.SaveDataTitleDataInfo), text(info, R.id.form_title));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.OASaveDataButtonSave).getVisibility());
    }

    /**
     * Reads a cell's text from a row's child view, so that row must already be laid out.
     */
    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Clicks, then idles so that queued work runs before the next check.
     */
    private static void click(View view) {
        view.performClick();
        idle();
    }
}
