/*
 * Keeps one process-wide list of modules, filled by load and emptied by destroy. Each lifecycle
 * method below passes the same step, with its arguments, to every loaded module in the order the
 * modules were loaded. A step made before load, or after destroy, reaches no module.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.daldavel.module.spider.Spider;
import com.daldavel.module.view.SurfaceViewWrapper;

import java.util.ArrayList;

/**
 * Loads the modules beside the game and hands each of them the activity's lifecycle.
 */
public class ModuleManager {
	/**
	 * Made when the class loads, so every caller shares one list across activity launches until
	 * destroy clears it.
	 */
	private static ModuleManager instance = new ModuleManager();

	private final ArrayList<AppStateAdapter> modules = new ArrayList<AppStateAdapter>();
	private boolean isExitAppIfCracked = false;

	public static ModuleManager getInstance() {
		return instance;
	}

	public void setExitAppIfCracked(boolean exit) {
		isExitAppIfCracked = exit;
	}

	/**
	 * Modules on the GL view talk to the game through its GL thread.
	 */
	public void load(Activity activity, GLSurfaceView view) {
		// Each call adds another Spider; two loads would pass every step to two of them.
		modules.add(new Spider(activity, new SurfaceViewWrapper(view)));
	}

	public void onActivityCreated() {
		for (AppStateAdapter module : modules) module.onActivityCreated();
	}

	public void onActivityStarted() {
		for (AppStateAdapter module : modules) module.onActivityStarted();
	}

	public void onActivityResumed() {
		for (AppStateAdapter module : modules) module.onActivityResumed();
	}

	public void onActivityPaused() {
		for (AppStateAdapter module : modules) module.onActivityPaused();
	}

	public void onActivityStopped() {
		for (AppStateAdapter module : modules) module.onActivityStopped();
	}

	public void onActivityRestarted() {
		for (AppStateAdapter module : modules) module.onActivityRestarted();
	}

	public void onActivityDestroyed() {
		for (AppStateAdapter module : modules) module.onActivityDestroyed();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		for (AppStateAdapter module : modules) module.onWindowFocusChanged(hasFocus);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (AppStateAdapter module : modules) module.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		for (AppStateAdapter module : modules) module.onNewIntent(intent);
	}

	public void destroy() {
		// Every module must also implement Modulable; otherwise this cast throws
		// ClassCastException and the list is not cleared.
		for (AppStateAdapter module : modules) ((Modulable) module).destroy();
		// Cleared so that later lifecycle steps reach no module and a new load starts from an
		// empty list.
		modules.clear();
	}
}
