/*
 * Stand-in of the Chartboost ad SDK (an ad service, not rebuilt here): d() is the SDK's version.
 */
package com.chartboost.sdk.Libraries;

public class CBUtility {
	public static String d() {
		return "stand-in";
	}
}
