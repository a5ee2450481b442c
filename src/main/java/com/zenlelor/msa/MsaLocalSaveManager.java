/*
 * Static entry points copy data found in local SQL tables into native code, and each copy runs
 * only if its table exists. LoadMyProfile sends the profile together with a version number.
 * LoadMyScores sends the leaderboard array first, then starts score migration and sends the loaded
 * scores from its callback. DeleteOldScoreSave and CleanOldMsaSave clear the score data and the
 * profile separately, and showTables only dumps tables through MsaSqlClient.
 */
package com.zenlelor.msa;

import android.util.Log;

import com.zenlelor.msa.data.MsaSqlClient;
import com.zenlelor.msa.profile.MsaMyProfile;
import com.zenlelor.msa.profile.MsaProfileManager;
import com.zenlelor.msa.score.MsaLeaderboard;
import com.zenlelor.msa.score.MsaLeaderboardsManager;
import com.zenlelor.msa.score.MsaScore;
import com.zenlelor.msa.score.MsaScoreManager;

import java.util.List;

// Hands the locally saved profile, leaderboards and scores of the older save system to native code
public class MsaLocalSaveManager {

    public static final String DEBUG_LOG = "MsaLocalSaveManager_DBG";

    /**
     * Names passed to tableExists; a missing table skips its copy entirely instead of failing.
     */
    public  static final String TABLE_PROFILE = "profiles";
    public  static final String TABLE_PROFILE_VERSION = "profileVersion";
    public  static final String TABLE_LEADERBOARDS = "leaderboards";

    /**
     * Nothing reaches native code unless the profiles table exists and loadMyProfile returns a
     * profile.
     */
    public static void LoadMyProfile()
    {
        Log.d(DEBUG_LOG, "start LoadMyProfile");

        // Underlying local player save copying
        if(MsaSqlClient.getInstance(false).tableExists(TABLE_PROFILE))
        {
            MsaMyProfile myProfile = MsaProfileManager.getInstance().loadMyProfile();
            if(myProfile != null)
            {
                // Defaults to 0 when there is no version table; a profiles table alone therefore
                // sends the profile with version 0.
                int profileVersion = 0;

                if(MsaSqlClient.getInstance(false).tableExists(TABLE_PROFILE_VERSION)) {
                    profileVersion = MsaProfileManager.getInstance().loadMyProfileVersion();
                }

                nativeSaveLocalProfile(myProfile, profileVersion);
            }
        }
    }

    /**
     * Implemented natively and receives the profile and its version in one call.
     */
    static public native void nativeSaveLocalProfile(MsaMyProfile profile, int version);


    public static void LoadMyScores()
    {
        // copy locally saved leaderboards and scores
        if(MsaSqlClient.getInstance(false).tableExists(TABLE_LEADERBOARDS))
        {
            List<MsaLeaderboard> leaderboardsList = MsaLeaderboardsManager.getInstance().getLeaderboards();

            // pass leaderboards to native code
            MsaLeaderboard[] array = new MsaLeaderboard[leaderboardsList.size()];
            // toArray fills the pre-sized array when it fits; an empty list gives an empty array.
            array = leaderboardsList.toArray(array);
            // Runs before migrateScores is called, so native code gets leaderboards before any
            // scores.
            nativeSaveLocalLeaderboards(array);

            // copy over scores
            MsaScoreManager.getInstance().migrateScores(leaderboardsList, MsaProfileManager.getInstance().getMyProfile().getIdentifier(), new MsaCallback<Boolean>() {
                // Sends whatever getLoadedScores holds when the migration calls back.
                @Override
                public void execAsync(Boolean isSuccessful) {

                    // getLoadedScores is called once for the size and again for the contents.
                    MsaScore scoreArray[] = new MsaScore[MsaScoreManager.getInstance().getLoadedScores().size()];
                    scoreArray = MsaScoreManager.getInstance().getLoadedScores().toArray(scoreArray);

                    for(int i = 0; i < scoreArray.length; i++)
                    {
                        // Logs each score's leaderboard id and value just before the native
                        // hand-off.
                        Log.i("___SCORE_UPDATE___", String.format("before nativeSaveLocalScores lid %s, score %d", scoreArray[i].getLeaderboardId(), scoreArray[i].getScore()));
                    }

                    nativeSaveLocalScores(scoreArray);
                }
            });
       }
    }

    static public native void nativeSaveLocalLeaderboards(MsaLeaderboard[] leaderboards);
    static public native void nativeSaveLocalScores(MsaScore[] nativeScoreArray);

    /**
     * Clears cached leaderboards and scores but leaves the player profile, which CleanOldMsaSave
     * handles.
     */
    public static void DeleteOldScoreSave() {
        // clear cache of scores and local tables
        MsaLeaderboardsManager.getInstance().deleteCachedData();
        MsaScoreManager.getInstance().clearAllScores();
    }

    /**
     * Dumps each profile table that exists, then lists every table.
     */
    static public void showTables()
    {
        if(MsaSqlClient.getInstance(false).tableExists(TABLE_PROFILE))
        {
            MsaSqlClient.getInstance(false).ShowTableAsString(TABLE_PROFILE);
        }

        if(MsaSqlClient.getInstance(false).tableExists(TABLE_PROFILE_VERSION))
        {
            MsaSqlClient.getInstance(false).ShowTableAsString(TABLE_PROFILE_VERSION);
        }

        MsaSqlClient.getInstance(false).ShowAllTables();
    }

    /**
     * Clears only the player profile; leaderboards and scores are cleared by DeleteOldScoreSave.
     */
    static public void CleanOldMsaSave()
    {
        Log.d(DEBUG_LOG, "start CleanOldMsaSave");

        // clear the saved player profile
        MsaProfileManager.getInstance().clearPlayerProfile();
    }
}
