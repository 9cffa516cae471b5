/*
 * Maps MeasuredDataFFT objects to the MeasuredDataFFT table for HelperBase, using FFTDataID as the
 * key. setContentValues assigns new rows an ID, formats DateTime as text and passes every other
 * field through as its own Long, Float or String type. cursorToObject reads the 21 columns back
 * strictly by position in getFields order, using getLong, getFloat or getString to match each
 * field's type. getStringID gives no label for these rows.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MeasuredDataFFTHelper extends HelperBase
{
	public MeasuredDataFFT[] getMany(String where)
	{
		return (MeasuredDataFFT[])_getMany(where);
	}
	
	public MeasuredDataFFT get(Long rowId)
	{
		return (MeasuredDataFFT)_get(rowId);
	}
	
	@Override
	protected String getTableName(){ return "MeasuredDataFFT"; }
	
	@Override
	protected String getKeyFieldName() { return "FFTDataID"; }
	
	@Override
	protected String[] getFields()
	{
		// Twenty-one columns, indexed 0 to 20. cursorToObject relies on this exact order, so
		// adding or moving a column here means changing the reads to match.
		return new String[] { "FFTDataID","DateTime","PointID","PickupTypeID","PickupSensitivity","UnitSetting","Mode","Sampling","Range","TimeConst","Time","Frequency","Line","Average","AverageTime","WindowType","Trigger","TriggerLevel","TriggerDelay","Remark","Folder_File" };
	}
	
	@Override
	protected Object[] newDataArray(int length)
	{
		return new MeasuredDataFFT[length];
	}
	
	@Override
	protected void setContentValues(ContentValues cv, Object obj)
	{
		MeasuredDataFFT AItem = (MeasuredDataFFT)obj;
		// An FFTDataID of 0 is replaced with getNextID() on the object, so the caller learns the
		// new key. The ID must not be null.
		if(AItem.FFTDataID == 0) AItem.FFTDataID = getNextID();
		cv.put("FFTDataID",AItem.FFTDataID);
		// DateTime is stored as text in the CoreSettings.iso8601Format form, not as a number.
		cv.put("DateTime",CoreSettings.iso8601Format.format(AItem.DateTime));
		cv.put("PointID",AItem.PointID);
		cv.put("PickupTypeID",AItem.PickupTypeID);
		// PickupSensitivity, TimeConst and Time go in as Float values and are read back with
		// getFloat.
		cv.put("PickupSensitivity",AItem.PickupSensitivity);
		cv.put("UnitSetting",AItem.UnitSetting);
		cv.put("Mode",AItem.Mode);
		cv.put("Sampling",AItem.Sampling);
		cv.put("Range",AItem.Range);
		cv.put("TimeConst",AItem.TimeConst);
		cv.put("Time",AItem.Time);
		cv.put("Frequency",AItem.Frequency);
		cv.put("Line",AItem.Line);
		cv.put("Average",AItem.Average);
		cv.put("AverageTime",AItem.AverageTime);
		cv.put("WindowType",AItem.WindowType);
		cv.put("Trigger",AItem.Trigger);
		cv.put("TriggerLevel",AItem.TriggerLevel);
		cv.put("TriggerDelay",AItem.TriggerDelay);
		cv.put("Remark",AItem.Remark);
		cv.put("Folder_File",AItem.Folder_File);
		
		
	}
	
	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MeasuredDataFFT result = new MeasuredDataFFT();
		int col = 0;
		result.FFTDataID = crsr.getLong(col++);
		// The date text at index 1 becomes a Date again through stringToDate, which must accept
		// the format written above.
		result.DateTime = stringToDate(crsr.getString(col++));
		result.PointID = crsr.getLong(col++);
		result.PickupTypeID = crsr.getLong(col++);
		// PickupSensitivity sits at index 4. TimeConst and Time follow at 9 and 10.
		result.PickupSensitivity = crsr.getFloat(col++);
 		result.UnitSetting = crsr.getLong(col++);
 		result.Mode = crsr.getString(col++);
 		result.Sampling = crsr.getLong(col++);
 		result.Range = crsr.getString(col++);
 		result.TimeConst = crsr.getFloat(col++);
 		result.Time = crsr.getFloat(col++);
		result.Frequency = crsr.getLong(col++);
		result.Line = crsr.getLong(col++);
		result.Average = crsr.getString(col++);
		result.AverageTime = crsr.getLong(col++);
		result.WindowType = crsr.getLong(col++);
		result.Trigger = crsr.getString(col++);
		result.TriggerLevel = crsr.getLong(col++);
		result.TriggerDelay = crsr.getLong(col++);
		result.Remark = crsr.getString(col++);
		// Folder_File is the last column, at index 20.
		result.Folder_File = crsr.getString(col++);
		
		return result;
	}
	
	@Override
	protected long getKey(Object object)
	{
		MeasuredDataFFT item = (MeasuredDataFFT)object;
		return item.FFTDataID;
	}

	@Override
	protected HMI.StringID getStringID(Object object)
	{
		// Returns null, so callers must check before using ID or Text.
		return null;
	}
}
