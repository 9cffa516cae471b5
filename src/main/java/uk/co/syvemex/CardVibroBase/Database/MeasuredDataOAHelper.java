/*
 * Maps rows of the MeasuredDataOA table to MeasuredDataOA objects and back for HelperBase. It
 * supplies the table name, the key column, the column list, a typed array factory and the two
 * conversions. getMany and get forward to HelperBase's _getMany and _get and cast what they
 * return. The column order is shared: getFields lists 34 columns, setContentValues writes them by
 * name, and cursorToObject reads them by position in that same order.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MeasuredDataOAHelper extends HelperBase
{
    /**
     * The cast holds only if the returned array is a MeasuredDataOA[] at runtime, which is the
     * type newDataArray creates; a plain Object[] would throw ClassCastException here.
     */
    public MeasuredDataOA[] getMany(String where)
    {
        return (MeasuredDataOA[])_getMany(where);
    }
    
    public MeasuredDataOA get(Long rowId)
    {
        return (MeasuredDataOA)_get(rowId);
    }
    
	@Override
	protected String getTableName()
	{
		return "MeasuredDataOA";
	}

	@Override
	protected String getKeyFieldName()
	{
		return "OADataID";
	}

	@Override
	protected String[] getFields()
	{
		// Positions in this list are the indexes cursorToObject reads: OADataID is 0, DateTime 1,
		// SingleMode 12, A_Rms 13 and E4_Cf 33. A new column must go into this list and into
		// cursorToObject at the same position.
		return new String[] { "OADataID","DateTime","PointID","PickupTypeID","PickupSensitivity","UnitSetting","Range","TimeConst","Average","AverageTimes","Remark","SingleMeas","SingleMode"
			 							,"A_Rms","A_Peak","A_Cf","V_Rms","V_Peak","V_Cf","D_Rms","D_Peak","D_Cf"
			 							,"E1_Rms","E1_Peak","E1_Cf","E2_Rms","E2_Peak","E2_Cf","E3_Rms","E3_Peak","E3_Cf","E4_Rms","E4_Peak","E4_Cf"
					};
	}

	@Override
	protected Object[] newDataArray(int size)
	{
		return new MeasuredDataOA[size];
	}

	@Override
	protected void setContentValues(ContentValues values, Object data)
	{
		MeasuredDataOA AItem = (MeasuredDataOA)data;
		
		// A zero ID marks a new record. The ID from getNextID is written back into the item
		// itself, so the caller keeps the key that was stored.
		if( AItem.OADataID == 0 )
			AItem.OADataID = getNextID();

		values.put("OADataID", AItem.OADataID);
		// The date is stored as text in the CoreSettings.iso8601Format layout, and cursorToObject
		// reads it back through stringToDate.
		values.put("DateTime", CoreSettings.iso8601Format.format(AItem.DateTime) );
		values.put("PointID", AItem.PointID );
		values.put("PickupTypeID", AItem.PickupTypeID );
		values.put("PickupSensitivity", AItem.PickupSensitivity );
		values.put("UnitSetting", AItem.UnitSetting );
		values.put("Range", AItem.Range );
		values.put("TimeConst", AItem.TimeConst );
		values.put("Average", AItem.Average );
		values.put("AverageTimes", AItem.AverageTimes );
		values.put("Remark", AItem.Remark );
		values.put("SingleMeas", AItem.SingleMeas );
		values.put("SingleMode", AItem.SingleMode );
		values.put("A_Rms", AItem.A_Rms );
		values.put("A_Peak", AItem.A_Peak );
		values.put("A_Cf", AItem.A_Cf );
		values.put("V_Rms", AItem.V_Rms );
		values.put("V_Peak", AItem.V_Peak );
		values.put("V_Cf", AItem.V_Cf );
		values.put("D_Rms", AItem.D_Rms );
		values.put("D_Peak", AItem.D_Peak );
		values.put("D_Cf", AItem.D_Cf );
		values.put("E1_Rms", AItem.E1_Rms );
		values.put("E1_Peak", AItem.E1_Peak );
		values.put("E1_Cf", AItem.E1_Cf );
		values.put("E2_Rms", AItem.E2_Rms );
		values.put("E2_Peak", AItem.E2_Peak );
		values.put("E2_Cf", AItem.E2_Cf );
		values.put("E3_Rms", AItem.E3_Rms );
		values.put("E3_Peak", AItem.E3_Peak );
		values.put("E3_Cf", AItem.E3_Cf );
		values.put("E4_Rms", AItem.E4_Rms );
		values.put("E4_Peak", AItem.E4_Peak );
		values.put("E4_Cf", AItem.E4_Cf );
	}

	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MeasuredDataOA newItem = new MeasuredDataOA();
		
		// Columns are read by position, not by name, so this relies on the cursor holding the
		// columns in getFields order.
		newItem.OADataID = crsr.getLong(0);
		newItem.DateTime = stringToDate(crsr.getString(1));
		newItem.PointID = crsr.getLong(2);
		newItem.PickupTypeID = crsr.getLong(3);
		newItem.PickupSensitivity = crsr.getFloat(4);
		newItem.UnitSetting = crsr.getLong(5);
		newItem.Range = crsr.getString(6);
		newItem.TimeConst = crsr.getFloat(7);
		newItem.Average = crsr.getString(8);
		newItem.AverageTimes = crsr.getLong(9);
		newItem.Remark = crsr.getString(10);
		newItem.SingleMeas = crsr.getLong(11);
		newItem.SingleMode = crsr.getLong(12);

		newItem.A_Rms = crsr.getFloat(13);
		newItem.A_Peak = crsr.getFloat(14);
		newItem.A_Cf = crsr.getFloat(15);
		newItem.V_Rms = crsr.getFloat(16);
		newItem.V_Peak = crsr.getFloat(17);
		newItem.V_Cf = crsr.getFloat(18);
		newItem.D_Rms = crsr.getFloat(19);
		newItem.D_Peak = crsr.getFloat(20);
		newItem.D_Cf = crsr.getFloat(21);
		newItem.E1_Rms = crsr.getFloat(22);
		newItem.E1_Peak = crsr.getFloat(23);
		newItem.E1_Cf = crsr.getFloat(24);
		newItem.E2_Rms = crsr.getFloat(25);
		newItem.E2_Peak = crsr.getFloat(26);
		newItem.E2_Cf = crsr.getFloat(27);
		newItem.E3_Rms = crsr.getFloat(28);
		newItem.E3_Peak = crsr.getFloat(29);
		newItem.E3_Cf = crsr.getFloat(30);
		newItem.E4_Rms = crsr.getFloat(31);
		newItem.E4_Peak = crsr.getFloat(32);
		newItem.E4_Cf = crsr.getFloat(33);
		
		return newItem;
	}

	@Override
	protected long getKey(Object data)
	{
		MeasuredDataOA AItem = (MeasuredDataOA)data;
		return AItem.OADataID;
	}

	@Override
	protected HMI.StringID getStringID(Object data)
	{
		// Rows of this table carry no HMI string ID, so null is returned for every item.
		return null;
	}
}
