/*
 * Maps DatabaseVersion objects to and from rows of the DatabaseVersion table on top of HelperBase.
 * HelperBase runs the queries and calls back here for the table name, key column, column list, row
 * conversion and key lookup. DateTime is written as text formatted by CoreSettings.iso8601Format
 * and read back through stringToDate.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

public class DatabaseVersionHelper extends HelperBase {
	public DatabaseVersionHelper()
	{
	}
	
	public DatabaseVersion[] getMany(String AWhere)
	{
		return (DatabaseVersion[]) _getMany(AWhere);
	}
	
	/**
	 * If no row matches, _get returns null and so does this.
	 */
	public DatabaseVersion get(Long rowId)
	{
		return (DatabaseVersion) _get( rowId );
	}	

	protected String getTableName() {
		return "DatabaseVersion";
	}

	protected String getKeyFieldName() {
		return "VersionID";
	}

	protected String[] getFields() {
		return new String[] {"VersionID", "DateTime", "Version", "Remark" };
	}

	@Override
	protected Object[] newDataArray(int length) {
		return new DatabaseVersion[length];
	}

	@Override
	protected void setContentValues(ContentValues cv, Object obj) {
		DatabaseVersion AItem = (DatabaseVersion) obj;
		
		// A zero ID marks a new record, which gets MAX(VersionID)+1, e.g. 5 when the highest is 4;
		// the object itself is updated, so the caller sees the new ID after saving.
		if ( AItem.VersionID == 0 )
			AItem.VersionID = getNextID();
			
		cv.put( "VersionID", AItem.VersionID );
		cv.put( "DateTime", CoreSettings.iso8601Format.format(AItem.DateTime) );
		cv.put( "Version", AItem.Version );
		cv.put("Remark", AItem.Remark);
	}

	@Override
	protected Object cursorToObject(Cursor crsr) throws ParseException {
		DatabaseVersion result = new DatabaseVersion();

		// Column indexes follow the order of getFields, which the queries use as their projection.
		result.VersionID = crsr.getLong(0);
		result.DateTime = stringToDate(crsr.getString(1));
		result.Version = crsr.getString(2);
		result.Remark = crsr.getString(3);		
		return result;
	}

	@Override
	protected long getKey(Object object) {
		DatabaseVersion item = (DatabaseVersion) object;
		return item.VersionID;
	}

	@Override
	protected HMI.StringID getStringID(Object object) {
		// No display entry, so lists from getStringIDs hold nulls for this table.
		return null;
	}
	
}
