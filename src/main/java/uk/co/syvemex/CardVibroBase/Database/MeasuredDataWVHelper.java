/*
 * Maps MeasuredDataWV rows to objects and back for HelperBase, but the column set depends on
 * MyApp.getApplicationName(): under WMV the DataVersion column is left out. getFields,
 * setContentValues and cursorToObject each test the application name on their own, so all three
 * must agree. updateDataVersion changes that one column for a single row inside its own
 * transaction.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MeasuredDataWVHelper extends HelperBase
{
	public static int	DataVersionNumber= 2;

    public MeasuredDataWV[] getMany(String where)
    {
        return (MeasuredDataWV[])_getMany(where);
    }
    
    public MeasuredDataWV get(Long rowId)
    {
        return (MeasuredDataWV)_get(rowId);
    }
    
	@Override
	protected String getTableName()
	{
		return "MeasuredDataWV";
	}

	@Override
	protected String getKeyFieldName()
	{
		return "WVDataID";
	}

	@Override	// WMV has no DataVersion column
	protected String[] getFields()
	{
		// WMV gets 17 columns, ending at Folder_File (index 16). Every other application gets 18,
		// with DataVersion at index 17.
		return MyApp.getApplicationName()== MyApp.ApplicationEnum.WMV ? new String[] { "WVDataID","DateTime","PointID","PickupTypeID","PickupSensitivity"
										,"UnitSetting"
										,"Mode"
										,"Sampling"
										,"MemSamplingNum"
										,"Range"
										,"TimeConst"
										,"Time"
										,"Trigger"
										,"TriggerLevel"
										,"TriggerDelay"
										,"Remark"
										,"Folder_File"
									}:
									new String[] { "WVDataID","DateTime","PointID","PickupTypeID","PickupSensitivity"
										,"UnitSetting"
										,"Mode"
										,"Sampling"
										,"MemSamplingNum"
										,"Range"
										,"TimeConst"
										,"Time"
										,"Trigger"
										,"TriggerLevel"
										,"TriggerDelay"
										,"Remark"
										,"Folder_File"
										,"DataVersion"
									};
	}

	@Override
	protected Object[] newDataArray(int size)
	{
		return new MeasuredDataWV[size];
	}

	@Override
	protected void setContentValues(ContentValues values, Object data)
	{
		MeasuredDataWV AItem = (MeasuredDataWV)data;
		
		// Zero marks a new record, and the ID from getNextID is written back into the item. A null
		// WVDataID would throw NullPointerException when it is unboxed for this comparison.
		if( AItem.WVDataID == 0 )
			AItem.WVDataID = getNextID();

		values.put("WVDataID", AItem.WVDataID);
		values.put("DateTime", CoreSettings.iso8601Format.format(AItem.DateTime) );
		values.put("PointID", AItem.PointID );
		values.put("PickupTypeID", AItem.PickupTypeID );
		values.put("PickupSensitivity", AItem.PickupSensitivity );
		values.put("UnitSetting", AItem.UnitSetting );
		values.put("Mode", AItem.Mode );
		values.put("Sampling", AItem.Sampling );
		values.put("MemSamplingNum", AItem.MemSamplingNum );
		values.put("Range", AItem.Range );
		values.put("TimeConst", AItem.TimeConst );
		values.put("Time", AItem.Time );
		values.put("Trigger", AItem.Trigger );
		values.put("TriggerLevel", AItem.TriggerLevel );
		values.put("TriggerDelay", AItem.TriggerDelay );
		values.put("Remark", AItem.Remark );
		values.put("Folder_File", AItem.Folder_File );
		if( MyApp.getApplicationName()!= MyApp.ApplicationEnum.WMV )	// DataVersion column exists only outside WMV
			values.put("DataVersion", AItem.DataVersion );
	}

	@Override	// WMV has no DataVersion column
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MeasuredDataWV newItem = new MeasuredDataWV();
		
		// Columns are read by position in getFields order; indexes 0 to 16 are the same in both
		// column sets.
		newItem.WVDataID = crsr.getLong(0);
		newItem.DateTime = stringToDate(crsr.getString(1));
		newItem.PointID = crsr.getLong(2);
		newItem.PickupTypeID = crsr.getLong(3);
		newItem.PickupSensitivity = crsr.getFloat(4);
		newItem.UnitSetting = crsr.getLong(5);
		newItem.Mode = crsr.getString(6);
		newItem.Sampling = crsr.getLong(7);
		newItem.MemSamplingNum = crsr.getLong(8);
		newItem.Range = crsr.getString(9);
		newItem.TimeConst = crsr.getFloat(10);
		newItem.Time = crsr.getFloat(11);
		newItem.Trigger = crsr.getString(12);
		newItem.TriggerLevel = crsr.getLong(13);
		newItem.TriggerDelay = crsr.getLong(14);
		newItem.Remark = crsr.getString(15);
		newItem.Folder_File = crsr.getString(16);
		// Under WMV, DataVersion keeps the constructor default of 1, since that column list has no
		// index 17.
		if( MyApp.getApplicationName()!= MyApp.ApplicationEnum.WMV )
		{
			newItem.DataVersion = crsr.getInt(17);
		}
		return newItem;
	}

	@Override
	protected long getKey(Object data)
	{
		MeasuredDataWV AItem = (MeasuredDataWV)data;
		return AItem.WVDataID;
	}

    /**
     * Binds the new version to the first placeholder and the ID to the second. Returns true once
     * execSQL finishes without an exception, even when no row matches, because execSQL reports no
     * row count. On an exception it returns false, and endTransaction in finally rolls the change
     * back, since the transaction was never marked successful. open() runs outside the try, so an
     * exception there reaches the caller.
     */
    public boolean updateDataVersion(long ADataID, int ANewDataVersion)
    {
		boolean	 Result = false;

		DatabaseLayer myDB = DatabaseLayer.getInstance();
	    myDB.open();
		try
		{
			myDB.db.beginTransaction();

			Object[] Parameters ={ANewDataVersion, ADataID};
			myDB.db.execSQL("Update "+getTableName()+" set DataVersion = ? Where WVDataID = ?", Parameters);

			myDB.db.setTransactionSuccessful();
	    	Result=true;
		}
		catch (Exception e)
		{
			return Result;
		}
		finally
		{
			myDB.db.endTransaction();
		}
		return Result;
	}

	@Override
	protected HMI.StringID getStringID(Object data)
	{
		return null;
	}
}
