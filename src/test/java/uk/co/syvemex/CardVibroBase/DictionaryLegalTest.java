/*
 * Starts the dictionary screen directly, checks its keyword list, finds a keyword from a padded
 * upper-case prefix and opens its entry. It then opens legal information from Utilities, where the
 * dictionary button is hidden, and checks the title and that the WebView got the raw page.
 */
package uk.co.syvemex.CardVibroBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dictionary (started directly in this build) and the legal information from Utilities. */
public class DictionaryLegalTest extends AppTestBase {
    @Test
    public void dictionaryFindsKeywordByPrefixAndOpensItsEntry() {
        ActivityDictionary dictionary = Robolectric.buildActivity(ActivityDictionary.class).setup().get();
        ListView keywords = dictionary.findViewById(R.id.DictionaryListView);
        assertEquals(9, keywords.getCount());
        assertEquals("Acceleration", keywords.getItemAtPosition(0));
        assertEquals("Crest factor", keywords.getItemAtPosition(1));

        ((EditText) dictionary.findViewById(R.id.DictionaryTextKeyword)).setText(" MIS ");
        // Find trims the text and matches the start of a keyword regardless of case, so " MIS "
        // selects Misalignment at position 6.
        dictionary.findViewById(R.id.DictionaryButtonFind).performClick();
        assertEquals(6, keywords.getSelectedItemPosition());
        // Clicking the item starts ActivityDictionaryItem with Title and Info extras, and next
        // then builds that screen.
        shadowOf(keywords).performItemClick(6);

        ActivityDictionaryItem item = next(dictionary, ActivityDictionaryItem.class);
        assertEquals("Misalignment", ((TextView) item.findViewById(R.id.form_title)).getText().toString());
        // The entry text keeps the CR LF end it has in the dictionary data.
        assertEquals("Shaft centre lines that do not line up. Typical signs are 2 x running speed and high axial vibration.\r\n",
                ((TextView) item.findViewById(R.id.DictionaryItemTextInfo)).getText().toString());
    }

    @Test
    public void utilitiesShowLegalInformationPage() throws Exception {
        sensorNetwork(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.MainButtonUtilities).performClick();
        ActivityUtilities utilities = next(main, ActivityUtilities.class);
        assertEquals(View.GONE, utilities.findViewById(R.id.UtilityButtonDictionary).getVisibility());
        utilities.findViewById(R.id.UtilityButtonLegalInformation).performClick();

        ActivityLegalInformation legal = next(utilities, ActivityLegalInformation.class);
        assertEquals(legal.getString(R.string.LegalInformationTitle),
                ((TextView) legal.findViewById(R.id.form_title)).getText().toString());
        String page;
        // The page is read again as UTF-8 text. Equality with the loaded data holds only while the
        // resource's lines end in single newlines, because the screen rejoins lines with a
        // newline.
        try (InputStream in = legal.getResources().openRawResource(R.raw.legalinformation)) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        WebView web = legal.findViewById(R.id.legalInformationWebView);
        assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
