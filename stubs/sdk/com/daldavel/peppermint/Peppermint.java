/*
 * Stand-in of the hub client, the maker's sign-in service, which is not rebuilt here: it holds
 * the activity and takes the activity results that are handed to it, and signs nobody in.
 */
package com.daldavel.peppermint;

import android.app.Activity;
import android.content.Intent;

public class Peppermint {
	private final Activity activity;

	public Peppermint(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The hub starts no screen of its own here, so no result is its own: each is left alone.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
