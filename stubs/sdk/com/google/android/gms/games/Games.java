/*
 * Stand-in of Google Play Games (a sign-in service, not rebuilt here): the leaderboard keeps the
 * best score of each id and the achievements the ids unlocked, on the client; their screens'
 * intents carry what they would show.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Map;

public final class Games {
	public static final String EXTRA_SCORES = "scores";
	public static final String EXTRA_UNLOCKED = "unlocked";

	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = client.scores.get(leaderboardId);
			if (best == null || score > best) client.scores.put(leaderboardId, score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			Bundle scores = new Bundle();
			for (Map.Entry<String, Long> e : client.scores.entrySet()) scores.putLong(e.getKey(), e.getValue());
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra(EXTRA_SCORES, scores);
		}
	}

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String achievementId) {
			client.unlocked.add(achievementId);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(client.unlocked));
		}
	}
}
