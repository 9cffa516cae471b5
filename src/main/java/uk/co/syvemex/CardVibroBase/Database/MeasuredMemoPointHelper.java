/*
 * Maps MeasuredMemoPoint rows, keyed by PointMemoID and carrying a PointID column, to objects and
 * back. HelperBase receives the table name, the key column, a nine-column list, a typed array
 * factory and the row conversions, and getMany and get cast its results.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MeasuredMemoPointHelper extends HelperBase
{
    public MeasuredMemoPoint[] getMany(String where)
    {
        // The cast needs the runtime array type MeasuredMemoPoint[], which newDataArray produces;
        // any other array type would throw ClassCastException.
        return (MeasuredMemoPoint[])_getMany(where);
    }
    
    public MeasuredMemoPoint get(Long rowId)
    {
        return (MeasuredMemoPoint)_get(rowId);
    }
    
	@Override
	protected String getTableName()
	{
		return "MeasuredMemoPoint";
	}

	@Override
	protected String getKeyFieldName()
	{
		return "PointMemoID";
	}

	@Override
	protected String[] getFields()
	{
		return new String[] { "PointMemoID","PointID","DateTime","Memo1","Memo2","Memo3","Memo4","Memo5","Memo6"};
	}

	@Override
	protected Object[] newDataArray(int size)
	{
		return new MeasuredMemoPoint[size];
	}

	@Override
	protected void setContentValues(ContentValues values, Object data)
	{
		MeasuredMemoPoint AItem = (MeasuredMemoPoint)data;
		
		// Zero marks an unsaved memo. getNextID assigns the key, and it is written back into the
		// item before it is put into the values.
		if( AItem.PointMemoID == 0 )
			AItem.PointMemoID = getNextID();

		values.put("PointMemoID", AItem.PointMemoID);
		values.put("PointID", AItem.PointID );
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
		MeasuredMemoPoint newItem = new MeasuredMemoPoint();
		
		// Indexes follow getFields order, so PointMemoID is 0, PointID 1, DateTime 2, and Memo1 to
		// Memo6 are 3 to 8.
		newItem.PointMemoID = crsr.getLong(0);
		newItem.PointID = crsr.getLong(1);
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
		MeasuredMemoPoint AItem = (MeasuredMemoPoint)data;
		return AItem.PointMemoID;
	}

	@Override
	protected HMI.StringID getStringID(Object data)
	{
		return null;
	}
}
