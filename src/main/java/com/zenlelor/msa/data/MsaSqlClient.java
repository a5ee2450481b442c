/*
 * Wraps the app's single SQLite database "msalib" in a lazily created singleton helper and a
 * static handle that all instances share. getInstance builds the helper with main.instance as the
 * Context and opens the writable handle whenever none is held. The static helpers for queries and
 * transactions all use that handle, so getInstance must have run first. Query helpers print SQL
 * errors and return a null cursor instead of throwing. Table listing, clearing and the debug dumps
 * all read table names from sqlite_master. onCreate and onUpgrade do nothing, so callers must
 * create and alter the tables themselves.
 */
package com.zenlelor.msa.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenlelor.namcoworks.main;

import java.util.Locale;

public class MsaSqlClient extends SQLiteOpenHelper
{
	/**
	 * singleton
	 */
	private static MsaSqlClient sharedInstance;
	/**
	 * Static, so every helper instance, including one made with restart, uses the same handle;
	 * null means not opened yet or closed by closeDatabase.
	 */
	private static SQLiteDatabase s_database;
	
	public static final String DATABASE_NAME = "msalib";
	private static final String SQL_GET_DATABASE_TABLES = "SELECT name FROM SQLITE_MASTER WHERE TYPE=\"table\"";
	private static final String SQL_DELETE_TABLE = "DELETE FROM %s";
	/**
	 * LIMIT 0 returns no rows, but the cursor still carries the column names, which is all
	 * columnExists needs.
	 */
	private static final String SQL_GET_DATABASE_TABLE_COLUMN = "select * from %s LIMIT 0";
	
