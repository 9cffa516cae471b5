/*
 * Maps MasterMemoPoint objects to and from the MasterMemoPoint table for HelperBase. It supplies
 * the table and key names, the two-column list, a MasterMemoPoint array factory, and conversions
 * from an object to ContentValues and from a cursor row to an object. getMany and get only narrow
 * the base results to the typed class. getStringID exposes each row as its ID plus memo label for
 * display.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MasterMemoPointHelper extends HelperBase
{
	public MasterMemoPoint[] getMany(String where)
	{
		return (MasterMemoPoint[])_getMany(where);
	}
	
	public MasterMemoPoint get(Long rowId)
	{
		return (MasterMemoPoint)_get(rowId);
	}
	
	@Override
	protected String getTableName(){ return "MasterMemoPoint"; }
	
	@Override
	protected String getKeyFieldName() { return "PointMemoLabelID"; }
	
	@Override
	protected String[] getFields()
	{
		return new String[] { "PointMemoLabelID","MemoLabel" };
	}
	
	@Override
	protected Object[] newDataArray(int length)
	{
		return new MasterMemoPoint[length];
	}
	
	@Override
	protected void setContentValues(ContentValues cv, Object obj)
	{
		MasterMemoPoint AItem = (MasterMemoPoint)obj;
		// A zero ID means the item has not been stored yet, so a fresh ID from getNextID() is
		// written back into the object before it goes into the values. A null ID would fail when
		// unboxed.
		if(AItem.PointMemoLabelID == 0) AItem.PointMemoLabelID = getNextID();
		cv.put("PointMemoLabelID",AItem.PointMemoLabelID);
		cv.put("MemoLabel",AItem.MemoLabel);
		
	}
	
	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MasterMemoPoint result = new MasterMemoPoint();
		int col = 0;
		// Reads depend on the column order in getFields: PointMemoLabelID comes from index 0 and
		// MemoLabel from index 1.
		result.PointMemoLabelID = crsr.getLong(col++);
		result.MemoLabel = crsr.getString(col++);
		return result;
	}
	
	@Override
	protected long getKey(Object object)
	{
		MasterMemoPoint item = (MasterMemoPoint)object;
		return item.PointMemoLabelID;
	}

	@Override
	protected HMI.StringID getStringID(Object object)
	{
		MasterMemoPoint item = (MasterMemoPoint)object;
		HMI.StringID result = new HMI.StringID();
		result.ID = item.PointMemoLabelID;
		result.Text = item.MemoLabel;
		return result;
	}
}
