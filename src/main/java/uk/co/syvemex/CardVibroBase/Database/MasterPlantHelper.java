/*
 * Maps MasterPlant objects to the MasterPlant table for HelperBase, using PlantID as the key.
 * setContentValues gives new plants an ID and turns the Boolean Editable into a number.
 * cursorToObject reads the three columns back in getFields order and turns that number back into a
 * Boolean. getStringID shows a plant as its ID and name.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MasterPlantHelper extends HelperBase
{
	public MasterPlant[] getMany(String where)
	{
		return (MasterPlant[])_getMany(where);
	}
	
	public MasterPlant get(Long PlantID)
	{
		return (MasterPlant)_get(PlantID);
	}
	
	@Override
	protected String getTableName(){ return "MasterPlant"; }
	
	@Override
	protected String getKeyFieldName() { return "PlantID"; }
	
	@Override
	protected String[] getFields()
	{
		return new String[] { "PlantID","PlantName","Editable" };
	}
	
	@Override
	protected Object[] newDataArray(int length)
	{
		return new MasterPlant[length];
	}
	
	@Override
	protected void setContentValues(ContentValues cv, Object obj)
	{
		MasterPlant AItem = (MasterPlant)obj;
		// PlantID 0 stands for "not yet stored": it is replaced with getNextID() on the object
		// itself, so the caller sees the new key.
		if(AItem.PlantID == 0) AItem.PlantID = getNextID();
		cv.put("PlantID",AItem.PlantID);
		cv.put("PlantName",AItem.PlantName);
		// Editable is stored as the long 1 for true and 0 for false.
		cv.put("Editable",AItem.Editable ? 1L : 0L );
		
	}
	
	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException
	{
		MasterPlant result = new MasterPlant();
		int col = 0;
		result.PlantID = crsr.getLong(col++);
		result.PlantName = crsr.getString(col++);
		// Only a stored value of exactly 1 reads as true. Any other number, such as 2, reads as
		// false.
		result.Editable = crsr.getLong(col++) == 1;
		return result;
	}
	
	@Override
	protected long getKey(Object object)
	{
		MasterPlant item = (MasterPlant)object;
		return item.PlantID;
	}

	@Override
	protected HMI.StringID getStringID(Object object)
	{
		MasterPlant item = (MasterPlant)object;
		HMI.StringID result = new HMI.StringID();
		result.ID = item.PlantID;
		result.Text = item.PlantName;
		return result;
	}
}
