/*
 * Maps MeasuredMemoMachine rows to objects and back for HelperBase. It supplies the table name,
 * the key column MachineMemoID, a nine-column list, a typed array factory and the row conversions,
 * and getMany and get cast HelperBase's untyped results.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MeasuredMemoMachineHelper extends HelperBase
{
    public MeasuredMemoMachine[] getMany(String where)
    {
        return (MeasuredMemoMachine[])_getMany(where);
    }
    
    public MeasuredMemoMachine get(Long rowId)
    {
        return (MeasuredMemoMachine)_get(rowId);
    }
    
	@Override
	protected String getTableName()
	{
		return "MeasuredMemoMachine";
	}

	@Override
	protected String getKeyFieldName()
	{
		return "MachineMemoID";
	}

	@Override
	protected String[] getFields()
	{
		// Positions here are the cursor indexes cursorToObject uses: MachineMemoID is 0, MachineID
		// 1, DateTime 2, and Memo1 to Memo6 are 3 to 8.
		return new String[] { "MachineMemoID","MachineID","DateTime","Memo1","Memo2","Memo3","Memo4","Memo5","Memo6"};
	}

	@Override
	protected Object[] newDataArray(int size)
	{
		return new MeasuredMemoMachine[size];
	}

	@Override
	protected void setContentValues(ContentValues values, Object data)
	{
		MeasuredMemoMachine AItem = (MeasuredMemoMachine)data;
		
		// A zero key marks a new memo. getNextID supplies a key, which is stored back into the
		// item so the caller sees the saved key.
		if( AItem.MachineMemoID == 0 )
			AItem.MachineMemoID = getNextID();

		values.put("MachineMemoID", AItem.MachineMemoID);
		values.put("MachineID", AItem.MachineID );
		// Stored as text in the CoreSettings.iso8601Format layout; cursorToObject turns it back
		// into a Date with stringToDate.
		values.put("DateTime", CoreSettings.iso8601Format.format(AItem.DateTime) );
		values.put("Memo1", AItem.Memo1 );
		values.put("Memo2", AItem.Memo2 );
		values.put("Memo3", AItem.Memo3 );
		values.put("Memo4", AItem.Memo4 );
		values.put("Memo5", AItem.Memo5 );
		values.put("Memo6", AItem.Memo6 );
	}

	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MeasuredMemoMachine newItem = new MeasuredMemoMachine();
		
		newItem.MachineMemoID = crsr.getLong(0);
		newItem.MachineID = crsr.getLong(1);
		newItem.DateTime = stringToDate(crsr.getString(2));
		newItem.Memo1 = crsr.getString(3);
		newItem.Memo2 = crsr.getString(4);
		newItem.Memo3 = crsr.getString(5);
		newItem.Memo4 = crsr.getString(6);
		newItem.Memo5 = crsr.getString(7);
		newItem.Memo6 = crsr.getString(8);
		return newItem;
	}

	@Override
	protected long getKey(Object data)
	{
		MeasuredMemoMachine AItem = (MeasuredMemoMachine)data;
		return AItem.MachineMemoID;
	}

	@Override
	protected HMI.StringID getStringID(Object data)
	{
		// No HMI string ID applies to memo rows, so null is returned.
		return null;
	}
}
