/*
 * Reads and erases the local player's profile rows in "profiles" and the version in
 * "profileVersion" through MsaSqlClient's static helpers. A static block runs once on first use:
 * it opens the database through getInstance and adds the socialuserid column when columnExists
 * cannot find it. load turns rows into MsaMyProfile objects, loadProfileVersion reads one integer,
 * and deleteData drops both tables.
 */
package com.zenlelor.msa.profile;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zenlelor.msa.data.MsaSqlClient;

import java.util.ArrayList;
import java.util.List;

public class MsaProfileSqlManager 
{
	// my profile
	private static final String TABLE_NAME				= "profiles";
	/**
	 * The default of '' gives existing rows an empty social ID.
	 */
	public final static String SQL_ALTER_MY_PROFILE		= "ALTER TABLE "+TABLE_NAME+" ADD socialuserid TEXT NOT NULL DEFAULT ''"; 
	public final static String SQL_SELECT_MY_PROFILE	= "SELECT * FROM "+TABLE_NAME;
	public final static String SQL_SELECT_MY_PROFILE_WITHOUT_GROUP	= "SELECT `pid`, `email`, `name`, `socialuserid`, `temporary`, `days`, `hasAuthorizationCode`,`authorizationCode`, `lang`, `tsAchievements` FROM "+TABLE_NAME;
	public final static String SQL_DROP_PROFILE_IF_EXISTS = "DROP TABLE IF EXISTS "+TABLE_NAME;
	// profile version
	private static final String TABLE_NAME_PROFILE_VERSION = "profileVersion";
	public final static String SQL_SELECT_MY_PROFILE_VERSION		= "SELECT * FROM "+TABLE_NAME_PROFILE_VERSION;
	public final static String SQL_DROP_PROFILE_VERSION_IF_EXISTS = "DROP TABLE IF EXISTS "+TABLE_NAME_PROFILE_VERSION;

	static 
	{
		try 
		{
			if (!MsaSqlClient.getInstance(false).columnExists(TABLE_NAME, "socialuserid")) 
			{
				MsaSqlClient.executeSqlStatement(SQL_ALTER_MY_PROFILE, false);
			} 
		} catch (SQLiteException e) 
		{
			e.printStackTrace();
		}
	}

	public List<MsaProfile> load(Object userData, long parameter1, boolean parameter2) 
	{
			List<MsaProfile> profiles = null;
			
			profiles = new ArrayList<MsaProfile>();
			// execSql returns null when this query fails, which triggers the fallback to the
			// explicit column list below.
			Cursor c = MsaSqlClient.execSql(SQL_SELECT_MY_PROFILE);	
			
			// Load Group Support
			if (c == null) 
			{
				c = MsaSqlClient.execSql(SQL_SELECT_MY_PROFILE_WITHOUT_GROUP);
			}

			if(c != null)
			{
				if (c.moveToFirst()) 
				{
					do 
					{
						long identifier = c.getLong(c.getColumnIndex("pid"));
						String nickname = c.getString(c.getColumnIndex("name"));
						// The "temporary" column holds the account type code kept by MsaMyProfile.
						int accountType = c.getInt(c.getColumnIndex("temporary"));
						// check if user is logged with social
						String accountUserID = "";
						try
						{
							// getColumnIndex gives -1 for a missing column; an
							// IllegalStateException from this read is ignored, keeping "".
							accountUserID = c.getString(c.getColumnIndex("socialuserid"));
						}
						catch (IllegalStateException e) {}
						
						MsaProfile profile = new MsaMyProfile(identifier, nickname, accountUserID, accountType);
						
						profiles.add(profile);
						c.moveToNext();
					} while (!c.isAfterLast());
					c.close();
				}
				else
				{
					// An empty table is treated like a failed query: c becomes null, so the method
					// returns null rather than an empty list.
					c.close();
					c = null;
				}	
			}
		
		if (c == null)
		{
			profiles = null;
		}
		return profiles;
	}
	
	public int loadProfileVersion()
	{
		Cursor c = MsaSqlClient.execSql(SQL_SELECT_MY_PROFILE_VERSION);
		
		if (c != null)
		{
			if (c.moveToFirst())
			{
				// Only the first row is read; a missing table or no rows give 0.
				int version = c.getInt(c.getColumnIndex("version"));
				c.close();
				return version;
			}
			else
			{
				c.close();
			}
		}
		return 0;
	}
	
	/**
	 * Erase the player profile. (important method)
	 */
	public void deleteData() 
	{
		try {
			// profiles is dropped first; a SQLiteException there skips dropping profileVersion.
			MsaSqlClient.executeSqlStatement(SQL_DROP_PROFILE_IF_EXISTS, false);
			MsaSqlClient.executeSqlStatement(SQL_DROP_PROFILE_VERSION_IF_EXISTS, false);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
	}
}
