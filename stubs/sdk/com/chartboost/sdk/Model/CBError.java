/*
 * Stand-in of the Chartboost ad SDK (an ad service, not rebuilt here): the errors it reports.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError { INTERNAL, INTERNET_UNAVAILABLE, NO_AD_FOUND }

	public enum CBClickError { URI_INVALID, URI_UNRECOGNIZED }
}
