/*
 * Holds the module constants that Spider inherits by implementing this interface: the log tag, the
 * gateway addresses, the version string and the permission list returned by getPermission.
 */
package com.daldavel.module.spider;

import com.daldavel.module.util.VersionEx;

public interface Constants {
	public static final String TAG = "Spider";
	
	public static final String LIVE_SERVER =  "https://gateway.example/gateway.php";
	
	public static final String STAGING_SERVER = "https://test.gateway.example/gateway.php";
	
	
	public static abstract class Network {
		/**
		 * Unlike the other constants this is mutable; Spider.useTestServer switches it to
		 * STAGING_SERVER for the whole process.
		 */
		public static String TARGET_SERVER = LIVE_SERVER;

		private Network() {}
	}
	
	public static final String STATUS = null;	
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 0;
	public static final int VERSION_BUILD = 4;
	public static final int REVISION = 0;
	/**
	 * Built once, when the interface is initialized, from the four numbers and STATUS.
	 */
	public static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();
	
	public static final String PERMISSION[] = { android.Manifest.permission.INTERNET,
												android.Manifest.permission.ACCESS_NETWORK_STATE,
												android.Manifest.permission.ACCESS_WIFI_STATE,
												android.Manifest.permission.CHANGE_WIFI_STATE};

}
