package com.daldavel.wrapper;

import android.app.Activity;

/**
 * Holds the activity for the app's protection checks. This version's ArmType is -1 and the
 * carrier checks (com.daldavel.arm) are not part of it, so no check is started here.
 */
public class WrapperProtection
{
	private Activity activity = null;

	public WrapperProtection(Activity _activity)
	{
		activity = _activity;
	}
}
