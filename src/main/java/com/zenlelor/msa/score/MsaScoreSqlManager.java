/*
 * Reads, empties and drops per-leaderboard score tables, each named after its leaderboard id with
 * dots turned into underscores. load first makes sure the protocol column exists, then selects
 * either all rows or only a player's dirty rows. loadAll reads rows without the protocol.
 * ShouldResetLocalSave empties tables inside one transaction, and deleteData drops the tables
 * listed in MsaScoreManager.leaderboardsToSync. SQL is built with String.format under Locale.US,
 * so numbers are written with ASCII digits.
 */
package com.zenlelor.msa.score;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zenlelor.msa.data.MsaSqlClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MsaScoreSqlManager {

    public static final int SCORE_PROTOCOL = 10;

    /**
     * Tables that get the column through this statement report 1 as the protocol of their existing
     * rows.
     */
    public static final String SQL_ALTER_SCORE = "ALTER TABLE %s ADD protocol int NOT NULL DEFAULT 1";

    public static final String SQL_SELECT_SCORES
            = "SELECT `pid`, `usr`, `v`, `ci`, `rank`, `timestamp`, `dirty`, `protocol` FROM %s";

    /**
     * Placeholders are the table name, the owner pid and the dirty flag; rows with pid 0 match for
     * any owner.
     */
    public static final String SQL_SELECT_SCORE_DIRTY
            = "SELECT `pid`, `usr`, `v`, `ci`, `rank`, `timestamp`, `dirty`, `protocol` FROM %s WHERE (pid = %d OR pid = 0) AND `dirty` = %d";

    // Delete Scores
    private static final String SQL_DELETE_SCORES = "DELETE FROM %s";

    public static final String SQL_DROP_SCORE_TABLE_IF_EXISTS
            = "DROP TABLE IF EXISTS %s";

    /**
     * The dirty flag value formatted into SQL_SELECT_SCORE_DIRTY.
     */
    int RECORD_DIRTY = 1;

    /**
     * Checks for the column first so that ALTER runs only once per table. SQLiteException is
     * logged, and any other exception reaches the caller.
     */
    public static void TryAlterTable(String tableName)
    {
        try {
            if (!MsaSqlClient.getInstance(false).columnExists(tableName, "protocol"))
                MsaSqlClient.executeSqlStatement(String.format(Locale.US, SQL_ALTER_SCORE, tableName), false);
        }
        catch(SQLiteException e)
        {

            Log.e("MsaScoreSqlManager", e.getMessage());
        }
    }

    /**
     * The argument must be an MsaLeaderboard, or a ClassCastException is thrown before the try.
     * Returns null when there is no cursor, and the rows read so far if an exception occurs.
     */
    public List<MsaScore> loadAll(Object object)
    {
        MsaLeaderboard leaderboard = (MsaLeaderboard) object;
        List<MsaScore> data = new ArrayList<MsaScore>();

        String sql = String.format(Locale.US, SQL_SELECT_SCORES, this.getScoreTableName(leaderboard.getIdentifier()));
        try
        {
            Cursor cursor;

            cursor = MsaSqlClient.execSql(sql);
            if (cursor == null)
            {
                return null;
            }

            if (cursor.moveToFirst())
            {
                do
                {
                    int c = 0;
                    long userId = cursor.getLong(c++);
                    String name = cursor.getString(c++);
                    long score = cursor.getLong(c++);
                    // The ci column is read and discarded only to advance the column index.
                    cursor.getString(c++);
                    int rank = cursor.getInt(c++);
                    long time = cursor.getLong(c++);

                    MsaScore plainScore = new MsaScore(leaderboard.getIdentifier(), userId, name, score,rank, time );
                    data.add(plainScore);
                    cursor.moveToNext();
                }
                while (!cursor.isAfterLast());
            }
            cursor.close();
        }
        catch(Exception e)
        {
            Log.e("MsaLocalSaveManager_DBG", "MsaScoreSqlManager loadAll");
            e.printStackTrace();
        }

        return data;
    }

    /**
     * With currentUserScores false, the SQL has one placeholder and String.format ignores the
     * extra arguments. Example: id "game.high" with owner 7 and currentUserScores true gives "...
     * FROM game_high WHERE (pid = 7 OR pid = 0) AND `dirty` = 1".
     */
    public List<MsaScore> load(Object object, long scoreOwnerId, boolean currentUserScores) {
        MsaLeaderboard leaderboard = (MsaLeaderboard) object;
        List<MsaScore> data = new ArrayList<MsaScore>();
        List<MsaScore> updateInBackground = new ArrayList<MsaScore>();
        // Runs before the select so that the protocol column exists when it is looked up below.
        TryAlterTable(this.getScoreTableName(leaderboard.getIdentifier()));

        String sql = String.format(Locale.US, currentUserScores ? SQL_SELECT_SCORE_DIRTY : SQL_SELECT_SCORES, this.getScoreTableName(leaderboard.getIdentifier()), scoreOwnerId, RECORD_DIRTY);
        try {
            Cursor cursor;

            cursor = MsaSqlClient.execSql(sql);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                do {
                    int c = 0;
                    long userId = cursor.getLong(c++);
                    String name = cursor.getString(c++);
                    long score = cursor.getLong(c++);
                    cursor.getString(c++);
                    int rank = cursor.getInt(c++);
                    long time = cursor.getLong(c++);
                    int protocol = 1;
                    // If reading the protocol throws IllegalStateException, the default of 1
                    // stands.
                    try
                    { protocol = cursor.getInt(cursor.getColumnIndex("protocol")); }
                    catch (IllegalStateException e)
                    {}

                    MsaScore plainScore = new MsaScore(leaderboard.getIdentifier(), userId, name, score, rank, time, protocol);
                    Log.i("___SCORE_UPDATE___", String.format("found score = %d for lid = %s", score, leaderboard.getIdentifier()));
                    data.add(plainScore);
                    updateInBackground.add(plainScore);
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when execSql gives no cursor; otherwise the rows read, cut short if an
        // exception was caught.
        return data;
    }

    /**
     * Deletes all rows from each listed score's leaderboard table inside one transaction. Repeated
     * leaderboard ids simply run the delete again. A null cursor returns before
     * setTransactionSuccessfull, and endTransaction still runs in finally.
     */
    public void ShouldResetLocalSave(List<MsaScore> scores)
    {
        if (scores == null || scores.size() == 0){
            return;
        }


        MsaSqlClient.beginTransaction();

        try{
            int scoreCount = scores.size();
            for (int i = 0; i < scoreCount; ++i)
            {
                String tableName = this.getScoreTableName(scores.get(i).getLeaderboardId());
                Cursor cursor = MsaSqlClient.execSql(String.format(Locale.US, MsaScoreSqlManager.SQL_DELETE_SCORES, tableName));

                if (cursor == null)
                {
                    return;
                }

                cursor.moveToFirst();

                cursor.close();
            }
            MsaSqlClient.setTransactionSuccessfull();
        }catch(SQLException e){
            e.printStackTrace();
        }finally{

            MsaSqlClient.endTransaction();
        }

    }



    /**
     * Example: "com.game.best" becomes "com_game_best". A null id throws.
     */
    public static String getScoreTableName(String leaderboardId)
    {
        return leaderboardId.replace('.', '_');
    }

    /**
     * Drops only the tables of leaderboards recorded by the last migrateScores run. A
     * SQLiteException on one table is logged and the loop moves on to the next.
     */
    public void deleteData() {

        try{

            for(int i = 0; i< MsaScoreManager.getInstance().leaderboardsToSync.size(); i++){

                try{
                    MsaLeaderboard leaderboard = MsaScoreManager.getInstance().leaderboardsToSync.get(i);
                    String tableName = this.getScoreTableName(leaderboard.getIdentifier());
                    MsaSqlClient.executeSqlStatement(String.format(Locale.US, SQL_DROP_SCORE_TABLE_IF_EXISTS, tableName), false);

                }catch(SQLiteException e){
                    e.printStackTrace();
                }
            }

        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }





}
