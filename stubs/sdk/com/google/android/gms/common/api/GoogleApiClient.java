/*
 * Stand-in of Google Play services (a sign-in service, not rebuilt here): a client that needs
 * no account, so connecting always succeeds; the listeners hear each connection and
 * disconnection at once. It keeps the player's best scores and unlocked achievements.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
	public final Map<String, Long> scores = new LinkedHashMap<String, Long>();
	public final Set<String> unlocked = new LinkedHashSet<String>();

	private final ArrayList<GooglePlayServicesClient.ConnectionCallbacks> callbacks = new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>();
	private boolean connected = false;

	public void registerConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks listener) {
		callbacks.add(listener);
	}

	public void connect() {
		if (connected) return;
		connected = true;
		for (GooglePlayServicesClient.ConnectionCallbacks c : new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>(callbacks)) c.onConnected(null);
	}

	public void disconnect() {
		if (!connected) return;
		connected = false;
		for (GooglePlayServicesClient.ConnectionCallbacks c : new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>(callbacks)) c.onDisconnected();
	}

	public boolean isConnected() {
		return connected;
	}
}
