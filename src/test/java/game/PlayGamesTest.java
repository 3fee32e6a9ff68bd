/*
 * Exercises Play Games sign-in, the leaderboard, achievements and activity results through the
 * static wrapper calls. What the game was told is read from recorded jniResultGoogleSignIn calls,
 * and what was shown is read from the next screen the activity started for a result. The Hub
 * shadow takes over the hub client's result handler, so the last test can see which client object
 * got a forwarded result. best() and unlocked() each take one started screen off the shadow's
 * queue, so two reads need two screens.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.daldavel.peppermint.HubBridge;
import com.daldavel.peppermint.Peppermint;
import com.daldavel.tinypang.normal.freefull.google.global.android.common.R;
import com.daldavel.wrapper.WrapperUserDefined;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = PlayGamesTest.Hub.class)
public class PlayGamesTest extends GameTest {
	/** Records the results handed to a hub client, with the client that took them. */
	@Implements(Peppermint.class)
	public static class Hub {
		/**
		 * Static and shared by every shadowed client, so a test that reads it clears it first.
		 */
		static final List<Object> heard = new ArrayList<>();
		@RealObject Peppermint self;

		@Implementation
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			heard.add(Arrays.asList(self, requestCode, resultCode, data));
		}
	}

	/** What the game heard through jniResultGoogleSignIn, in order. */
	private static List<Object> reported() {
		List<Object> results = new ArrayList<>();
		for (Game.Call c : Game.calls("jniResultGoogleSignIn")) results.add(c.args[0]);
		return results;
	}

	private static int signedIn() {
		return WrapperUserDefined.IsSignInGooglePlus();
	}

	/** The next screen the activity started; Play Games screens answer to 9001. */
	private Intent screen() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("a screen was started", started);
		assertEquals(9001, started.requestCode);
		return started.intent;
	}

	private long best() {
		// Reads the score stored in the screen's score bundle under the leaderboard id string.
		return screen().getBundleExtra(Games.EXTRA_SCORES).getLong(activity.getString(R.string.leaderboard));
	}

	private List<String> unlocked() {
		return screen().getStringArrayListExtra(Games.EXTRA_UNLOCKED);
	}

	private List<String> ids(int... names) {
		List<String> ids = new ArrayList<>();
		for (int name : names) ids.add(activity.getString(name));
		return ids;
	}

	private PendingIntent resolution() {
		// An immutable pending intent with a placeholder action, used as the resolution a failed
		// connection offers.
		return PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
	}

	@Test
	public void signInOutAndDisconnectThroughTheWrapper() {
		assertEquals(0, signedIn());
		// Signing in reports 1 to the game.
		WrapperUserDefined.SignInGooglePlus();
		assertEquals(1, signedIn());
		assertEquals(Arrays.asList(1), reported());

		WrapperUserDefined.SignOutGooglePlus();
		assertEquals(0, signedIn());
		WrapperUserDefined.SignInGooglePlus();
		assertEquals(1, signedIn());
		// Signing out and disconnecting both clear the signed-in state; only the two sign-ins were
		// reported.
		WrapperUserDefined.DisconnectGooglePlus();
		assertEquals(0, signedIn());
		assertEquals(Arrays.asList(1, 1), reported());
	}

	@Test
	public void scoresReachTheLeaderboardNowOrOnConnection() {
		// While signed out, asking for the leaderboard starts sign-in instead, which is reported
		// as 1.
		WrapperUserDefined.showGoogleLeaderBoard();
		assertEquals("signed out, the leaderboard starts sign-in", Arrays.asList(1), reported());
		WrapperUserDefined.SubmitGoogleLeaderBoard(300);
		WrapperUserDefined.SubmitGoogleLeaderBoard(200);
		WrapperUserDefined.showGoogleLeaderBoard();
		// The shown score is 300, not the later 200.
		assertEquals(300L, best());

		WrapperUserDefined.DisconnectGooglePlus();
		WrapperUserDefined.SubmitGoogleLeaderBoard(500);
		// While disconnected a submitted score starts no screen; the 500 is kept, then submitted
		// and shown once the next sign-in connects.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		WrapperUserDefined.SignInGooglePlus();
		assertEquals("kept, then submitted and shown on connection", 500L, best());

		WrapperUserDefined.DisconnectGooglePlus();
		WrapperUserDefined.SignInGooglePlus();
		assertNull("a kept score is submitted once", shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void achievementsUnlockCumulativelyAndShowAfterSignIn() {
		WrapperUserDefined.SignInGooglePlus();
		// Unlocks are by level: 4 reaches no step, while 25 unlocks the level 5, 10 and 20
		// achievements.
		WrapperUserDefined.UnlockGoogleAchivement(4);
		WrapperUserDefined.showGoogleAchivement(4);
		assertEquals("4 unlocks none", ids(), unlocked());
		WrapperUserDefined.UnlockGoogleAchivement(25);
		WrapperUserDefined.showGoogleAchivement(4);
		assertEquals(ids(R.string.achivement_lv5, R.string.achivement_lv10, R.string.achivement_lv20), unlocked());

		WrapperUserDefined.DisconnectGooglePlus();
		// Showing while disconnected signs in first, then shows the list with level 30 added,
		// since 30 is remembered as the new level.
		WrapperUserDefined.showGoogleAchivement(30);
		assertEquals(1, signedIn());
		assertEquals("the level is remembered and shown after connecting", ids(R.string.achivement_lv5, R.string.achivement_lv10,
				R.string.achivement_lv20, R.string.achivement_lv30), unlocked());

		WrapperUserDefined.DisconnectGooglePlus();
		WrapperUserDefined.SignInGooglePlus();
		assertNull("a remembered level is shown once", shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void resultsAndConnectionFailuresReachTheGame() {
		ShadowActivity shadow = shadowOf(activity);
		// Results for request 9001: OK reconnects, a cancel keeps the state, and a
		// misconfigured-app code disconnects. Each result is reported with the state it leaves, 1
		// or 0.
		shadow.callOnActivityResult(9001, Activity.RESULT_OK, null);
		assertEquals("RESULT_OK reconnects", 1, signedIn());
		shadow.callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(1, signedIn());
		assertEquals("a screen closed while signed in", Arrays.asList(1), reported());
		shadow.callOnActivityResult(9001, GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, null);
		assertEquals("a misconfigured app disconnects", 0, signedIn());
		shadow.callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(1, 0, 0), reported());

		PendingIntent resolution = resolution();
		// A failure with a resolution starts its intent sender for 9001; a failure without one
		// only reports 0 to the game.
		activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		ShadowActivity.IntentSenderRequest started = shadow.getLastIntentSenderRequest();
		assertEquals(resolution.getIntentSender(), started.intentSender);
		assertEquals(9001, started.requestCode);
		activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		assertEquals(Arrays.asList(1, 0, 0, 0), reported());
	}

	@Test
	public void otherRequestsAreNotReportedAndAnUnsendableResolutionReconnects() {
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(0, Game.count("jniResultGoogleSignIn"));

		// If the resolution cannot be sent, the activity falls back to connecting again, which
		// succeeds and reports 1.
		shadowOf(activity).setThrowIntentSenderException(true);
		activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution()));
		assertEquals(1, signedIn());
		assertEquals(Arrays.asList(1), reported());
	}

	@Test
	public void backClosesTheInterstitialBeforeTheActivity() {
		// Loads the interstitial, so the first Back closes it with a toast and leaves the activity
		// open.
		activity.onLoadButtonClick(null);
		activity.onBackPressed();
		assertTrue(ShadowToast.showedToast("Closed Interstitial 'Default'"));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityResultsReachTheHubClientMadeAtLaunch() {
		Hub.heard.clear();
		// The client that existed at launch must be the one that gets a result for request 1002,
		// with the same code and intent.
		Peppermint hub = HubBridge.getPeppermint();
		Intent data = new Intent("hub");
		shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_OK, data);
		assertEquals(Arrays.asList(Arrays.asList(hub, 1002, Activity.RESULT_OK, data)), Hub.heard);
	}
}
