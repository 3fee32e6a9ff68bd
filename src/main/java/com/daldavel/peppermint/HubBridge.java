package com.daldavel.peppermint;

import android.app.Activity;

/**
 * The game's bridge to the hub: the hub client is made once, at launch, on the activity that
 * hosts the game; the activity hands it the results of the screens it starts.
 */
public class HubBridge {
	private static Peppermint peppermint = null;

	public static void hubInitializeJNI(Activity activity) {
		peppermint = new Peppermint(activity);
	}

	public static Peppermint getPeppermint() {
		return peppermint;
	}
}
