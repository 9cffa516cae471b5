/*
 * Maps MeasuredDataCtrl objects to the MeasuredDataCtrl table for HelperBase, using DataNo as the
 * key. setContentValues assigns new rows an ID and stores DateTime as text through
 * CoreSettings.iso8601Format. cursorToObject reads the eleven columns in getFields order and
 * parses the date text back through stringToDate. The other fields pass through unchanged as
 * strings or longs.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MeasuredDataCtrlHelper extends HelperBase
{
	public MeasuredDataCtrl[] getMany(String where)
	{
		return (MeasuredDataCtrl[])_getMany(where);
	}
	
	public MeasuredDataCtrl get(Long rowId)
	{
		return (MeasuredDataCtrl)_get(rowId);
	}
	
	@Override
	protected String getTableName(){ return "MeasuredDataCtrl"; }
	
	@Override
	protected String getKeyFieldName() { return "DataNo"; }
	
	@Override
	protected String[] getFields()
	{
		return new String[] { "DataNo","DateTime","MeasureKind","DataID","Mode","PlantName","MachineName","MachineNo","PointName","PointNo","Direction" };
	}
	
	@Override
	protected Object[] newDataArray(int length)
	{
		return new MeasuredDataCtrl[length];
	}
	
	@Override
	protected void setContentValues(ContentValues cv, Object obj)
	{
		MeasuredDataCtrl AItem = (MeasuredDataCtrl)obj;
		// DataNo 0 marks an unsaved row: it gets getNextID() and the object keeps that number.
		// DataNo must be non-null for the comparison.
		if(AItem.DataNo == 0) AItem.DataNo = getNextID();
		cv.put("DataNo",AItem.DataNo);
		// The Date is stored as formatted text, so the column holds whatever
		// CoreSettings.iso8601Format produces, not a number.
		cv.put("DateTime",CoreSettings.iso8601Format.format(AItem.DateTime));
		cv.put("MeasureKind",AItem.MeasureKind);
		cv.put("DataID",AItem.DataID);
		cv.put("Mode",AItem.Mode);
		cv.put("PlantName",AItem.PlantName);
		cv.put("MachineName",AItem.MachineName);
		cv.put("MachineNo",AItem.MachineNo);
		cv.put("PointName",AItem.PointName);
		cv.put("PointNo",AItem.PointNo);
		cv.put("Direction",AItem.Direction);
		
		
	}
	
	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MeasuredDataCtrl result = new MeasuredDataCtrl();
		int col = 0;
		result.DataNo = crsr.getLong(col++);
		// The stored text is turned back into a Date by stringToDate, which must accept what
		// iso8601Format writes. DateTime sits at index 1, and the rest follow up to Direction at
		// index 10.
		result.DateTime = stringToDate(crsr.getString(col++));
		result.MeasureKind = crsr.getString(col++);
		result.DataID = crsr.getLong(col++);
		result.Mode = crsr.getString(col++);
		result.PlantName = crsr.getString(col++);
		result.MachineName = crsr.getString(col++);
		result.MachineNo = crsr.getString(col++);
		result.PointName = crsr.getString(col++);
		result.PointNo = crsr.getString(col++);
		result.Direction = crsr.getString(col++);
		
		return result;
	}
	
	@Override
	protected long getKey(Object object)
	{
		MeasuredDataCtrl item = (MeasuredDataCtrl)object;
		return item.DataNo;
	}

	@Override
	protected HMI.StringID getStringID(Object object)
	{
		// No ID and text pair is built for these rows, and null is returned, so any caller must
		// check for null before reading ID or Text.
		return null;
	}
}
