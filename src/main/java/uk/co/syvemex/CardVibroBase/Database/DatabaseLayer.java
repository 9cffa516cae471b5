package uk.co.syvemex.CardVibroBase.Database;

import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import uk.co.syvemex.CardVibroBase.MyApp;
import uk.co.syvemex.CardVibroBase.R;

public class DatabaseLayer {
    private static final String TAG = "DatabaseLayer";
    private static final String DATABASE_NAME = "cvndb1.db";
    /**
     * Not final because the static block below may lower it before the helper is built.
     */
    private static int DATABASE_VERSION = 2;
    
    private DatabaseHelper DBHelper;

	public SQLiteDatabase db;

	/**
	 * Database Object
	 */
	private static DatabaseLayer instance = new DatabaseLayer();

	static {
		// This static block runs after the instance above is built, and the helper took
		// DATABASE_VERSION in its constructor, so the database stays at version 2, as the
		// shipped copy and the create script are.
		if ( MyApp.getApplicationName() ==  MyApp.ApplicationEnum.WMV )
			DATABASE_VERSION = 1;
	}
	
	/**
	 * Private Constructor
	 */
    private DatabaseLayer() {
    	DBHelper = new DatabaseHelper();
    }

    /**
     *  return static Instance
     */
    public static  DatabaseLayer getInstance() {
    	return instance;
    }
	
   /**
    * Each call asks the helper for the writable database again and replaces db.
    */
   public DatabaseLayer open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper() {
            super(MyApp.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
        	try {

            	// The helper has made the file before onCreate runs, so check for the tables: if
            	// they are there already, the create scripts are skipped and onCreate leaves the
            	// schema as found.
            	if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[] { "MasterPlant" }) == 0)
            	{
	           	    	Resources res = MyApp.getContext().getResources();

                	final String[] cmds = res.getStringArray(R.array.SqliteCreate);
                    // Statements run in array order, so tables must come before anything that
                    // refers to them.
                    for (final String cmd : cmds) {
                    	db.execSQL(cmd);
                    }
                }

		    } catch (SQLException e) {
		    	Log.e(TAG, "Error Creating Database. " + e.toString());
		    }
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
            // Only the 1 to 2 step is handled; any other version pair changes nothing.
            if ( (oldVersion == 1) && (newVersion == 2) )
            {
	            try {
		            // upgrade to add Data Version to MeasuredDataWV Table
	            	db.execSQL("alter table MeasuredDataWV add column dataVersion integer");	            	
	            	// Existing rows are marked as data version 1 so they differ from rows written
	            	// after the upgrade.
	            	db.execSQL("Update MeasuredDataWV set dataVersion = 1");

	            	// Setting the flag marks the upgraded data for export.
	            	DatabaseLayer.getInstance().setDBExportFlg(true );
	            	
			    } catch (SQLException e) {
			    	Log.e(TAG, "Error Upgrading Database. " + e.toString());
			    }	            	
            }
        }
    }

	/*
	 * Tracks whether data has changed in Application
	 * (Used for DB Export)
	 */
	private boolean dataChanged = false;
	
	public void setDBExportFlg( boolean flg )
	{
		dataChanged = flg;
	}
	
	public boolean getDBExportFlg()
	{
		return dataChanged;
	}
}
