/*
 * Maps MasterGroup objects to and from rows of the MasterGroup table through HelperBase, keyed on
 * GroupID, with PointID stored and read as a blob.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class MasterGroupHelper extends HelperBase {
	public MasterGroupHelper()
	{
	}
	
	public MasterGroup[] getMany(String AWhere)
	{
		return (MasterGroup[]) _getMany(AWhere);
	}
	
	public MasterGroup get(Long rowId)
	{
		return (MasterGroup) _get( rowId );
	}	

	protected String getTableName() {
		return "MasterGroup";
	}

	protected String getKeyFieldName() {
		return "GroupID";
	}

	protected String[] getFields() {
		return new String[] {"GroupID", "GroupName", "PointID" };
	}

	@Override
	protected Object[] newDataArray(int length) {
		return new MasterGroup[length];
	}

	@Override
	protected void setContentValues(ContentValues cv, Object obj) {
		MasterGroup AItem = (MasterGroup) obj;
		
		// A zero GroupID gets the table's highest GroupID plus one, e.g. 1 on an empty table.
		if ( AItem.GroupID == 0 )
			AItem.GroupID = getNextID();
			
		cv.put( "GroupID", AItem.GroupID );
		cv.put( "GroupName", AItem.GroupName );
		cv.put( "PointID", AItem.PointID );

	}

	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException {
		MasterGroup result = new MasterGroup();

		result.GroupID = crsr.getLong(0);
		result.GroupName = crsr.getString(1);
		// Reads the blob back as raw bytes, as setContentValues wrote them.
		result.PointID = crsr.getBlob(2);
		return result;
	}

	@Override
	protected long getKey(Object object) {
		MasterGroup item = (MasterGroup) object;
		return item.GroupID;
	}

	@Override
	protected HMI.StringID getStringID(Object object) {
		// No display entry; getStringID(long) for this table returns null.
		return null;
	}
	
}
