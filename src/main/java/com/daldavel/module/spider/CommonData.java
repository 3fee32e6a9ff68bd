/*
 * Keeps a process-wide table of app and device values keyed by the int constants, filled by create
 * and read back through get. create stores the package name, version name, OS release, Android ID,
 * serial number and MAC address, then refreshes language and country and starts a background
 * thread that later stores the DID. The map is synchronized because that thread writes while
 * callers may read. Until create has run, or until the DID thread finishes, get returns null for
 * those keys.
 */
package com.daldavel.module.spider;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.daldavel.module.util.DeviceIdentity;
import com.daldavel.module.util.WrapperUtility;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonData {
	public static final int APP_ID = 1;
	public static final int APP_VERSION = 2;
	public static final int DEVICE_MODEL = 3;
	public static final int DEVICE_ID = 4;
	public static final int OS_VERSION = 5;
	public static final int COUNTRY = 6;
	public static final int ANDROID_ID = 7;
	public static final int SERIAL_NO = 8;
	public static final int MAC_ADDR = 9;
	public static final int LINE_NUMBER = 10;
	public static final int LANGUAGE = 11;
	public static final int DID = 12;
	
	/**
	 * Keys are the option constants above; a value stays until it is put again under the same key.
	 */
	private static final Map<Integer, String> constanceDataMap = Collections.synchronizedMap(new HashMap<Integer, String>());
	
	
	/**
	 * COUNTRY and LANGUAGE are re-read from the current default locale on every call, so a locale
	 * change shows up; any other key returns what was last stored, or null if nothing was.
	 */
	public static String get(int option) {
		switch (option) {
		case COUNTRY:
			setCountry();
			break;
		case LANGUAGE:
			setLanguage();
			break;			
		default:
			break;
		}
			
		return constanceDataMap.get(option);
	}
	
	/**
	 * create also writes APP_ID with the package name, so a value set here lasts only if it is set
	 * after create.
	 */
	public static void setAppid(String appid) {
		constanceDataMap.put(CommonData.APP_ID, appid);
	}
	
	public static void create(Context context) {
		constanceDataMap.put(CommonData.APP_ID, context.getPackageName());
		
		try {
			// If this lookup throws, APP_VERSION is never put, so get(APP_VERSION) returns null.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; 
			constanceDataMap.put(CommonData.APP_VERSION, version);
			
		} catch (Exception e) {}
		
		constanceDataMap.put(CommonData.OS_VERSION, android.os.Build.VERSION.RELEASE);
		
		constanceDataMap.put(CommonData.ANDROID_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		
		String serial_no = null;
		// Below Gingerbread the serial is read from the SystemProperties class by reflection; any
		// failure leaves it null, and that null is still stored.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties"); 
				Method get = c.getMethod("get", String.class);
				serial_no = (String) get.invoke(c, "ro.serialno");
	      } catch (Exception ignored) { }
		} else {
			serial_no = android.os.Build.SERIAL;
		}
		constanceDataMap.put(CommonData.SERIAL_NO, serial_no);
		
		try {
			String mac_addr = WrapperUtility.getMacAddress(context);
			constanceDataMap.put(CommonData.MAC_ADDR, mac_addr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setLanguage();
		setCountry();
		setDID(context, false);
	}
	
	private static void setCountry() {
		try {			
			constanceDataMap.put(CommonData.COUNTRY, Locale.getDefault().getCountry());			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void setLanguage() {
		try {			
			constanceDataMap.put(CommonData.LANGUAGE, Locale.getDefault().getLanguage());			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The DID lookup runs off the calling thread, so get(DID) can return null right after this
	 * returns; a null context starts no thread.
	 */
	public static void setDID(final Context context, boolean isUseTestServer)
	{
		
		if (context != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String did = DeviceIdentity.getDID(context);
						constanceDataMap.put(CommonData.DID, did);						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}).start();	
		}
	}
}