	private MsaSqlClient(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	/**
	 * Get instance of singleton.
	 * @param restart forces a new instance to be created
	 * @return
	 */
	public static synchronized MsaSqlClient getInstance(boolean restart)
	{
		if(sharedInstance == null || restart)
		{
			sharedInstance = new MsaSqlClient(main.instance, DATABASE_NAME, null, 1);
		}

		// A restart replaces the helper but leaves s_database alone; the open below runs only
		// while the handle is null, so an already open handle carries over to the new instance.
		if (restart)
		{
			Log.e("MSA", "The app was forced restarted");
		}
		
		
		if(sharedInstance != null && s_database == null)
		{
			sharedInstance.openDatabase();
		}
		
		return sharedInstance;
	}
	
	/**
	 * Make sure that no one can clone this object and get access to the DB.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
        throw new CloneNotSupportedException(); 
    }
	
	/**
	 * Open the database. If the database does not exist it's created.
	 */
	public void openDatabase() 
	{
		if (s_database == null)
		{
			try 
			{
				// getWritableDatabase creates the file if it is missing; if it fails, the
				// exception is only logged and s_database stays null, so the next getInstance call
				// tries again.
				s_database = this.getWritableDatabase();
			} 
			catch (SQLiteException e)
			{
				Log.e("GETUPDATES", "CPE", e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Close the database.
	 */
	public void closeDatabase() 
	{
		try 
		{
			// Needs an open handle; setting it back to null lets openDatabase or getInstance
			// reopen later.
			s_database.close();
			s_database = null;
		}
		catch (SQLiteException e) 
		{
			Log.e("GETUPDATES", "CPE", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears out the SQL database.
	 **/
	public void clearDatabase()
	{
		try {
            // Deletes the rows but keeps the schema of every table not named in the four checks
            // below; for example "profiles" is emptied while "gameSave" keeps its rows.
            Cursor c = execSql(SQL_GET_DATABASE_TABLES);
            if (c.moveToFirst())
            {
            	do
            	{
            		String name = c.getString(0);
               		if(	!name.equals("gameSave") && 
            			!name.equals("tournaments") && 
            			!name.equals("usedProfiles") && 
            			!name.equals("profileVersion"))
            		{
            			// rawQuery runs lazily, so moveToFirst is what actually runs the DELETE
            			// before the cursor is closed.
            			Cursor ret = execSql(String.format(Locale.US, SQL_DELETE_TABLE, name));
            			ret.moveToFirst();
            			ret.close();
            		}     
            		
            		c.moveToNext();
            	}while (!c.isAfterLast());
            }
            c.close();
		} catch (SQLiteException e) 
		{
			e.printStackTrace();
		}
	}
	
	public boolean columnExists(String table, String column)
	{
		boolean exists = false;
		try
		{
			// If the table is missing, execSql returns null and the result stays false; a
			// getColumnIndex result of -1 means there is no such column.
			Cursor c = execSql(String.format(Locale.US, SQL_GET_DATABASE_TABLE_COLUMN, table));
			if (c != null)
			{
				int index = c.getColumnIndex(column);
				c.close();
				if (index >= 0)
					exists = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return exists;
	}
	
	public boolean tableExists(String tableName)
	{
		boolean exists = false;
		try {
			Cursor c = execSql(SQL_GET_DATABASE_TABLES); 
			if(c.moveToFirst()) 
			{
				do 
				{
					String nowTable = c.getString(0);
					// equals is case-sensitive, so "Profiles" does not match a table named
					// "profiles".
					if(nowTable.equals(tableName))
					{
						exists = true;
						// The break skips moveToNext; the cursor is still closed below.
						break;
					}
					c.moveToNext();
				} while(!c.isAfterLast());
				
			
			}
			c.close();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return exists;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
	
	// ----------- DEBUGGER ---------------------------------------------------
	public String tableToString(SQLiteDatabase db, String tableName)
	{
		Log.d("","tableToString called");
		String tableString = String.format("Table %s:\n", tableName);
		// tableName is spliced into the SQL unquoted, so it must be a plain table name.
		Cursor allRows  = db.rawQuery("SELECT * FROM " + tableName, null);
		tableString += cursorToString(allRows);
		allRows.close();
		return tableString;
	}
	public String cursorToString(Cursor c)
	{
		String csString = "";
		// Builds a header line of column names, then one line per row, with each cell followed by
		// " ][ ". For columns pid and name with the row 7, "Ann" it gives "pid ][ name ][ \n7 ][
		// Ann ][ \n". An empty cursor gives "". The caller keeps ownership of the cursor and
		// closes it.
		if ( c.moveToFirst() ){
			String[] columnNames = c.getColumnNames();
			// header 
			for (String name: columnNames) 
			{
				csString += String.format("%s ][ ", name);
			}
			csString += "\n";
			do {
	      		for (String name: columnNames) {
	      			csString += String.format("%s ][ ", 
	      			c.getString(c.getColumnIndex(name)));
	      		}
	      		csString += "\n";

			} while (c.moveToNext());
		}
		return csString;
		
	}
	
	/**
	 * Shows the content of a Table as a String
	 * Helper Function to show MSADatabase
	 * @param tableName
	 */
	public void ShowTableAsString(String tableName)
	{
		Log.d("MsaLocalSaveManager_DBG","ShowTableAsString called");
		String tableString = String.format(" ===== TABLE ===== %s: ===== \n", tableName);
		// Reads through the shared handle rather than a passed-in database, and logs each column
		// as "name: value" with a separator line after each row.
		Cursor allRows  = s_database.rawQuery("SELECT * FROM " + tableName, null);
			if (allRows.moveToFirst() ){
			String[] columnNames = allRows.getColumnNames();
			do {
	      		for (String name: columnNames) {
	      			tableString += String.format("   %s: %s\n", name,
	      			allRows.getString(allRows.getColumnIndex(name)));
	      		}
	      		tableString += "       -------\n";
	
			} while (allRows.moveToNext());
			}
			allRows.close();
			Log.d("MsaLocalSaveManager_DBG",tableString);
	}
	
	/**
	 * Shows the content of all Tables 
	 * Helper Function to debug MSADatabase
	 */
	public void ShowAllTables()
	{
		Log.d("MsaLocalSaveManager_DBG","ShowAllTables called");
		Cursor c =s_database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);      
	    if (c.moveToFirst() ){
	        while ( !c.isAfterLast() ) {
	        	// tableExists runs its own query for each name; the ">>>>> Table" line below is
	        	// logged whether or not the dump happened.
	        	if(MsaSqlClient.getInstance(false).tableExists(c.getString( 0 )))
	        	{
	        		MsaSqlClient.getInstance(false).ShowTableAsString(c.getString( 0 ));
	        	}
	        	// Extra Padding to check if query failed
	        	Log.d("MsaLocalSaveManager_DBG",""+String.format(" >>>>> Table %s ===== \n", c.getString( 0 )));
	        	c.moveToNext();
	        }
		}
	    c.close();
	}
	
	
	// -------- SQL Helper
	public static void beginTransaction()
	{
		try
		{
			// Usual order is beginTransaction, the writes, setTransactionSuccessfull, then
			// endTransaction; ending without the success mark rolls the work back. Failures in
			// each step are only printed.
			s_database.beginTransaction();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void endTransaction()
	{
		try
		{
			s_database.endTransaction();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setTransactionSuccessfull()
	{
		try
		{
			s_database.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static Cursor execSql(String sql) 
	{
		//set as null for return value
		Cursor c = null;
		try {
			//try to query the database and asign it to the cursor
			c = s_database.rawQuery(sql,null);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		//return the cursor with the results from the query.
		return c;
	}
	
	public static Cursor execSql(String sql, String[] args)
	{
		Cursor c = null;
		try
		{
			// args bind to the ? placeholders in order.
			c = s_database.rawQuery(sql, args);
		} catch(SQLException e)
		{
			e.printStackTrace();
		}
		return c;
	}
	
	public static void executeSqlStatement(String sqlStatement, boolean show_error)
	{
		try
		{
			// Goes through getWritableDatabase rather than s_database. On a NullPointerException
			// it retries once on a newly created helper. Any other exception, or a failure on the
			// retry, reaches the caller.
			MsaSqlClient.getInstance(false).getWritableDatabase().execSQL(sqlStatement);
		}
		catch(NullPointerException e)
		{
			MsaSqlClient.getInstance(true).getWritableDatabase().execSQL(sqlStatement);
		}
	}
	
	/**
	 * escapes a string for sql queries
	 * @param s
	 * @return
	 */
	public static String escapeString(String s)
	{
		// Doubles single quotes, so O'Neil becomes O''Neil. The caller supplies the surrounding
		// single quotes. Null and empty input give "".
		if (s == null || s.length() == 0)
			return "";
		s = s.replaceAll("'", "''");
		return s;
	}
	
	
}
