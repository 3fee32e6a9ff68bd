/*
 * Stand-in of Google Play Games (a sign-in service, not rebuilt here): result codes of its screens.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_APP_MISCONFIGURED = 10004;
}
