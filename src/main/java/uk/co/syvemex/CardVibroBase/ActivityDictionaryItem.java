package uk.co.syvemex.CardVibroBase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one dictionary entry: the keyword ("Title" extra) as the title and its text ("Info" extra).
 */
public class ActivityDictionaryItem extends ActivityBase
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictionaryitem);

		Bundle extras = getIntent().getExtras();
		// Started without extras, getExtras returns null and this line throws; a missing key only
		// leaves a null title or text.
		setMenuState(extras.getString("Title"));
		((TextView)findViewById(R.id.DictionaryItemTextInfo)).setText(extras.getString("Info"));
	}

	@Override
	public void buttonBack_click(View view) { finish(); }
}
