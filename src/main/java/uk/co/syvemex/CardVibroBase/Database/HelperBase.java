/*
 * Shared data access for table helpers: each subclass names its table, key column and columns and
 * converts between objects and rows, while this class opens the DatabaseLayer singleton and runs
 * the SQLite queries. Reads build a typed array through newDataArray and cursorToObject. save
 * chooses insert or update from the key, with zero meaning insert, and any successful write or
 * delete sets the export flag. save, delete, _getMany and _get store the singleton in the instance
 * field and open it before the private query helpers and getNextID use it.
 */
package uk.co.syvemex.CardVibroBase.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;

import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;
import uk.co.syvemex.CardVibroBase.Utility.HMI;

abstract class HelperBase {

	private DatabaseLayer instance;

	public HMI.StringID[] getStringIDs(boolean isStartZero)
	{
		return getStringIDs(isStartZero, "", 0);
	}
	
	/**
	 * Builds ID/text pairs, optionally led by a blank entry with ID 0; a non-empty field filters
	 * to rows where it equals id, e.g. field "PlantID" and id 3 give the filter PlantID = 3.
	 */
	public HMI.StringID[] getStringIDs(boolean isStartZero, String field, long id)
	{
		int margin = 0;
		
		if ( isStartZero )
			margin = 1;
		
		String where = "";
		if ( !"".equals(field) )
			where = field + " = " + id;
		
		Object[] items = _getMany(where);
		HMI.StringID[] result = new HMI.StringID[ items.length + margin ];
		
		if ( isStartZero ) {
			result[0] = new HMI.StringID();
			result[0].ID = 0L;
			result[0].Text = "";
		}
		
		for (int i = 0; i < items.length; i++)
		{
			result[i + margin] = getStringID(items[i]);
		}
		
		return result;
	}
	
	public HMI.StringID getStringID( long id )
	{
		HMI.StringID[] data = getStringIDs(false, getKeyFieldName(), id);
		// With no match this yields a one-slot array holding null, so the result is null rather
		// than an index error.
		if ( data.length == 0 )
			data = new HMI.StringID[1];
		
		return data[0];
	}
	
	public long getRecodeCount()
	{
		long result = 0;
		DatabaseLayer instance = DatabaseLayer.getInstance();
		instance.open();
		Cursor mCursor = instance.db.rawQuery("SELECT COUNT(*) FROM " + this.getTableName() , null);

		if (mCursor != null) {
			mCursor.moveToFirst();
			result = mCursor.getLong(0);
			mCursor.close();
		}

		return result;	
	}
	
	public boolean save(Object AObject)
	{
		instance = DatabaseLayer.getInstance();
		instance.open();
		boolean result;
		long id = getKey( AObject );
		// A zero key means the object is not yet stored; setContentValues then assigns the next ID
		// during insert.
		if (id == 0) {
			result = insert(AObject);
		} else {
			result = update(AObject, id);
		}
		
		if ( result ) {
			instance.setDBExportFlg(true);
		}
		
		return result;
	}	
	
	public boolean delete( long rowId )
	{
		return delete( rowId, getKeyFieldName() );
	}
		
	public boolean delete( long rowId, String keyFieldName )
	{
		instance = DatabaseLayer.getInstance();
		instance.open();
		// Deletes every row whose given column equals rowId, so a non-key column can remove
		// several rows at once.
		boolean result = instance.db.delete( getTableName() ,(keyFieldName + " = " + rowId), null) > 0;

		if ( result )
			instance.setDBExportFlg(true );
		
		return result;
	}		
	
	protected Object[] _getMany(String AWhere)
	{
		return _getMany(AWhere, null);
	}
	
