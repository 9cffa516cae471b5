/*
 * Searchable keyword dictionary read from the raw resource dictionary_eng. A line starting with
 * "<" is a header whose text, without the "<" and an optional trailing ">", is a keyword; the
 * lines after it, up to the next header, are that keyword's details. loadDictionary fills Data,
 * KeyWords and the list adapter. buttonFind_click scrolls to a matching keyword. onItemClick
 * collects the details and opens ActivityDictionaryItem with "Title" and "Info" extras.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ActivityDictionary extends ActivityBase implements AdapterView.OnItemClickListener
{
	private EditText textBoxFind;
	private ListView listViewKeywords;
	
	private ArrayAdapter<String> adapter;
	
	/**
	 * Every non-blank trimmed line of the resource, headers included, in file order; details are
	 * cut back out of it on each click.
	 */
	private ArrayList<String> Data = new ArrayList<String>();
	/**
	 * Kept in the same order as the adapter entries, so a list position indexes straight into this
	 * list.
	 */
	private ArrayList<String> KeyWords = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictionary);
		
		setMenuState(R.string.DictionaryTitle);
		
		this.textBoxFind = (EditText)findViewById(R.id.DictionaryTextKeyword);
		this.listViewKeywords = (ListView)findViewById(R.id.DictionaryListView);
		
		this.listViewKeywords.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.listViewKeywords.setOnItemClickListener(this);

		// The soft keyboard stays hidden when the screen opens, even though it has a text field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		loadDictionary();
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
         super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
         super.onRestoreInstanceState(savedInstanceState); 
    }
    
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void buttonFind_click(View view)
	{
		int ifound;
		String find;
		
		ifound = -1;
		// Case-insensitive prefix search that scrolls to the first match and does nothing when
		// none is found. An empty search text matches the first keyword, since every string starts
		// with "".
		find = this.textBoxFind.getText().toString().trim().toLowerCase();
		
		for(int i = 0; i < KeyWords.size(); i++)
		{
			if(KeyWords.get(i).toLowerCase().startsWith(find))
			{
				ifound = i;
				break;
			}
		}
		
		if(ifound > -1)
		{
			this.listViewKeywords.setSelection(ifound);
		}
	}
	
	@Override
	public void buttonBack_click(View view) { finish(); }
	
	@Override    
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		Intent i;
        Bundle extras;

        if(index > -1)
        {
        	String keyword = KeyWords.get(index);
        	
        	// The header is found by prefix: the first Data line that begins with "<" followed by
        	// the keyword.
        	String lineSearch = "<" + keyword;
        	boolean found = false;
        	String details = "";
        	
        	for(String line : Data)
        	{
        		if(!found)
        		{
        			if(line.startsWith(lineSearch))
        				found = true;
        		}
        		else
        		{
        			if(line.startsWith("<"))
        				break;
        			
        			// The header line itself is excluded, and detail lines are joined with CRLF.
        			details += line + "\r\n";
        		}
        	}

        	if(found)
	        {
	     		extras = new Bundle();
		        extras.putString("Title", keyword);
		        extras.putString("Info", details);
		        
	    		i = new Intent(getApplicationContext(), ActivityDictionaryItem.class);
	    		i.putExtras(extras);
	    		startActivityForResult(i, 0);
	        }
        }
	}
	
	private void loadDictionary()
	{
		InputStreamReader inputreader;
		InputStream inputStream;
		BufferedReader br;
		String line;
		String trimmed;
		
		Data.clear();
		KeyWords.clear();
		
		adapter = new ArrayAdapter<String>(this, R.layout.dictionary_list);
		
		try
		{
			inputStream = getResources().openRawResource(R.raw.dictionary_eng); 
			inputreader = new InputStreamReader(inputStream);
			br = new BufferedReader(inputreader);
			
			while((line = br.readLine()) != null)
			{
				trimmed = line.trim();
				
				if(!trimmed.equals(""))
				{
					Data.add(trimmed);
					
					if(trimmed.startsWith("<"))
					{
						if(trimmed.endsWith(">"))
						{
							// "<Bearing>" and "<Bearing" both yield the keyword "Bearing".
							KeyWords.add(trimmed.substring(1, trimmed.length() - 1));
							adapter.add(trimmed.substring(1, trimmed.length() - 1));
						}
						else
						{
							KeyWords.add(trimmed.substring(1));
							adapter.add(trimmed.substring(1));
						}
					}
				}
			}
			// The readers are closed only on success. An IOException is ignored, leaving whatever
			// lines were read before it, and the adapter is still attached below.
			br.close();
			inputreader.close();
			inputStream.close();
		}
		catch(IOException ex)
		{
		}
		
		listViewKeywords.setAdapter(adapter);
		listViewKeywords.setFocusable(true);
	}
}
