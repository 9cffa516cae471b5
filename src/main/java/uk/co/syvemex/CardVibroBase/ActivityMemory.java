/*
 * Shows memory usage for the app and for the OA, FFT, WV and file stores. HMI.GetMemoryInfo is
 * read once in onCreate, and each pair of in-use and available values is formatted into a label.
 * The figures are not refreshed while the screen stays open.
 */
package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class ActivityMemory extends ActivityBase {

    private TextView labelApp, labelOA, labelFFT, labelWV, labelFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory);
        setMenuState(R.string.LayoutTitleMemory);

        labelApp = (TextView) findViewById(R.id.MemoryLabelAvailableMemory);
        labelOA = (TextView) findViewById(R.id.MemoryLabelOA);
        labelFFT = (TextView) findViewById(R.id.MemoryLabelFFT);
        labelWV = (TextView) findViewById(R.id.MemoryLabelWV);
        labelFile = (TextView) findViewById(R.id.MemoryLabelFile);


        // One snapshot feeds all five labels, so they all reflect the same moment.
        HMI.MemoryInfo2 mem = HMI.GetMemoryInfo();

        // Each format string resource takes two arguments, the in-use amount first and the
        // available amount second.
        labelApp.setText(String.format(getResources().getString(R.string.MemoryLabelAvailableMemoryData), mem.AppInUse, mem.AppAvailable));
        labelOA.setText(String.format(getResources().getString(R.string.MemoryLabelOAData), mem.OAInUse, mem.OAAvailable));
        labelFFT.setText(String.format(getResources().getString(R.string.MemoryLabelFFTData), mem.FFTInUse, mem.FFTAvailable));
        labelWV.setText(String.format(getResources().getString(R.string.MemoryLabelWVData), mem.WVInUse, mem.WVAvailable));
        labelFile.setText(String.format(getResources().getString(R.string.MemoryLabelFileData), mem.FileInUse, mem.FileAvailable));
    }

    @Override
    public void buttonBack_click(View view) {
        finish();
    }
}
