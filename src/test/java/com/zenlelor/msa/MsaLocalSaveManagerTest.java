/*
 * Tests MsaLocalSaveManager's static loaders against tables built by hand in MsaSqlClient's
 * writable database, checking what they hand to Engine and which tables the cleanup calls drop.
 * Setup creates main and idles the looper before opening the database. Teardown clears the
 * leaderboard cache, closes the database and deletes its file, so every test starts with no
 * tables.
 */
package com.zenlelor.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.zenlelor.engine.Engine;
import com.zenlelor.msa.data.MsaSqlClient;
import com.zenlelor.msa.profile.MsaMyProfile;
import com.zenlelor.msa.score.MsaLeaderboard;
import com.zenlelor.msa.score.MsaLeaderboardsManager;
import com.zenlelor.msa.score.MsaScore;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The earlier version's "msalib" database, made here with the columns the code reads. */
@RunWith(RobolectricTestRunner.class)
public class MsaLocalSaveManagerTest {

	/**
	 * This id is above the int range of 2147483647, so player ids have to survive being read as
	 * longs.
	 */
	private static final long ME = 5000000001L;

	private ActivityController<main> controller;
	private SQLiteDatabase db;

	@Before
	public void start() {
		Engine.reset();
		controller = Robolectric.buildActivity(main.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		db = MsaSqlClient.getInstance(true).getWritableDatabase();
	}

	@After
	public void stop() {
		MsaLeaderboardsManager.getInstance().deleteCachedData();
		// The connection is closed before the database file is deleted.
		MsaSqlClient.getInstance(false).closeDatabase();
		main.instance.deleteDatabase(MsaSqlClient.DATABASE_NAME);
		controller.pause().stop().destroy();
	}

	private void makeProfile() {
		db.execSQL("CREATE TABLE profiles (pid INTEGER, email TEXT, name TEXT, socialuserid TEXT NOT NULL DEFAULT '', temporary INTEGER,"
				+ " days INTEGER, hasAuthorizationCode INTEGER, authorizationCode TEXT, lang TEXT, tsAchievements INTEGER)");
		// By column: pid ME, name Ann, socialuserid g123, temporary 5; the other columns take
		// fixed values.
		db.execSQL("INSERT INTO profiles VALUES (?, '', ?, ?, ?, 0, 0, '', 'en', 0)", new Object[] {ME, "Ann", "g123", 5});
	}

	private void makeScores() {
		db.execSQL("CREATE TABLE leaderboards (id TEXT, n TEXT, `desc` TEXT, tp INTEGER, suf TEXT, ord INTEGER, timeScope INTEGER,"
				+ " playerScope INTEGER, img TEXT, cumulative INTEGER, totalPlayersCount INTEGER)");
		// Each pair holds a leaderboard id and its cumulative flag; only game.total is cumulative.
		for (Object[] lb : new Object[][] {{"game.best", 0}, {"game.total", 1}, {"game.none", 0}}) {
			db.execSQL("INSERT INTO leaderboards VALUES (?, 'n', 'd', 1, 'pts', 2, 3, 1, '', ?, 9)", lb);
		}
		// game.best is of the save before the protocol column; game.none has no score table
		db.execSQL("CREATE TABLE game_best (pid INTEGER, usr TEXT, v INTEGER, ci TEXT, rank INTEGER, timestamp INTEGER, dirty INTEGER)");
		// A score of 3000000000 is also above the int range; this table has no protocol column.
		db.execSQL("INSERT INTO game_best VALUES (?, 'Bo', ?, '', 4, ?, 0)", new Object[] {6000000002L, 3000000000L, 1500000000000L});
		db.execSQL("CREATE TABLE game_total (pid INTEGER, usr TEXT, v INTEGER, ci TEXT, rank INTEGER, timestamp INTEGER, dirty INTEGER, protocol INTEGER)");
		// Each row holds pid, score and dirty flag; every row gets protocol 10.
		for (Object[] row : new Object[][] {{7L, 50, 1}, {ME, 40, 0}, {ME, 45, 1}, {0L, 30, 1}}) {
			db.execSQL("INSERT INTO game_total VALUES (?, 'p', ?, '', 2, 1500000000001, ?, 10)", row);
		}
	}

	@Test
	public void loadMyProfileHandsTheProfileAndVersionToTheEngine() {
		MsaLocalSaveManager.LoadMyProfile();
		// With no profiles table, nothing is handed to the engine.
		assertTrue(Engine.calls("nativeSaveLocalProfile").isEmpty());

		makeProfile();
		MsaLocalSaveManager.LoadMyProfile();
		db.execSQL("CREATE TABLE profileVersion (version INTEGER)");
		db.execSQL("INSERT INTO profileVersion VALUES (?)", new Object[] {3});
		MsaLocalSaveManager.LoadMyProfile();
		// Without a profileVersion table the profile goes with version 0; once the table holds 3,
		// the next load passes 3.
		assertEquals(0, Engine.calls("nativeSaveLocalProfile").get(0).args[1]);
		Engine.Call call = Engine.calls("nativeSaveLocalProfile").get(1);
		MsaMyProfile profile = (MsaMyProfile) call.args[0];
		assertEquals(ME, profile.getIdentifier());
		assertEquals("Ann", profile.getNickname());
		assertEquals("g123", profile.getSocialAccountUserID());
		assertTrue(profile.isSocialAccount());
		assertEquals(3, call.args[1]);
	}

	@Test
	public void loadMyScoresHandsLeaderboardsThenOneScoreEach() throws InterruptedException {
		makeProfile();
		makeScores();
		MsaLocalSaveManager.LoadMyProfile();
		// Leaderboards are read from the call list at once, while scores are fetched through
		// Engine.await.
		MsaLocalSaveManager.LoadMyScores();

		MsaLeaderboard[] lbs = (MsaLeaderboard[]) Engine.calls("nativeSaveLocalLeaderboards").get(0).args[0];
		// All three leaderboards come back in insertion order, including game.none, which has no
		// score table.
		assertEquals(3, lbs.length);
		assertEquals("game.total", lbs[1].getIdentifier());
		assertTrue(lbs[1].isCumulative());
		assertFalse(lbs[0].isCumulative());

		MsaScore[] scores = (MsaScore[]) Engine.await("nativeSaveLocalScores", 1).args[0];
		// Three leaderboards yield two scores, since game.none has no table to read.
		assertEquals(2, scores.length);
		assertEquals("game.best", scores[0].getLeaderboardId());
		assertEquals(6000000002L, scores[0].getPlayerId());
		assertEquals(3000000000L, scores[0].getScore());
		assertEquals(1500000000000L, scores[0].getTimeStamp());
		// For the table lacking a protocol column, the score reports protocol 1.
		assertEquals(1, scores[0].getProtocol());
		assertEquals("game.total", scores[1].getLeaderboardId());
		// Of game_total's four rows, the one returned is ME's row with 45, not ME's other row with
		// 40.
		assertEquals(ME, scores[1].getPlayerId());
		assertEquals(45, scores[1].getScore());
		assertEquals(10, scores[1].getProtocol());
	}

	@Test
	public void deleteAndCleanDropOnlyTheirTables() throws InterruptedException {
		makeProfile();
		makeScores();
		db.execSQL("CREATE TABLE profileVersion (version INTEGER)");
		db.execSQL("CREATE TABLE gameSave (data TEXT)");
		MsaLocalSaveManager.LoadMyProfile();
		MsaLocalSaveManager.LoadMyScores();
		// Waits until the scores arrive, so the loader has finished before tables are dropped.
		Engine.await("nativeSaveLocalScores", 1);

		MsaSqlClient sql = MsaSqlClient.getInstance(false);
		MsaLocalSaveManager.DeleteOldScoreSave();
		// DeleteOldScoreSave drops the leaderboards table and every score table but keeps the
		// profile and save tables.
		assertFalse(sql.tableExists("leaderboards") || sql.tableExists("game_best") || sql.tableExists("game_total"));
		assertTrue(sql.tableExists("profiles") && sql.tableExists("profileVersion") && sql.tableExists("gameSave"));
		// With the cached list gone, a default leaderboard matches nothing.
		MsaLeaderboardsManager.getInstance().setDefaultLeaderboard("game.total");

		MsaLocalSaveManager.CleanOldMsaSave();
		// CleanOldMsaSave then drops the profile tables, and gameSave still remains.
		assertFalse(sql.tableExists("profiles") || sql.tableExists("profileVersion"));
		assertTrue(sql.tableExists("gameSave"));
	}

	@Test
	public void showTablesLogsEachTable() {
		makeProfile();
		makeScores();
		MsaLocalSaveManager.showTables();
		StringBuilder log = new StringBuilder();
		// Messages are joined first, so each check can match text anywhere in the log for that
		// tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MsaLocalSaveManager.DEBUG_LOG)) {
			log.append(item.msg);
		}
		assertTrue(log.toString().contains("TABLE ===== profiles:"));
		assertTrue(log.toString().contains("name: Ann"));
		assertTrue(log.toString().contains("TABLE ===== game_total:"));
		assertTrue(log.toString().contains(">>>>> Table leaderboards"));
	}
}
