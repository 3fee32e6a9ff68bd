package com.daldavel.module;

import android.content.Intent;

/**
 * The activity's lifecycle as ModuleManager hands it to a module; each step does nothing unless
 * the module overrides it.
 */
public abstract class AppStateAdapter {
	public void onActivityCreated() {}
	public void onActivityStarted() {}
	public void onActivityResumed() {}
	public void onActivityPaused() {}
	public void onActivityStopped() {}
	public void onActivityRestarted() {}
	public void onActivityDestroyed() {}
	public void onWindowFocusChanged(boolean hasFocus) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onNewIntent(Intent intent) {}
}
