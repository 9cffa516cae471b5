/*
 * Reads the raw HTML resource line by line into one string and loads it into the screen's WebView,
 * under a title taken from resources; the back button closes the screen.
 */
package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the legal information page held in the raw resource legalinformation.
 */
public class ActivityLegalInformation extends ActivityBase
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legalinformation);
		setMenuState(R.string.LegalInformationTitle);

		StringBuilder html = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.legalinformation)));
			String line;
			// readLine strips each line end, so a newline is appended to rebuild the text, and a
			// CR LF end comes back as a single newline.
			while ((line = reader.readLine()) != null)
				html.append(line).append("\n");
			reader.close();
		} catch (IOException e) {
		}
		((WebView)findViewById(R.id.legalInformationWebView)).loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
	}

	@Override
	public void buttonBack_click(View view) { finish(); }
}
