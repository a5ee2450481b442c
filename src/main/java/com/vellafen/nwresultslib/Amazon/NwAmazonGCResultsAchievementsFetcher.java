/*
 * Keeps one shared fetcher that asks the games client for the full achievement list. It either
 * turns that list into NwResultsAchievementData for onAchievementsFetched, or finds one entry for
 * onAchievementBufferFetched. fetchAchievements stores the delegate and raises
 * fetchingAchievements, and onComplete reads fetchJustForLib to pick the branch. The target id and
 * progress are set before the request and read back when the response arrives. The first
 * successful non-empty response is kept in achievementsMetadataList, so later
 * fetchAchievementForLib calls are answered from it without a request.
 */
package com.vellafen.nwresultslib.Amazon;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;
import java.util.List;

public class NwAmazonGCResultsAchievementsFetcher implements AGResponseCallback<GetAchievementsResponse> {

    private static final String TAG = "AGC_ACHIEVEMENTS_FETCHER";


    /**
     * Created on the first getSharedInstance call, so every caller shares one in-flight flag,
     * delegate and cache.
     */
    private static NwAmazonGCResultsAchievementsFetcher sharedInstance = null;
    private NwAmazonGCResultsGetAchievementsDelegate resultsDelegate;
    /**
     * True from a started request until onComplete or a failed request call; while true, new
     * fetches are refused.
     */
    private boolean fetchingAchievements = false;
    /**
     * Set only by fetchAchievementForLib; onComplete takes the single-lookup branch when it is
     * true.
     */
    private boolean fetchJustForLib;
    private String achievementId;
    private int progress;

    private ArrayList<NwResultsAchievementData> achievementsList;

    /**
     * Filled once from the first successful non-empty response and never cleared here; an empty
     * response leaves it null, so the next lookup requests again.
     */
    private ArrayList<Achievement> achievementsMetadataList;

    public static NwAmazonGCResultsAchievementsFetcher getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NwAmazonGCResultsAchievementsFetcher();
        }
        return sharedInstance;
    }


    private NwAmazonGCResultsAchievementsFetcher() {
        fetchingAchievements = false;
    }


    /**
     * Returns true when the lookup was answered from the cache or a request was started. The
     * callback argument is stored only when a request is made, so cached answers go to the
     * delegate from the earlier fetch.
     */
    public boolean fetchAchievementForLib(AmazonGamesClient agsClient, NwAmazonGCResultsGetAchievementsDelegate callback, String id, int progress) {
        // A lookup that needs a fetch is refused while one is in flight, before it touches the
        // state that fetch's response is read with.
        if (achievementsMetadataList == null && fetchingAchievements) {
            NwLog.e(TAG, "achievements already fetching");
            return false;
        }
        // Stored before the request so that onComplete can read them when the response arrives.
        this.progress = progress;
        this.achievementId = id;
        this.fetchJustForLib = true;

        if (achievementsMetadataList != null) {
            // answered from the cached metadata, no response will follow
            this.fetchJustForLib = false;

            int size = achievementsMetadataList.size();

            for(int i = 0; i < size; i++) {
                Achievement achievement = achievementsMetadataList.get(i);
                String axId = achievement.a();
                // The id is trimmed before comparing, so " x " matches an entry whose a() is "x".
                // The first match returns.
                if(axId.equals(this.achievementId.trim())) {
                    resultsDelegate.onAchievementBufferFetched(achievementsMetadataList.get(i), achievementId, progress);
                    return true;
                }
            }

            // metadata is already cached but the achievement is not in it
            resultsDelegate.onAchievementBufferFetched(null, achievementId, progress);
            return true;
        }

        // no metadata cached yet, fetch all achievements
        return fetchAchievements(agsClient, callback);
    }


    /**
     * Issues the request asynchronously, and the result arrives in onComplete. While a fetch is in
     * flight this returns false and changes nothing. The flag is cleared in onComplete, or at once
     * when the request cannot be made.
     */
    public boolean fetchAchievements(AmazonGamesClient agsClient, NwAmazonGCResultsGetAchievementsDelegate callback) {
        // we're already fetching achievements, drop this
        if(fetchingAchievements) {
            NwLog.e(TAG, "achievements already fetching");
            return false;
        }

        boolean wasCalled = false;
        fetchingAchievements = true;
        resultsDelegate = callback;
        achievementsList = new ArrayList<NwResultsAchievementData>();

        try {
            // Asynchronous; the response arrives later in onComplete on this object.
            agsClient.e().a().a(this);
            wasCalled = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            wasCalled = false;
            // no response will follow, so the next fetch may start
            fetchingAchievements = false;
            fetchJustForLib = false;
        }

        return wasCalled;
    }


    @Override
    public void onComplete(GetAchievementsResponse response) {
        if (response.a() == ErrorCode.NONE) {

            // grab achievements data and load it into achievementsList
            int size = response.d();
            List<Achievement> list = response.c();

            boolean saveMetadata = false;

            // Metadata is saved only when none exists yet and the response has entries.
            if (size > 0 && achievementsMetadataList == null) {
                achievementsMetadataList = new ArrayList<Achievement>();
                saveMetadata = true;
            }

            if (fetchJustForLib) {
                fetchJustForLib = false;

                Achievement found = null;

                for (int i = 0; i < size; i++) {

                    Achievement achievement = list.get(i);

                    // Every entry is cached here. The loop does not stop at a match, so if two
                    // entries match, found is the later one.
                    achievementsMetadataList.add(achievement);

                    if (achievement.a().equals(achievementId.trim())) {
                        found = achievement;
                    }
                }

                resultsDelegate.onAchievementBufferFetched(found, achievementId, progress);
                // The flag is cleared after the delegate call, so a fetch started from inside that
                // callback is refused.
                fetchingAchievements = false;


            } else {

                for (int i = 0; i < size; i++) {
                    NwResultsAchievementData achievementItem = new NwResultsAchievementData();

                    Achievement achievement = list.get(i);


                    if (saveMetadata) {
                        achievementsMetadataList.add(achievement);
                    }

                    /**
                     * Order and convert of achievement data
                     */
                    achievementItem.setAchievementId(achievement.a());
                    achievementItem.setName(achievement.b());

                    // The cast to int drops any fraction. An unlocked achievement reports 100
                    // whatever d() holds.
                    int progress = (int) achievement.d();

                    if (achievement.c() == true) {
                        achievementItem.setState("UNLOCKED");
                        progress = 100;
                    } else {
                        achievementItem.setState("LOCKED");
                    }

                    achievementItem.setProgress(progress);
                    achievementsList.add(achievementItem);
                }

                // Logs the response error code, which is NONE in this branch.
                NwLog.d(TAG, "received scores:%s", response.a().toString());

                /**
                 * We need to convert the ArrayList to array of NwResultsAchievementData
                 */
                NwResultsAchievementData[] array = new NwResultsAchievementData[achievementsList.size()];

                // The array is sized to the list, so toArray fills and returns it.
                NwResultsAchievementData[] outputData = achievementsList.toArray(array);


                resultsDelegate.onAchievementsFetched(outputData, true);
                fetchingAchievements = false;
                // Dropped after delivery; the next fetchAchievements creates a new list.
                achievementsList = null;
            }

        } else {
            // On any error code other than NONE, the waiting caller gets null or a failure flag,
            // and the in-flight flag is cleared.
            if (fetchJustForLib) {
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
