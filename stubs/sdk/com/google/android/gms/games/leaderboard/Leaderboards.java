// Stand-in for Google Play services' Leaderboards API. The game's leaderboards (added by a test or
// run, as the developer console would set them up) keep every score sent; a load shows each
// player's best score sent within the span asked for (0 today, 1 this week, 2 all time; days start at
// midnight and weeks on Sunday, Pacific time), best first, and a score sent is in the next load. The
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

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
	private static final int SPAN_WEEKLY = 1;
	private static final int SPAN_ALL_TIME = 2;

	private final Map<String, List<LeaderboardScore>> boards = new HashMap<String, List<LeaderboardScore>>();

	public synchronized void addLeaderboard(String leaderboardId) {
		boards.put(leaderboardId, new ArrayList<LeaderboardScore>());
	}

	public synchronized void reset() {
		boards.clear();
	}

	/** Sends a player's score now. */
	public int submit(Player player, String leaderboardId, long score) {
		return submit(player, leaderboardId, score, System.currentTimeMillis());
	}

	/** A player's score sent at the given time. */
	public synchronized int submit(Player player, String leaderboardId, long score, long timestampMillis) {
		List<LeaderboardScore> board = boards.get(leaderboardId);
		if (board == null) {
			return GamesStatusCodes.STATUS_LEADERBOARD_UNKNOWN;
		}
		board.add(new LeaderboardScore(player, score, 0, timestampMillis));
		return GamesStatusCodes.STATUS_OK;
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		Games.checkConnected(client);
		return new PendingResult<SubmitScoreResult>(new Answer(submit(Games.Players.getCurrentPlayer(client), leaderboardId, score), null, null));
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
		Games.checkConnected(client);
		return new PendingResult<LoadScoresResult>(page(client, leaderboardId, span, collection, 0, Math.min(maxResults, MAX_PAGE)));
	}

	/** The page around the signed-in player, or the top page when the player has no score. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
		Games.checkConnected(client);
		int count = Math.min(maxResults, MAX_PAGE);
		int first = Math.max(0, indexOf(client, leaderboardId, span, collection) - count / 2);
		return new PendingResult<LoadScoresResult>(page(client, leaderboardId, span, collection, first, count));
	}

	/** The given page together with the next one (the game asks only for the next). */
	public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		Games.checkConnected(client);
		if (buffer.released) {
			throw new IllegalStateException("Buffer is released.");
		}
		int end = buffer.end + Math.min(maxResults, MAX_PAGE);
		return new PendingResult<LoadScoresResult>(page(client, buffer.leaderboardId, buffer.span, buffer.collection, buffer.first, end - buffer.first));
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
		Games.checkConnected(client);
		int index = indexOf(client, leaderboardId, span, collection);
		List<LeaderboardScore> scores = ranked(client, leaderboardId, span, collection);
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

	/**
	 * The collection's best score of each player within the span, best first, ranked from 1; null
	 * for a leaderboard the game lacks.
	 */
	private synchronized List<LeaderboardScore> ranked(GoogleApiClient client, String leaderboardId, int span, int collection) {
		List<LeaderboardScore> board = boards.get(leaderboardId);
		if (board == null) {
			return null;
		}
		Player me = Games.Players.getCurrentPlayer(client);
		long since = spanStart(span);
		List<LeaderboardScore> best = new ArrayList<LeaderboardScore>();
		for (LeaderboardScore score : board) {
			String holder = score.getScoreHolder().getPlayerId();
			if (score.timestampMillis < since || (collection == COLLECTION_SOCIAL && (me == null || !me.getPlayerId().equals(holder)))) {
				continue;
			}
			int own = 0;
			while (own < best.size() && !best.get(own).getScoreHolder().getPlayerId().equals(holder)) {
				own++;
			}
			if (own < best.size()) {
				if (best.get(own).getRawScore() >= score.getRawScore()) {
					continue;
				}
				best.remove(own);
			}
			int at = 0;
			while (at < best.size() && best.get(at).getRawScore() >= score.getRawScore()) {
				at++;
			}
			best.add(at, score);
		}
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		for (LeaderboardScore score : best) {
			scores.add(new LeaderboardScore(score.getScoreHolder(), score.getRawScore(), scores.size() + 1, score.timestampMillis));
		}
		return scores;
	}

	/** When the span's scores start: the start of today or of this week, Pacific time. */
	private static long spanStart(int span) {
		if (span == SPAN_ALL_TIME) {
			return Long.MIN_VALUE;
		}
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
		start.setFirstDayOfWeek(Calendar.SUNDAY);
		start.setTimeInMillis(System.currentTimeMillis());
		if (span == SPAN_WEEKLY) {
			start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		}
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start.getTimeInMillis();
	}

	private int indexOf(GoogleApiClient client, String leaderboardId, int span, int collection) {
		List<LeaderboardScore> scores = ranked(client, leaderboardId, span, collection);
		Player me = Games.Players.getCurrentPlayer(client);
		for (int i = 0; scores != null && me != null && i < scores.size(); i++) {
			if (scores.get(i).getScoreHolder().getPlayerId().equals(me.getPlayerId())) {
				return i;
			}
		}
		return -1;
	}

	private Answer page(GoogleApiClient client, String leaderboardId, int span, int collection, int first, int count) {
		List<LeaderboardScore> scores = ranked(client, leaderboardId, span, collection);
		if (scores == null) {
			return new Answer(GamesStatusCodes.STATUS_LEADERBOARD_UNKNOWN, null, null);
		}
		List<LeaderboardScore> entries = scores.subList(Math.min(first, scores.size()), Math.min(first + count, scores.size()));
		return new Answer(GamesStatusCodes.STATUS_OK, new LeaderboardScoreBuffer(leaderboardId, span, collection, first, entries), null);
	}
}
