/*
 * Stand-in of the Chartboost ad SDK (an ad service, not rebuilt here): its log levels.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {
	public enum Level { NONE, INTEGRATION, ALL }
}
