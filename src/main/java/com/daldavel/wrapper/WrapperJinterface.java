package com.daldavel.wrapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.daldavel.module.util.DeviceIdentity;
import com.daldavel.module.util.WrapperUtility;

/**
 * The Java side that the game reads and calls. The game writes the static fields itself; the
 * calls into the game are queued on the GL thread.
 */
public class WrapperJinterface
{
	private static WrapperJinterface wrapperJinterface = new WrapperJinterface();

	private static WrapperActivity	activity				= null;
	private static GLSurfaceView	wrapperView				= null;

	public static boolean			IsShowInputControls		= false;
	public static String			userInputStringOrigin	= "";
	public static String			userInputString			= "";
	// The game's viewport in pixels.
	public static int				ScreenWidth				= 0;
	public static int				ScreenHeight			= 0;
	// When the game turns this off, a pause ends the renderer.
	public static boolean			TexStoreEnable			= true;

	private static native void nativeDefaultUserInput();
	private static native void nativeUserInput(int cb, int index, int code);
	private static native void nativeDownloadProcess();
	private static native void nativeForceStopDownload();

	public static WrapperJinterface getInstance() {
		return wrapperJinterface;
	}

	/**
	 * The renderer steps the game on the view's GL thread, which is where the calls below go.
	 */
	public void initialize(WrapperActivity _activity, GLSurfaceView _wrapperView, WrapperRenderer _wrapperRenderer)
	{
		activity = _activity;
		wrapperView = _wrapperView;
	}

	public static int GetScreenWidth() {
		return ScreenWidth;
	}

	public static int GetScreenHeight() {
		return ScreenHeight;
	}

	private static DisplayMetrics getRealMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics;
	}

	public static int GetRealScreenWidth() {
		return getRealMetrics().widthPixels;
	}

	public static int GetRealScreenHeight() {
		return getRealMetrics().heightPixels;
	}

	public static boolean GetTexStoreEnable() {
		return TexStoreEnable;
	}

	/**
	 * 1 while Wi-Fi is connected, else 0.
	 */
	public static int GetActiveWifi() {
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifi != null && wifi.isConnected()) ? 1 : 0;
	}

	/**
	 * The id of a resource named as in code, "R.type.name"; 0 when there is none.
	 */
	public static int getR(String name) {
		String[] part = name.split("\\.");
		if (part.length != 3)
			return 0;
		return activity.getResources().getIdentifier(part[2], part[1], activity.getPackageName());
	}

	public static String GetUDID() {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetDaldavelUDID() {
		return DeviceIdentity.getDID(activity);
	}

	public static String getMacAddress() {
		return WrapperUtility.getMacAddress(activity);
	}

	public void callNativeDefaultUserInput() {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeDefaultUserInput();
			}
		});
	}

	public void callNativeUserInput(final int cb, final int index, final int code) {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeUserInput(cb, index, code);
			}
		});
	}

	public void callNativeDownloadProcess() {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeDownloadProcess();
			}
		});
	}

	public void callNativeForceStopDownload() {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeForceStopDownload();
			}
		});
	}
}
