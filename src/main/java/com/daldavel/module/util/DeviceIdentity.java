package com.daldavel.module.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id of this install: made once, kept in the app's preferences, the same ever after.
 */
public class DeviceIdentity {
	private static final String PREFS = "DeviceIdentity";
	private static final String KEY_DID = "did";

	public static synchronized String getDID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String did = prefs.getString(KEY_DID, null);
		if (did == null) {
			did = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DID, did).commit();
		}
		return did;
	}
}
