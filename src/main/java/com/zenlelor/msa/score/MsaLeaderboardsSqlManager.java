/*
 * Reads leaderboard rows from the local leaderboards table through MsaSqlClient, and can drop that
 * table. loadAll maps each row by column position into an MsaLeaderboard. deleteData issues DROP
 * TABLE IF EXISTS. Both methods log exceptions and swallow them instead of throwing.
 */
package com.zenlelor.msa.score;

import android.database.Cursor;
import android.util.Log;

import com.zenlelor.msa.data.MsaSqlClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MsaLeaderboardsSqlManager {

    public static final String SQL_SELECT_LEADERBOARDS
            = "SELECT `id`, `n`, `desc`, `tp`, `suf`, `ord`, `timeScope`, `playerScope`, `img`, `cumulative`, `totalPlayersCount` FROM leaderboards";

    public static final String SQL_DROP_lEADERBOARDS_IF_EXISTS
            = "DROP TABLE IF EXISTS leaderboards";

    /**
     * The argument is ignored. Returns null when execSql gives no cursor, an empty list when there
     * are no rows, and the rows read so far if an exception occurs mid-scan. Column positions
     * follow SQL_SELECT_LEADERBOARDS; for example, img is read at position 8 after skipping
     * positions 6 and 7.
     */
    public List<MsaLeaderboard> loadAll(Object object)
    {
        List<MsaLeaderboard> data = new ArrayList<MsaLeaderboard>();

        try
        {
            Cursor cursor;

            cursor = MsaSqlClient.execSql(SQL_SELECT_LEADERBOARDS);
            if (cursor == null)
            {
                return null;
            }

            if (cursor.moveToFirst())
            {
                do
                {
                    int c = 0;

                    String lid = cursor.getString(c++);
                    String n = cursor.getString(c++);
                    String desc = cursor.getString(c++);
                    int tp = cursor.getInt(c++);
                    String suf = cursor.getString(c++);
                    int sortOrder = cursor.getInt(c++);
                    // timeScope and playerScope columns are not read
                    c += 2;
                    String img = cursor.getString(c++);
                    int cumulative = cursor.getInt(c++);
                    int totalPlayersCount = cursor.getInt(c++);

                    // The time and player scopes are fixed to daily and friends whatever the row
                    // holds. Any non-zero cumulative int becomes true, so 2 is read as true just
                    // as 1 is.
                    data.add(new MsaLeaderboard(lid, n, desc, tp, suf, sortOrder, MsaLeaderboard.LeaderboardTimeScopeDaily, MsaLeaderboard.LeaderboardPlayerScopeFriends, img, (cumulative != 0), totalPlayersCount));
                    cursor.moveToNext();
                }
                while (!cursor.isAfterLast());
            }
            // Reached only when the scan finishes; an exception skips the close.
            cursor.close();
        }
        catch(Exception e)
        {
            Log.e("MsaLocalSaveManager_DBG", "MsaLeaderboadsSqlManager load");
            e.printStackTrace();
        }

        return data;
    }

    public void deleteData()
    {

        try{
            // The SQL has no format specifiers, so String.format returns it unchanged.
            Cursor cursor = MsaSqlClient.execSql(String.format(Locale.US, SQL_DROP_lEADERBOARDS_IF_EXISTS));

            if (cursor == null)
            {
                return;
            }

            cursor.moveToFirst();

            cursor.close();
        }
        catch(Exception e)
        {
            Log.e("MsaLocalSaveManager_DBG", "MsaLeaderboadsSqlManager delete");
            e.printStackTrace();
        }

    }


}
