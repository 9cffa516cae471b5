/*
 * Maps MasterPoint objects to the twelve-column MasterPoint table for HelperBase. setContentValues
 * gives new points an ID and writes every field under the same names that getFields lists.
 * cursorToObject reads them back by position in that order. There are two getStringID forms: the
 * object form labels a point as name plus direction, while the public id form loads the row with
 * get and labels it by name alone.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MasterPointHelper extends HelperBase
{
	public MasterPoint[] getMany(String where)
	{
		return (MasterPoint[])_getMany(where);
	}
	
	public MasterPoint get(Long rowId)
	{
		return (MasterPoint)_get(rowId);
	}
	
	@Override
	protected String getTableName(){ return "MasterPoint"; }
	
	@Override
	protected String getKeyFieldName() { return "PointID"; }
	
	@Override
	protected String[] getFields()
	{
		// The five memo label column names contain spaces, so they are wrapped in double quotes to
		// stay a single SQL identifier. The same quoted form is used as the ContentValues key.
		return new String[] { "PointID","PointName","Editable","PointNo","MachineID","Direction","\"PointMemo1 Label\"","\"PointMemo2 Label\"","\"PointMemo3 Label\"","\"PointMemo4 Label\"","\"PointMemo5 Label\"","BmpFile" };
	}
	
	@Override
	protected Object[] newDataArray(int length)
	{
		return new MasterPoint[length];
	}
	
	@Override
	protected void setContentValues(ContentValues cv, Object obj)
	{
		MasterPoint AItem = (MasterPoint)obj;
		// A PointID of 0 triggers getNextID(), and the object keeps the new ID. PointID must not
		// be null here.
		if(AItem.PointID == 0) AItem.PointID = getNextID();
		cv.put("PointID",AItem.PointID);
		cv.put("PointName",AItem.PointName);
		// Editable goes in as the int 1 or 0. Reading it back treats only exactly 1 as true.
		cv.put("Editable",AItem.Editable ? 1 : 0);
		cv.put("PointNo",AItem.PointNo);
		cv.put("MachineID",AItem.MachineID);
		cv.put("Direction",AItem.Direction);
		// Each memo label key must match the quoted column name exactly, quotes included.
		cv.put("\"PointMemo1 Label\"",AItem.PointMemo1_Label);
		cv.put("\"PointMemo2 Label\"",AItem.PointMemo2_Label);
		cv.put("\"PointMemo3 Label\"",AItem.PointMemo3_Label);
		cv.put("\"PointMemo4 Label\"",AItem.PointMemo4_Label);
		cv.put("\"PointMemo5 Label\"",AItem.PointMemo5_Label);
		cv.put("BmpFile",AItem.BmpFile);
		
		
	}
	
	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MasterPoint result = new MasterPoint();
		int col = 0;
		// Positions follow getFields: ID at 0, the five memo labels at 6 to 10, and BmpFile at 11.
		// Inserting a column shifts every later index.
		result.PointID = crsr.getLong(col++);
		result.PointName = crsr.getString(col++);
		result.Editable = crsr.getLong(col++) == 1;
		result.PointNo = crsr.getString(col++);
		result.MachineID = crsr.getLong(col++);
		result.Direction = crsr.getString(col++);
		result.PointMemo1_Label = crsr.getLong(col++);
		result.PointMemo2_Label = crsr.getLong(col++);
		result.PointMemo3_Label = crsr.getLong(col++);
		result.PointMemo4_Label = crsr.getLong(col++);
		result.PointMemo5_Label = crsr.getLong(col++);
		result.BmpFile = crsr.getString(col++);
		
		return result;
	}
	
	@Override
	protected long getKey(Object object)
	{
		MasterPoint item = (MasterPoint)object;
		return item.PointID;
	}

	@Override
	protected HMI.StringID getStringID(Object object)
	{
		MasterPoint item = (MasterPoint)object;
		HMI.StringID result = new HMI.StringID();
		result.ID = item.PointID;
		// A point named "Inlet" with direction "V" gives the text "Inlet - V".
		result.Text = item.PointName + " - " + item.Direction;
		return result;
	}
	
	@Override
	public HMI.StringID getStringID(long id)
	{
		// The id form fetches the row first and builds its text from PointName only, so "Inlet"
		// stays "Inlet" with no direction appended.
		MasterPoint item = get(id);
		HMI.StringID result = new HMI.StringID();
		result.ID = item.PointID;
		result.Text = item.PointName;
		return result;
	}
	
}
