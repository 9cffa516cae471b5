/*
 * Maps InspectRouteMaster objects to and from rows of the InspectRouteMaster table through
 * HelperBase, keyed on GroupID; getMany returns matches sorted by RouteNo.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class InspectRouteMasterHelper extends HelperBase {
	public InspectRouteMasterHelper()
	{
	}
	
	public InspectRouteMaster[] getMany(String AWhere)
	{
		// Orders rows by RouteNo ascending; an empty filter returns the whole table in that order.
		return (InspectRouteMaster[]) _getMany(AWhere, "RouteNo");
	}
	
	public InspectRouteMaster get(Long rowId)
	{
		return (InspectRouteMaster) _get( rowId );
	}	

	protected String getTableName() {
		return "InspectRouteMaster";
	}

	protected String getKeyFieldName() {
		return "GroupID";
	}

	protected String[] getFields() {
		return new String[] {"GroupID", "RouteNo", "PointID" };
	}

	@Override
	protected Object[] newDataArray(int length) {
		return new InspectRouteMaster[length];
	}

	@Override
	protected void setContentValues(ContentValues cv, Object obj) {
		InspectRouteMaster AItem = (InspectRouteMaster) obj;
		
		// A new record gets MAX(GroupID)+1 as its key before the values are written.
		if ( AItem.GroupID == 0 )
			AItem.GroupID = getNextID();
			
		cv.put( "GroupID", AItem.GroupID );
		cv.put( "RouteNo", AItem.RouteNo );
		cv.put( "PointID", AItem.PointID );

	}

	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException {
		InspectRouteMaster result = new InspectRouteMaster();

		// Indexes match the column order in getFields.
		result.GroupID = crsr.getLong(0);
		result.RouteNo = crsr.getLong(1);
		result.PointID = crsr.getString(2);		
		return result;
	}

	@Override
	protected long getKey(Object object) {
		InspectRouteMaster item = (InspectRouteMaster) object;
		return item.GroupID;
	}

	@Override
	protected HMI.StringID getStringID(Object object) {
		// No display entry, so getStringIDs lists hold nulls for this table.
		return null;
	}
	
}
