/*
 * Starts the sensor and prints its ports, opens the main screen as Android starts the app, and
 * prints every visible non-empty text, the sensor list and any showing dialog's message. It then
 * draws the screen into target/main-screen.png. No assertions are made; the output is for a person
 * to read. NATIVE graphics mode makes the drawing produce real pixels.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's start command: the stand-in sensor, then the app as Android starts it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        startSensor();
        System.out.println("stand-in sensor: WiFi 127.0.0.1:" + sensor.getWifiPort() + ", USB 127.0.0.1:" + sensor.getUsbPort());
        sensorNetwork(true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        System.out.println("== main screen ==");
        print(main.getWindow().getDecorView());
        Spinner networks = main.findViewById(R.id.MainSpinnerNetwork);
        for (int i = 0; i < networks.getCount(); i++)
            System.out.println("sensor list: " + networks.getItemAtPosition(i));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed only if one was created and is still showing.
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + org.robolectric.Shadows.shadowOf(dialog).getMessage());

        View root = main.getWindow().getDecorView();
        // After setup the decor view has its laid-out size, and the bitmap matches it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the file is overwritten on each run.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-screen.png");
    }

    private static void print(View v) {
        // An invisible view is skipped with all of its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Only TextViews (which include buttons) with non-empty text are printed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        // Depth-first walk, in child order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
