// Part of the engine stand-in: MsaLocalSaveManager's native methods, which take the old local save.
package com.zenlelor.engine;

import com.zenlelor.msa.MsaLocalSaveManager;
import com.zenlelor.msa.profile.MsaMyProfile;
import com.zenlelor.msa.score.MsaLeaderboard;
import com.zenlelor.msa.score.MsaScore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each static method hands the profile with its version, the leaderboards or the scores to
 * Engine.record, and stores nothing itself.
 */
@Implements(MsaLocalSaveManager.class)
public class ShadowMsaLocalSaveManager {

	@Implementation
	protected static void nativeSaveLocalProfile(MsaMyProfile profile, int version) {
		Engine.record("nativeSaveLocalProfile", profile, version);
	}

	@Implementation
	protected static void nativeSaveLocalLeaderboards(MsaLeaderboard[] leaderboards) {
		Engine.record("nativeSaveLocalLeaderboards", (Object) leaderboards);
	}

	@Implementation
	protected static void nativeSaveLocalScores(MsaScore[] nativeScoreArray) {
		Engine.record("nativeSaveLocalScores", (Object) nativeScoreArray);
	}
}
