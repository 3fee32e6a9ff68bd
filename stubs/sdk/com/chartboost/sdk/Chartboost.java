/*
 * Stand-in of the Chartboost ad SDK (an ad service, not rebuilt here): no ad is fetched. An
 * interstitial asks the delegate whether to request it and whether to display it, and then
 * shows at once; Back closes the one that shows.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
	private static ChartboostDelegate delegate = null;
	private static String shownLocation = null;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		shownLocation = null;
	}

	public static void cacheInterstitial(String location) {
		if (delegate != null && delegate.shouldRequestInterstitial(location))
			delegate.didCacheInterstitial(location);
	}

	public static void showInterstitial(String location) {
		if (delegate == null || !delegate.shouldRequestInterstitial(location) || !delegate.shouldDisplayInterstitial(location))
			return;
		shownLocation = location;
		delegate.didShowInterstitial(location);
	}

	/**
	 * True when Back closed the interstitial that showed; false when none showed.
	 */
	public static boolean onBackPressed() {
		if (shownLocation == null)
			return false;
		String location = shownLocation;
		shownLocation = null;
		delegate.didCloseInterstitial(location);
		delegate.didDismissInterstitial(location);
		return true;
	}
}
