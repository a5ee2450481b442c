/*
 * Loads the signed-in player's achievements through the Games API and keeps one shared instance
 * that answers two kinds of request. fetchAchievements starts a load, and onResult turns the
 * buffer into NwResultsAchievementData entries with a state and a progress, delivered through
 * onAchievementsFetched. fetchAchievementForLib looks up one achievement id, either in the frozen
 * metadata cache or by starting a load flagged with fetchJustForLib, and answers through
 * onAchievementBufferFetched with the id and progress it was given. The request fields carry a
 * request into its onResult, so only one load runs at a time. onResult answers the last fetch that
 * returned true.
 */
package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

public class NwGoogleResultsAchievementsFetcher implements ResultCallback<Achievements.LoadAchievementsResult> {

    /**
     * Set by each fetchAchievements call. onResult uses it to deliver that load's answer, and the
     * cached lookup path answers through it too.
     */
    private NwGoogleResultsGetAchievementsDelegate resultsDelegate;
    private static final String TAG = "GOOGLE_ACHIEVEMENT_FETCHER";
    private static NwGoogleResultsAchievementsFetcher sharedInstance;
    /**
     * True from a started load until its onResult, or until a SecurityException at start, so at
     * most one load is pending at a time.
     */
    private boolean fetchingAchievements = false;
    /**
     * Built fresh for each load and dropped once the list answer is delivered.
     */
    private ArrayList<NwResultsAchievementData> achievementsList;
    /**
     * Frozen entries filled by the first successful load whose buffer is not empty. Nothing here
     * empties it, so once it exists lookups never start another load.
     */
    private ArrayList<Achievement> achievementsMetadataList;
    /**
     * Marks the pending load as a single-achievement lookup. onResult picks its branch from this
     * flag and resets it.
     */
    private boolean fetchJustForLib;
    /**
     * This field and progress hold the lookup's inputs until onResult, which passes them back to
     * the delegate unchanged.
     */
    private String achievementId;
    private int progress;

    /**
     * Created on the first call and reused afterwards, so every caller shares the cache and the
     * pending-load flag.
     */
    public static NwGoogleResultsAchievementsFetcher getSharedInstance() {
        if(sharedInstance == null) {
            sharedInstance = new NwGoogleResultsAchievementsFetcher();
        }
        return sharedInstance;
    }

    private NwGoogleResultsAchievementsFetcher() {
        fetchingAchievements = false;
    }

    /**
     * Returns true when the answer came from the cache or a load started, and false when the call
     * is refused. Example: the cache holds ids "a" and "b", and a call with " b" is trimmed to
     * "b". It matches the second entry, which is passed to the delegate with the id as given and
     * the progress.
     */
    public boolean fetchAchievementForLib(GoogleApiClient googleApiClient, NwGoogleResultsGetAchievementsDelegate resultsDelegate, String achievementID, int progress) {
        // A lookup that needs a load is refused while one is in flight, before it touches the
        // state that load's result is read with.
        if (achievementsMetadataList == null && fetchingAchievements) {
            NwLog.e(TAG, "achievements already fetching");
            return false;
        }
        this.progress = progress;
        this.achievementId = achievementID;
        fetchJustForLib = true;
        if (achievementsMetadataList != null) {
            // answered from the cached metadata, no load result will follow
            fetchJustForLib = false;
            for (int i = 0; i < achievementsMetadataList.size(); i++) {
                if (achievementsMetadataList.get(i).getAchievementId().equals(achievementID.trim())) {
                    this.resultsDelegate.onAchievementBufferFetched(achievementsMetadataList.get(i), achievementID, progress);
                    return true;
                }
            }
            this.resultsDelegate.onAchievementBufferFetched(null, achievementID, progress);
            return true;
        }
        // With no cache yet, fetchJustForLib stays true so that onResult answers this lookup
        // instead of building a list.
        return fetchAchievements(googleApiClient, resultsDelegate);
    }

