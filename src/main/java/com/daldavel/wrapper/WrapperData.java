package com.daldavel.wrapper;

import android.content.res.AssetManager;

/**
 * Paths and state of the running app, shared by the activity and the GL thread.
 */
public class WrapperData
{
	/**
	 * The game's files under the APK's assets: GAME_ASSETS_PATH + "/" + name + RES_NAME_APPEND.
	 */
	public static final String GAME_ASSETS_PATH		= "game";
	public static final String RES_NAME_APPEND		= ".png";

	private static WrapperData wrapperData = new WrapperData();

	private String				packageName			= null;
	private String				userDir				= null;
	private String				apkFilePath			= null;
	private AssetManager		assetManager		= null;
	// Read by the GL thread while it waits for the app to run again.
	private volatile boolean	isAppRunning		= false;

	public static WrapperData getInstance() {
		return wrapperData;
	}

	public void setPackageName(String _packageName) {
		packageName = _packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setUserDir(String _userDir) {
		userDir = _userDir;
	}

	public String getUserDir() {
		return userDir;
	}

	public void setApkFilePath(String _apkFilePath) {
		apkFilePath = _apkFilePath;
	}

	public void setAssetManager(AssetManager _assetManager) {
		assetManager = _assetManager;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void setAppRunning(boolean b) {
		isAppRunning = b;
	}

	public boolean isAppRunning() {
		return isAppRunning;
	}
}
