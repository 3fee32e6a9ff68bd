/*
 * Stand-in of GameHelper, Google's sample sign-in helper for Play Games (a sign-in service, not
 * rebuilt here). Its client needs no account, so signing in always succeeds. The client
 * registers the activity it was given for the connection callbacks when that activity
 * implements them, and the helper's listener hears each sign-in. Once the user has signed in,
 * onStart connects again, until signOut.
 */
package com.daldavel.tinypang.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final Activity activity;
	private final GoogleApiClient client = new GoogleApiClient();
	private GameHelperListener listener = null;
	private boolean connectOnStart = false;
	private boolean debugLog = false;

	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public void setup(GameHelperListener gameHelperListener) {
		listener = gameHelperListener;
		client.registerConnectionCallbacks(new GooglePlayServicesClient.ConnectionCallbacks() {
			public void onConnected(Bundle connectionHint) {
				debugLog("onConnected");
				listener.onSignInSucceeded();
			}

			public void onDisconnected() {
				debugLog("onDisconnected");
			}
		});
		if (activity instanceof GooglePlayServicesClient.ConnectionCallbacks)
			client.registerConnectionCallbacks((GooglePlayServicesClient.ConnectionCallbacks) activity);
	}

	public void onStart(Activity act) {
		if (connectOnStart) client.connect();
	}

	public void onStop() {
		client.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		debugLog("onActivityResult " + requestCode + " " + responseCode);
	}

	public void connect() {
		client.connect();
	}

	public void disconnect() {
		client.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		connectOnStart = true;
		client.connect();
	}

	public void signOut() {
		connectOnStart = false;
		client.disconnect();
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public GoogleApiClient getGamesClient() {
		return client;
	}

	private void debugLog(String message) {
		if (debugLog) Log.d("GameHelper", message);
	}
}
