// Stand-in for Google Play services' Leaderboards API. The game's leaderboards (added by a test or
// run, as the developer console would set them up) keep each player's best score, best first; a
// score sent is in the next load. Scores are kept for all time whatever span is asked for; the
// social collection holds only the signed-in player, who has no friends here. The screens are
// intents started for a result.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

	public interface SubmitScoreResult extends Result {
	}

	public interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}

	public interface LoadPlayerScoreResult extends Result {
		LeaderboardScore getScore();
	}

	private static final class Answer implements SubmitScoreResult, LoadScoresResult, LoadPlayerScoreResult {
		private final Status status;
		private final LeaderboardScoreBuffer scores;
		private final LeaderboardScore score;

		Answer(int statusCode, LeaderboardScoreBuffer scores, LeaderboardScore score) {
			this.status = new Status(statusCode);
			this.scores = scores;
			this.score = score;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public LeaderboardScoreBuffer getScores() {
			return scores;
		}

		@Override
		public LeaderboardScore getScore() {
			return score;
		}
	}

	/** The most scores one page holds. */
	private static final int MAX_PAGE = 25;
	private static final int COLLECTION_SOCIAL = 1;

	private final Map<String, List<LeaderboardScore>> boards = new HashMap<String, List<LeaderboardScore>>();

	public synchronized void addLeaderboard(String leaderboardId) {
		boards.put(leaderboardId, new ArrayList<LeaderboardScore>());
	}

	public synchronized void reset() {
		boards.clear();
	}

	/** Sends a player's score: it stays only if it is the player's best. */
	public synchronized int submit(Player player, String leaderboardId, long score) {
		List<LeaderboardScore> board = boards.get(leaderboardId);
		if (board == null) {
			return GamesStatusCodes.STATUS_LEADERBOARD_UNKNOWN;
		}
		for (int i = 0; i < board.size(); i++) {
			if (board.get(i).getScoreHolder().getPlayerId().equals(player.getPlayerId())) {
				if (board.get(i).getRawScore() >= score) {
					return GamesStatusCodes.STATUS_OK;
				}
				board.remove(i);
				break;
			}
		}
		int at = 0;
		while (at < board.size() && board.get(at).getRawScore() >= score) {
			at++;
		}
		board.add(at, new LeaderboardScore(player, score, 0));
		return GamesStatusCodes.STATUS_OK;
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		Games.checkConnected(client);
		return new PendingResult<SubmitScoreResult>(new Answer(submit(Games.Players.getCurrentPlayer(client), leaderboardId, score), null, null));
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
		Games.checkConnected(client);
		return new PendingResult<LoadScoresResult>(page(client, leaderboardId, collection, 0, Math.min(maxResults, MAX_PAGE)));
	}

	/** The page around the signed-in player, or the top page when the player has no score. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
		Games.checkConnected(client);
		int count = Math.min(maxResults, MAX_PAGE);
		int first = Math.max(0, indexOf(client, leaderboardId, collection) - count / 2);
		return new PendingResult<LoadScoresResult>(page(client, leaderboardId, collection, first, count));
	}

	/** The given page together with the next one (the game asks only for the next). */
	public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		Games.checkConnected(client);
		int end = buffer.end + Math.min(maxResults, MAX_PAGE);
		return new PendingResult<LoadScoresResult>(page(client, buffer.leaderboardId, buffer.collection, buffer.first, end - buffer.first));
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
		Games.checkConnected(client);
		int index = indexOf(client, leaderboardId, collection);
		List<LeaderboardScore> scores = ranked(client, leaderboardId, collection);
		int status = scores == null ? GamesStatusCodes.STATUS_LEADERBOARD_UNKNOWN : GamesStatusCodes.STATUS_OK;
		return new PendingResult<LoadPlayerScoreResult>(new Answer(status, null, index < 0 ? null : scores.get(index)));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	/** The collection's scores, best first, ranked from 1; null for a leaderboard the game lacks. */
	private synchronized List<LeaderboardScore> ranked(GoogleApiClient client, String leaderboardId, int collection) {
		List<LeaderboardScore> board = boards.get(leaderboardId);
		if (board == null) {
			return null;
		}
		Player me = Games.Players.getCurrentPlayer(client);
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		for (LeaderboardScore score : board) {
			if (collection != COLLECTION_SOCIAL || (me != null && me.getPlayerId().equals(score.getScoreHolder().getPlayerId()))) {
				scores.add(new LeaderboardScore(score.getScoreHolder(), score.getRawScore(), scores.size() + 1));
			}
		}
		return scores;
	}

	private int indexOf(GoogleApiClient client, String leaderboardId, int collection) {
		List<LeaderboardScore> scores = ranked(client, leaderboardId, collection);
		Player me = Games.Players.getCurrentPlayer(client);
		for (int i = 0; scores != null && me != null && i < scores.size(); i++) {
			if (scores.get(i).getScoreHolder().getPlayerId().equals(me.getPlayerId())) {
				return i;
			}
		}
		return -1;
	}

	private Answer page(GoogleApiClient client, String leaderboardId, int collection, int first, int count) {
		List<LeaderboardScore> scores = ranked(client, leaderboardId, collection);
		if (scores == null) {
			return new Answer(GamesStatusCodes.STATUS_LEADERBOARD_UNKNOWN, null, null);
		}
		List<LeaderboardScore> entries = scores.subList(Math.min(first, scores.size()), Math.min(first + count, scores.size()));
		return new Answer(GamesStatusCodes.STATUS_OK, new LeaderboardScoreBuffer(leaderboardId, collection, first, entries), null);
	}
}
