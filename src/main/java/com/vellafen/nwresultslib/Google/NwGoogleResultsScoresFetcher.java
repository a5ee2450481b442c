package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

/*
**	Singleton class , retrieves player scores and keeps loading more pages of scores
**	until the requested count is reached or no more scores are available,
**	results will be saved and then returned via resultsDelegate when the 
**	task is done.
*/

public class NwGoogleResultsScoresFetcher implements ResultCallback<Leaderboards.LoadScoresResult>
{

	private static final String TAG = "GOOGLE_SCORES_FETCHER";
	
	//number of scores expected so far ; grows by 25 with every extra page requested
	private static int nScoresExpected = 25;
	//maximum number of scores to retrieve
	private static int nScoresCount = nScoresExpected ;
	//array of user scores stored here
	private ArrayList<NwResultsScoreData> scores = null;
	//the resultsDelegate that will be used to notify on finish
	private NwGoogleResultsGetScoresDelegate resultsDelegate ;	
	//leaderboardIDGetScores is the ID of the leaderboard used to get scores
	private String leaderboardIDGetScores = null;
	//the singleton instance 
	private static NwGoogleResultsScoresFetcher sharedInstance = null ;
	//boolean to prevent other threads to use this singleton , until previous operation completes
	private boolean fetchingScores = false;
	
	private NwGoogleResultsScoresFetcher()
	{
		super() ;		
		fetchingScores = false ;
	}
	
	
	/**
	 * Lazily creates the one instance on first call. Every fetch shares its fields, including the
	 * static page counters.
	 */
	public static NwGoogleResultsScoresFetcher getSharedInstance()
	{
		if ( sharedInstance == null )
			sharedInstance = new NwGoogleResultsScoresFetcher() ;
		return sharedInstance ;
	}
	
	public boolean fetchScore(GoogleApiClient googleAPIClient, String leaderboardID, NwGoogleResultsGetScoresDelegate delegate, 
			int maxNumOfScoresToLoad, int timeScope, boolean centerOnCurrentPlayer,int collection)
	{
		if ( fetchingScores )
		{
			NwLog.e(TAG + "scores already fetching") ;
			return false ;
		}
		// Both counters are static and shared by every fetch, so they are reset here.
		// nScoresExpected goes back to one page of 25 so the short-page test in onResult starts
		// from the first page.
		nScoresCount = maxNumOfScoresToLoad ;
		nScoresExpected = 25 ;
		leaderboardIDGetScores = leaderboardID ;
		// A fresh list marks a fetch in progress. onResult reports failure once it finds this list
		// null.
		scores = new ArrayList<NwResultsScoreData>() ;
		resultsDelegate = delegate ;
		if ( centerOnCurrentPlayer )
		{
			//get the players score centered around him
			try
			{
				// The result arrives in onResult, which also requests any further pages until the
				// stop test passes.
				PendingResult<Leaderboards.LoadScoresResult> results = 
						Games.Leaderboards.loadPlayerCenteredScores(googleAPIClient, leaderboardID, timeScope , 
								collection, nScoresCount, true);
				results.setResultCallback(this) ;
				fetchingScores = true ;
			}
			catch ( SecurityException e )
			{
				e.printStackTrace();
				return false ;
			}
			catch ( IllegalStateException e )
			{
				e.printStackTrace() ;
				return false ;
			}
			
		}
		else
		{
			//load top scores
			try
			{
				PendingResult<Leaderboards.LoadScoresResult> results = 
							Games.Leaderboards.loadTopScores(googleAPIClient, leaderboardID, timeScope, 
									collection, nScoresCount);
				results.setResultCallback(this) ;
				fetchingScores = true ;
			}
			catch ( SecurityException e )
			{
				e.printStackTrace();
				return false ;
			}
			catch ( IllegalStateException e )
			{
				e.printStackTrace() ;
				return false ;
			}	
		}
		
		return true ;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResult(Leaderboards.LoadScoresResult result)
	{		
		if ( result.getStatus().isSuccess() == true )
		{
			LeaderboardScoreBuffer buffer = result.getScores() ;
			// The buffer is read as cumulative: indices below scores.size() were copied from
			// earlier pages, so the loop adds only new entries. E.g. after 25 scores, a 50-entry
			// buffer adds indices 25 to 49.
			int nCount = buffer.getCount() ;
			//check if we have a valid array , if not the previous fetch has already
			//finished and set scores to null
			if ( scores == null )
			{
				resultsDelegate.onScoresFetched(null, leaderboardIDGetScores, false) ;
				buffer.release() ;
			}
			else
			{
				//continue to add as many scores as the limit allows
				for ( int i = scores.size() ; i<nCount ; i++ )
				{
					NwResultsScoreData data = new NwResultsScoreData() ;
					LeaderboardScore score = buffer.get(i) ;
					data.setUserId(score.getScoreHolder().getPlayerId()) ;
					data.setName(score.getScoreHolderDisplayName()) ;
					data.setScore(score.getRawScore()) ;
					data.setScoreTag(score.getScoreTag()) ;
					data.setRank(score.getRank());
					scores.add(data) ;					
				}
				
				//if we ve already fetched the max number of scores , or if the last page
				//was not full , we are done with this and we can move on to call back with scores
				if ( ( scores.size() >= nScoresCount ) || ( nCount < nScoresExpected ) )
				{
					// Done when the wanted count is reached or the last request returned fewer
					// entries than expected so far. E.g. wanting 60: counts 25 and 50 each fill
					// their page and ask for more, and 60 reaches the target. With only 40 scores,
					// 40 < 50 stops. Whole pages are copied, so more than nScoresCount may be
					// delivered.
					buffer.release() ;
					NwLog.d(TAG + " received scores: " + result.getStatus().toString());
					NwResultsScoreData[] outArray = new NwResultsScoreData[scores.size()] ;
					NwResultsScoreData[] tmpArray = scores.toArray(outArray);
					//call the callback and give the results
					//delete result and initial arraylist
					//change active status to false	
					scores = null ;
					resultsDelegate.onScoresFetched(tmpArray, leaderboardIDGetScores, true) ;
					fetchingScores = false ;
					leaderboardIDGetScores = null ;
					
				}
				else
				{	
					//fetch the next page of scores based on the current buffer
					nScoresExpected += 25 ;
					try
					{
						// Uses the client held by NwLoginLib, not the one given to fetchScore, and
						// asks for 25 more, matching the increase above.
						PendingResult<Leaderboards.LoadScoresResult> secondResults = 
							Games.Leaderboards.loadMoreScores(NwLoginLib.getGoogleApiClient(), buffer, 25, 0);
						   										
						secondResults.setResultCallback(this) ;
					}
					catch ( SecurityException e )
					{
						e.printStackTrace() ;
						//call back the delegate that we ve encountered an error while fetching 
						resultsDelegate.onScoresFetched(null, leaderboardIDGetScores, false) ;
						fetchingScores = false ;
					}
					// released only once the next page was asked for from it
					buffer.release() ;
				}
			}
		}
		else
		{
			//call back the delegate that we ve encountered an error while fetching
			resultsDelegate.onScoresFetched(null, "", false) ;
			// The failure callback gets an empty leaderboard ID. State is reset after it so a new
			// fetch can start.
			leaderboardIDGetScores = null ;
			fetchingScores = false ;
			scores = null ;
		}
		
	}
}
