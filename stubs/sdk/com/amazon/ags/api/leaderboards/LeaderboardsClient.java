// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the leaderboards part of the client. The game's leaderboards
// (added by a test or run, as the developer console would set them up) keep each player's best
// score, best first, for all time; a score sent is in the next read. A read gives at most a page
// of 25 scores; the social collection (1) holds only the signed-in player, who has no friends
// here. The overlays show over the game and answer when they close.
package com.amazon.ags.api.leaderboards;

import android.app.Activity;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.overlay.Overlay;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {

	/** The most scores one page holds. */
	private static final int MAX_PAGE = 25;
	private static final int COLLECTION_SOCIAL = 1;

	private static final Map<String, List<Score>> boards = new HashMap<String, List<Score>>();

	private final Activity activity;

	public LeaderboardsClient(Activity activity) {
		this.activity = activity;
	}

	public static synchronized void addLeaderboard(String leaderboardId) {
		boards.put(leaderboardId, new ArrayList<Score>());
	}

	public static synchronized void reset() {
		boards.clear();
	}

	/** Sends a player's score: it stays only if it is the player's best. */
	public static synchronized ErrorCode submit(Player player, String leaderboardId, long score) {
		List<Score> board = boards.get(leaderboardId);
		if (board == null) {
			return ErrorCode.UNKNOWN_ID;
		}
		for (int i = 0; i < board.size(); i++) {
			if (board.get(i).a().equals(player.a())) {
				if (board.get(i).c() >= score) {
					return ErrorCode.NONE;
				}
				board.remove(i);
				break;
			}
		}
		int at = 0;
		while (at < board.size() && board.get(at).c() >= score) {
			at++;
		}
		board.add(at, new Score(player, score, 0));
		return ErrorCode.NONE;
	}

	/** Sends the signed-in player's score. */
	public AGResponseHandle<SubmitScoreResponse> a(String leaderboardId, long score, Object... userData) {
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(submit(PlayerClient.LOCAL, leaderboardId, score)));
	}

	/** Shows the overlay of all leaderboards. */
	public AGResponseHandle<RequestResponse> a(Object... userData) {
		return Overlay.show(activity, "Leaderboards");
	}

	/** Shows one leaderboard's overlay. */
	public AGResponseHandle<RequestResponse> a(String leaderboardId, Object... userData) {
		if (ranked(leaderboardId, 0) == null) {
			return new AGResponseHandle<RequestResponse>(new RequestResponse(ErrorCode.UNKNOWN_ID));
		}
		return Overlay.show(activity, leaderboardId);
	}

	/** The top count scores of a collection. */
	public AGResponseHandle<GetScoresResponse> b(String leaderboardId, int collection, int count, Object... userData) {
		return new AGResponseHandle<GetScoresResponse>(page(leaderboardId, collection, 0, Math.min(count, MAX_PAGE)));
	}

	/** The count scores around the signed-in player, or the top ones when the player has no score. */
	public AGResponseHandle<GetScoresResponse> c(String leaderboardId, int collection, int count, Object... userData) {
		count = Math.min(count, MAX_PAGE);
		List<Score> scores = ranked(leaderboardId, collection);
		int first = 0;
		for (int i = 0; scores != null && i < scores.size(); i++) {
			if (scores.get(i).a().equals(PlayerClient.LOCAL.a())) {
				first = Math.max(0, i - count / 2);
			}
		}
		return new AGResponseHandle<GetScoresResponse>(page(leaderboardId, collection, first, count));
	}

	/** The given page together with the next count scores. */
	public AGResponseHandle<GetScoresResponse> d(GetScoresResponse page, int count, Object... userData) {
		int end = page.first + page.c().size() + Math.min(count, MAX_PAGE);
		return new AGResponseHandle<GetScoresResponse>(page(page.leaderboardId, page.collection, page.first, end - page.first));
	}

	/** The collection's scores, best first, ranked from 1; null for a leaderboard the game lacks. */
	private static synchronized List<Score> ranked(String leaderboardId, int collection) {
		List<Score> board = boards.get(leaderboardId);
		if (board == null) {
			return null;
		}
		List<Score> scores = new ArrayList<Score>();
		for (Score score : board) {
			if (collection != COLLECTION_SOCIAL || score.a().equals(PlayerClient.LOCAL.a())) {
				scores.add(new Score(score.player, score.c(), scores.size() + 1));
			}
		}
		return scores;
	}

	private static GetScoresResponse page(String leaderboardId, int collection, int first, int count) {
		List<Score> scores = ranked(leaderboardId, collection);
		if (scores == null) {
			return new GetScoresResponse(ErrorCode.UNKNOWN_ID, leaderboardId, collection, first, new ArrayList<Score>());
		}
		List<Score> entries = scores.subList(Math.min(first, scores.size()), Math.min(first + count, scores.size()));
		return new GetScoresResponse(ErrorCode.NONE, leaderboardId, collection, first, new ArrayList<Score>(entries));
	}
}