    /**
     * Returns true only when the load was started. The delegate and a new list replace those of
     * the previous load.
     */
    public boolean fetchAchievements(GoogleApiClient googleApiClient, NwGoogleResultsGetAchievementsDelegate resultsDelegate) {
        boolean res = false;
        if(fetchingAchievements) {
            NwLog.e(TAG, "achievements already fetching");
        }
        else {
            fetchingAchievements = true;
            this.resultsDelegate = resultsDelegate;
            achievementsList = new ArrayList<>();
            try {
                // The false argument lets cached data be used instead of forcing a server reload.
                // The result arrives in onResult, which clears fetchingAchievements.
                Games.Achievements.load(googleApiClient, false).setResultCallback(this);
                res = true;
            } catch (SecurityException e) {
                e.printStackTrace();
                // no result will follow, so the next fetch may start
                fetchingAchievements = false;
                fetchJustForLib = false;
            }
        }

        return res;
    }

    /**
     * Answers the pending request. On success the buffer is read and closed, and on failure the
     * delegate gets null. Each branch clears fetchingAchievements so the next fetch may start.
     */
    @Override
    public void onResult(Achievements.LoadAchievementsResult getAchievementsResult) {
        NwLog.e(TAG,"No internet connection. The call will be ignored");
        Status status = getAchievementsResult.getStatus();
        if(status.isSuccess()) {
            AchievementBuffer achievementsBuffer  = getAchievementsResult.getAchievements();
            Achievement achievement = null;
            int len = achievementsBuffer.getCount();
            boolean addMetaData = false;
            // The cache is created only when there are entries to put in it and none exists yet.
            // addMetaData then lets the list branch fill it on this load only, so later loads add
            // no duplicates.
            if(len > 0 && achievementsMetadataList == null) {
                achievementsMetadataList = new ArrayList<>();
                addMetaData = true;
            }

            if(fetchJustForLib) {
                fetchJustForLib = false;
                for(int i=0; i<len; i++) {
                    // Frozen, so the entry stays readable once the buffer is closed. Every entry is
                    // cached, so later lookups are answered without a load.
                    Achievement current = achievementsBuffer.get(i).freeze();
                    achievementsMetadataList.add(current);
                    if (current.getAchievementId().equals(achievementId.trim()))
                        achievement = current;
                }
                achievementsBuffer.close();
                /// if achievement is null, means it was not found
                resultsDelegate.onAchievementBufferFetched(achievement, achievementId, progress);
                fetchingAchievements = false;
            } else {
                for(int i=0; i<len; i++) {
                    NwResultsAchievementData achData = new NwResultsAchievementData();
                    achievement = achievementsBuffer.get(i);
                    if(addMetaData) {
                        achievementsMetadataList.add(achievement.freeze());
                    }
                    achData.setAchievementId(achievement.getAchievementId());
                    achData.setName(achievement.getName());
                    int achProg = 0;

                    // Progress starts as the current step count for incremental achievements and 0
                    // for the others, then becomes 100 once unlocked. Example: a locked
                    // incremental achievement at 3 steps gives 3, and any unlocked one gives 100.
                    if(achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                        achProg = achievement.getCurrentSteps();
                    }
                    if(achievement.getState() == Achievement.STATE_UNLOCKED) {
                        achData.setState("UNLOCKED");
                        achProg = 100;
                    } else {
                        achData.setState("LOCKED");
                    }
                    achData.setProgress(achProg);
                    achievementsList.add(achData);
                }
                achievementsBuffer.close();
                NwLog.d(TAG, "received scores:%s", status.toString());

                // The presized array is filled by toArray. An empty buffer yields an empty array
                // with success true.
                NwResultsAchievementData[] ret = new NwResultsAchievementData[achievementsList.size()];
                ret = achievementsList.toArray(ret);
                resultsDelegate.onAchievementsFetched(ret, true);
                fetchingAchievements = false;
                achievementsList = null;
            }
        }
        else {
            // For a failed load, the lookup gets a null achievement and the list request gets a
            // null array with false. The flags are reset in both cases.
            if(fetchJustForLib) {
                resultsDelegate.onAchievementBufferFetched(null, achievementId, progress);
                fetchingAchievements = false;
                fetchJustForLib = false;
            } else {
                resultsDelegate.onAchievementsFetched(null, false);
                fetchingAchievements = false;
                achievementsList = null;
            }
        }
    }
}