	protected Object[] _getMany(String AWhere, String Order )
	{
		// Starts as an empty array of the subclass's element type, so callers' casts to arrays
		// such as MasterGroup[] succeed even when no rows come back.
		Object[] results = newDataArray(0);
		Cursor crsr;
		
		instance = DatabaseLayer.getInstance();
		instance.open();
		
		if ( (AWhere == null) || AWhere.equals("") ) {
			crsr = getAll(Order);
		} else {
			crsr = getSome(AWhere, Order);
		}
		
		if ((crsr != null) && crsr.moveToFirst()) {
			results = newDataArray(crsr.getCount());
			int i = 0;
			do  {
				// A row whose conversion throws ParseException is logged and not stored, leaving a
				// null slot at the end of the array.
				try {
					results[i] = cursorToObject(crsr);
					i++;
				} catch (ParseException e) {
					Log.e("CVN", e.toString());
				}
			} while (crsr.moveToNext());
		}
		if (crsr != null)
			crsr.close();
		
		return results;
	}
	
	protected Object _get( Long rowId )
	{
		// With no row found, the result is null.
		Object result = null;
		
		instance = DatabaseLayer.getInstance();
		instance.open();
		Cursor crsr = getSingle(rowId);
		
		if ( (crsr != null) && crsr.moveToFirst() ) {
			try {
				result = cursorToObject( crsr );
			} catch (ParseException e) {
				Log.e("CVN", e.toString());
			}
		}
		if (crsr != null)
			crsr.close();
		
		return result;
	}
		
	protected abstract String getTableName();
	protected abstract String getKeyFieldName();
	protected abstract String[] getFields();
	protected abstract Object[] newDataArray(int length);
	protected abstract void setContentValues( ContentValues cv, Object obj );
	protected abstract Object cursorToObject(Cursor crsr) throws ParseException;
	protected abstract long getKey(Object object);
	protected abstract HMI.StringID getStringID(Object object);

	protected long getNextID()
	{
		long result = 0;
		
		// The next key is the current maximum plus one; on an empty table MAX is NULL, getLong
		// reads it as 0, and the first ID is 1.
		Cursor mCursor = instance.db.rawQuery("SELECT MAX(" + this.getKeyFieldName() + ") FROM " + this.getTableName() , null);

		if (mCursor != null) {
			mCursor.moveToFirst();
			result = mCursor.getLong( 0 ) + 1;
			mCursor.close();
		}

		return result;
	}	
	
	/**
	 * Tries iso8601Format, then iso8601Format2; if both fail to parse, the result is null.
	 */
	protected Date stringToDate( String date )
	{
		Date dt = null;

		try {
			dt = CoreSettings.iso8601Format.parse(date);
		} catch( Exception e ) {
			try {
				dt = CoreSettings.iso8601Format2.parse(date);
			} catch( Exception e2 ) { }
		}
		
		return dt;
	}
	
	private boolean insert( Object AObject )
	{
		boolean result = false;
		
		ContentValues initialValues = new ContentValues();
		setContentValues( initialValues, AObject );
		
		try {
			// insert returns the new row ID, or -1 on failure, so only a positive ID counts as
			// success.
			result = (instance.db.insert( getTableName(), null, initialValues) > 0);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	private Cursor getAll( String Order ) {
		return instance.db.query( getTableName(), getFields(), null, null, null, null, Order);
	}
	private Cursor getSome( String AWhere, String Order ) {
		return instance.db.query(getTableName(), getFields(), AWhere, null, null, null, Order );
	}
	private Cursor getSingle( long rowId ) throws SQLException {
		
		// Distinct lookup of the row whose key equals rowId, with the cursor already moved to its
		// first row.
		Cursor mCursor =
			instance.db.query( true, getTableName(), getFields(), getKeyFieldName() + "=" + rowId, null, null, null, null, null );

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;		
	}
	private boolean update( Object AObject, long rowID ) {

		boolean result = false;
		
		ContentValues args = new ContentValues();
		setContentValues( args, AObject );
		
		try {
			// Success means at least one row matched the key; any exception leaves the result
			// false.
			result = (instance.db.update( getTableName() , args, getKeyFieldName() + " = " + rowID, null) > 0);
		} catch (Exception e) {
		}

		return result;
	}
}
