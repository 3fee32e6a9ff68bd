/*
 * Bridges native game code to Android through static methods: it forwards sign-in, achievements,
 * leaderboards, web views and URL launches to the activity stored by setActivity, so setActivity
 * must run before any method that touches that activity or view. It draws text with Canvas into
 * ARGB pixel arrays and returns pixels and placement rectangles through native callbacks. One path
 * packs many labels into a shared 1024x512 atlas; the other renders a single label into a
 * 1024x1024 bitmap. It also checks connectivity and posts a Base64-encoded JSON request to a
 * redirect server, caching the reply's address, port and flags in static fields that the ZR_Get
 * methods return. All state is static, so every caller shares one atlas, one bitmap and one set of
 * server values.
 */
package com.daldavel.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Parcelable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.daldavel.module.util.WrapperUtility;
import com.daldavel.tinypang.normal.freefull.google.global.android.common.IPostWebView;
import com.daldavel.tinypang.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.tinypang.normal.freefull.google.global.android.common.R;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Every field is static; the single instance from getInstance exists only to reach the instance
 * methods, such as setActivity, which still write static fields.
 */
public class WrapperUserDefined {
	/**
	 * Null until setActivity; methods that dereference it throw NullPointerException before then,
	 * except GetScreenSize (returns 0) and GotoKakaoPlusFriend (returns -1), which catch it.
	 */
	private static MainActivity activity = null;
	private static android.opengl.GLSurfaceView wrapperView = null;
	/**
	 * Written by ZR_PreConnection from the server reply and read back by the ZR_Get getters; they
	 * start as null or 0 and keep older values when a reply omits a field.
	 */
	private static String IPAddress = null;
	private static String NoticeComment = null;
	private static String JsonErr = null;
	private static int NoticeResult = 0;
	private static int Port = 0;
	private static int TapjoyOn = 0;
	private static int TimePing = 0;
	private static int TimeTimeout = 0;

	// The redirect server that ZR_PreConnection asks, by bRelease: settings, so a run can point them elsewhere.
	public static String PRECONNECTION_DEV_SERVER = "https://dev.redirect-server.example/game/oasis/redirect.c2s";
	public static String PRECONNECTION_LIVE_SERVER = "https://live.redirect-server.example/game/oasis/redirect.c2s";

	private static WrapperUserDefined wrapperUserDefined = new WrapperUserDefined();

	public static WrapperUserDefined getInstance() {
		return wrapperUserDefined;
	}

	/**
	 * Instance method storing into static fields, so the last call wins for every static method.
	 */
	public void setActivity(MainActivity _activity, GLSurfaceView _wrapperView) {
		activity = _activity;
		wrapperView = _wrapperView;
	}
	
	/**
	 * Only prints a marker line to standard output.
	 */
	public static void YOUR_CUSTOM_FUNCTION() 
	{
		System.out.println("THIS IS YOUR_CUSTOM_FUNCTION()!!!!!!");
	}

	/*
	 *  @brief Google+ Sign in
	 */
	public static void SignInGooglePlus()
	{
		// The Google Play methods down to SubmitGoogleLeaderBoard pass straight through to
		// MainActivity with no checks of their own.
		activity.GooglePlusSignIn();
	}
	
	public static void SignOutGooglePlus()
	{
		activity.GooglePlusSignOut();
	}
	
	public static void DisconnectGooglePlus()
	{
		activity.GooglePlusDisconnect();
	}
	
	/**
	 * Converts the boolean to 1 or 0 for callers that expect an int.
	 */
	public static int IsSignInGooglePlus()
	{
		if(activity.IsSignInGooglePlus() == true)
			return 1;
		else
			return 0;
	}
	
	public static void showGoogleAchivement(int nLevel)
	{
		activity.showAchivement(nLevel);
	}
	
	public static void UnlockGoogleAchivement(int nLevel)
	{
		activity.unlockAchivement(nLevel);
	}
	
	public static void showGoogleLeaderBoard()
	{
		activity.showLeaderBoard();
	}
	
	public static void SubmitGoogleLeaderBoard(int nScore)
	{
		activity.SubmitScore(nScore);
	}
	
	public static native void jniRequestLebiBalance();

	/**
	 * Starts a new thread on every call so the native request does not block the caller; nothing
	 * limits how many run at once.
	 */
	public static void RequestLebiBalance() {
		new Thread() {
			public void run() {
				jniRequestLebiBalance();
			}
		}.start();
	}

	/**
	 * Opens the web view keyed by the uid as a decimal string; when it finishes, the balance is
	 * requested again directly on the thread that delivers onWebViewFinish.
	 */
	public static void lebiChargePopup(long hub_uid) {
		IPostWebView IpostWebView = new IPostWebView()
		{
			public void onWebViewFinish()
			{
				Log.i("InApp", "onWebViewFinish");
				WrapperUserDefined.jniRequestLebiBalance();
			}
		};
		PostWebView postWebView = new PostWebView(activity, IpostWebView);
		postWebView.launchView(Long.toString(hub_uid));
	}

	/**
	 * Returns the screen width in density-independent pixels, widthPixels*160/densityDpi with
	 * integer division: 1080 px at 480 dpi gives 360. Any exception, including a null activity or
	 * a zero densityDpi, yields 0.
	 */
	public static int GetScreenSize() {
		int ret = 0;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.i("SCREEN", "SCREENmetrics.widthPixels : " + metrics.widthPixels);
			Log.i("SCREEN", "SCREENmetrics.densityDpi : " + metrics.densityDpi);
			Log.i("SCREEN",
					"SCREENmetrics.widthPixels*160/metrics.densityDpi : "
							+ metrics.widthPixels * metrics.DENSITY_DEFAULT
							/ metrics.densityDpi);
			ret = metrics.widthPixels * metrics.DENSITY_DEFAULT
					/ metrics.densityDpi;
			Log.i("SCREEN", "SCREEN ret : " + ret);
			return ret;
		} catch (Exception ex) {
		}

		return 0;
	}

	/**
	 * Returns 0 once the view intent is started, or -1 if parsing or startActivity throws, for
	 * example when no app handles the URL.
	 */
	public static int GotoKakaoPlusFriend(String _url) {
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(_url));
			activity.startActivity(marketIntent);
			return 0;
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * With type fixed to "app", the shortcut intent always targets this activity's class; NEW_TASK
	 * plus CLEAR_TOP reopen it as the task root. The broadcast uses the legacy launcher action,
	 * and "duplicate" false asks the launcher not to add a second copy.
	 */
	@SuppressWarnings("deprecation")
	public static void createShortcut() {
		// load strings
		String url = "";
		String type = "app";
		String name = activity.getResources().getString(R.string.app_name);

		// create intent
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_VIEW);
		if (type.equalsIgnoreCase("web")) {
			shortcutIntent.setData(Uri.parse(url));
		} else if (type.equalsIgnoreCase("app")) {
			shortcutIntent.setClassName(activity, activity.getClass().getName());
		}
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// create shortcut
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		addIntent.putExtra("duplicate", false);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(activity,
				R.drawable.icon);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		// send shortcut create broadcast
		activity.sendBroadcast(addIntent);
	}

	/**
	 * Builds an ACTION_MAIN intent for package plus local class name; the launcher matches that
	 * intent together with the app name to decide which shortcut to remove.
	 */
	private void removeShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				activity.getString(R.string.app_name));
		String appClass = activity.getPackageName() + "."
				+ activity.getLocalClassName();
		ComponentName comp = new ComponentName(activity.getPackageName(),
				appClass);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				Intent.ACTION_MAIN).setComponent(comp));

		activity.sendBroadcast(shortcut);
	}

	/**
	 * Returns 0 when no id is available; a real id can also hash to 0, so 0 alone does not prove
	 * absence.
	 */
	public static int NR_DeviceGetHash() {
		String deviceID = WrapperJinterface.GetDaldavelUDID();
		return deviceID == null ? 0 : deviceID.hashCode();
	}

	public static String NR_DeviceGetUDID() {
		return WrapperJinterface.GetUDID();
	}

	public static String NR_DeviceGetMacAddr() {
		return WrapperJinterface.getMacAddress();
	}

	/**
	 * Unlike GotoKakaoPlusFriend, exceptions from parse or startActivity reach the caller.
	 */
	public static void GotoURL(String url) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(url));
		activity.startActivity(marketIntent);
	}

	//
	//Label Manager
	//
	private static Bitmap s_pBitmap	= null;
	private static Canvas s_pCanvas = null;
	private static Paint s_pContext = null;
	/**
	 * Pixel copy of the atlas's used rows, rebuilt by NR_LabelContextGetImageBuffer on each call.
	 */
	private static int[] s_byBuf	= null;
	private static int s_posX		= 0;		// x-posisiton where the label is drawn.
	private static int s_posY		= 0;		// y-posisiton where the label is drawn.
	private static int s_maxW		= 0;		// maximum value of s_posX
	private static int s_maxH		= 0;		// maximum bottom edge of the drawn labels
	private static int s_numText	= 0;		// the number of labels in current scene
	private static int NR_LABEL_MANAGER_CONTEXT_W = 1024;	// the pixel width of canvas
	private static int NR_LABEL_MANAGER_CONTEXT_H = 512;	// the pixel height of canvas
	private static int NR_LABEL_MANAGER_TEXT_GAP  = 2;	// padding size of the sprite to be created

	private static int NR_LABEL_MANAGER_TEXT_MAX  = 128;	// maximum number of labels in current scene

	/**
	 * Native receivers; nativeSetTextArea's first argument is 1 when a label was placed, 0 when
	 * the atlas is full, and -1 when the label is larger than the atlas.
	 */
	private static native void nativeSetImageBuffer(int[] nData, int nWidth, int nHeight);
	private static native void nativeSetTextArea(int nValue, int nX, int nY, int nWidth, int nHeight);
	/**
	 * Must run before DrawText, Clear or GetImageBuffer, which use s_pCanvas, s_pContext and
	 * s_pBitmap without null checks. The packing cursor starts at the 2-pixel margin.
	 */
	private static void NR_LabelContextInit()
	{
		s_pBitmap = Bitmap.createBitmap(NR_LABEL_MANAGER_CONTEXT_W, NR_LABEL_MANAGER_CONTEXT_H, Bitmap.Config.ARGB_8888);
		s_pCanvas = new Canvas(s_pBitmap);
		s_pCanvas.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		
		s_pContext = new Paint();
		Typeface fontToUse = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		s_pContext.setTypeface(fontToUse);
		s_pContext.setARGB(0xFF,0xFF,0xFF,0xFF);
		s_pContext.setAntiAlias(true);
		s_posX		= NR_LABEL_MANAGER_TEXT_GAP;
		s_posY		= NR_LABEL_MANAGER_TEXT_GAP;
		s_maxW		= NR_LABEL_MANAGER_TEXT_GAP;
		s_maxH		= NR_LABEL_MANAGER_TEXT_GAP;
		s_numText	= 0;
	}

	/**
	 * Drops every atlas reference; Init is needed again before any drawing.
	 */
	private static void NR_LabelContextDestroy()
	{
		s_pBitmap	= null;
		s_pCanvas	= null;
		s_pContext	= null;
		s_byBuf		= null;
	}

	/**
	 * CLEAR mode sets every pixel to fully transparent, whereas drawing TRANSPARENT in the default
	 * mode would leave the old labels. The same bitmap is then refilled from the top-left margin.
	 */
	private static void NR_LabelContextClear()
	{
		s_pCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		s_posX		= NR_LABEL_MANAGER_TEXT_GAP;
		s_posY		= NR_LABEL_MANAGER_TEXT_GAP;
		s_maxW		= NR_LABEL_MANAGER_TEXT_GAP;
		s_maxH		= NR_LABEL_MANAGER_TEXT_GAP;
		s_numText	= 0;
	}

	/**
	 * Word-wraps str into lines no wider than nRectWidth and draws them unless bMeasure is set.
	 * The Rect is built as (left, top, right, bottom) = (x, y, nWidth, nHeight), so width() and
	 * height() equal the measured size only when x and y are 0, as in the measuring call.
	 */
	private static Rect NR_LabelContextDrawMultilineText(String str, boolean bMeasure, int x, int y, int nRectWidth, int nRectHeight, Canvas pCanvas, Paint pContext)
	{
		int nLength = str.length();
		CharSequence	strSeq = str.subSequence(0, nLength);
		int nInd = 0;
		int nWidth = 0;
		int nHeight = 0;
		int nPosX = x;
		int nPosY = y;	
		int nBreakInd = 0;
		int nBreakIndTmp = 0;
		int nWidthTmp = 0;

		Paint.FontMetricsInt fontMetrics = pContext.getFontMetricsInt();
		// top is negative (above the baseline), so each line first moves down by the full ascent
		// room and afterwards by bottom-2. With top=-30 and bottom=8, each line takes 36 px.
		int nFontHeight = -fontMetrics.top;
		int nFontGap = fontMetrics.bottom - 2;
		
		while (nInd < nLength) 
		{
			nPosY += nFontHeight;
			// Number of characters from nInd that fit within nRectWidth, measured forwards.
			nBreakInd = pContext.breakText(strSeq, nInd, nLength, true, nRectWidth, null);
			// avoid breaking a line inside a Latin word
			if (nBreakInd > 1) 
			{
				// Backs the break up while the character right after it is a non-space Latin one,
				// so a word is not split; it stops at 1 so a line keeps at least one character.
				// "hello world" breaking at 8 ('r') steps back to 5, the space.
				while (nInd + nBreakInd < nLength && isLatin(strSeq.charAt(nInd + nBreakInd)) && !Character.isWhitespace(strSeq.charAt(nInd + nBreakInd))) 
				{
					if (--nBreakInd <= 1) 
					{
						break;
					}
				}
			}
			// let the line consume the whitespace at the break
			if (nInd + nBreakInd < nLength && Character.isWhitespace(strSeq.charAt(nInd + nBreakInd))) 
			{
				// The space is counted into this line, so the next line starts at the following
				// word; continuing the example, "hello " is drawn and "world" begins the next
				// line.
				nBreakInd++;
			}
			
			nBreakIndTmp = 0;
			// Looks for a newline inside the line. If one is found, the line ends before it and
			// the next starts after it, so the newline itself is never drawn or measured.
			for (; nBreakIndTmp < nBreakInd && '\n' != strSeq.charAt(nInd + nBreakIndTmp); nBreakIndTmp++);
			if (nBreakIndTmp < nBreakInd) 
			{
				nBreakInd = nBreakIndTmp + 1;
			} else 
			{
				nBreakIndTmp = nBreakInd;
			}
			
			float fTempWidth = pContext.measureText(strSeq, nInd, nInd + nBreakIndTmp);
			// Rounds the float width to the nearest pixel.
			nWidthTmp = (int)(0.5f + fTempWidth);
			
			// Draw label to canvas unless only measuring
			if (!bMeasure) 
			{
				// Baseline is placed descent above the line's running bottom, nPosY.
				pCanvas.drawText(strSeq, nInd, nInd + nBreakIndTmp, nPosX, nPosY - fontMetrics.descent, pContext);
			}
			if (nWidth < nWidthTmp) 
			{
				nWidth = nWidthTmp;
			}
			
			nInd += nBreakInd;
			nPosY += nFontGap;
			// Running height from y to the bottom of the last line, including its trailing gap.
			nHeight = nPosY - y;
		}
		
		return new Rect(x, y, nWidth, nHeight);
	}

	/**
	 * Decodes the UTF-8 label, measures it, and places it on the atlas row by row. It returns 1
	 * when placed, 0 when the atlas or the 128-label count is full, and -1 when the label is
	 * oversized or cannot be decoded; the decode failure returns before any nativeSetTextArea
	 * call.
	 */
	private static int NR_LabelContextDrawText(byte[] text, int nSize, int nStroke, int nAlign, int nBoundW, int nBoundH)
	{
		String pText = null;
		try 
		{
			// Malformed byte sequences are replaced rather than thrown; the catch only triggers
			// for an unsupported charset name.
			pText = new String(text, "UTF-8");
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			return -1;
		}

		int nCharWidth	= 0;
		int nCharHeight	= 0;
		int nSpriteWidth	= 0;
		int nSpriteHeight	= 0;
		

		Rect pRect;
		s_pContext.setTextSize(nSize);
		// A stroke widens each glyph outline, which is why the width gains 2*nStroke below; height
		// is not padded.
		if (0 != nStroke)
		{
			s_pContext.setStrokeWidth(nStroke);
			s_pContext.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		else
		{
			s_pContext.setStyle(Paint.Style.FILL);
		}

		Paint.FontMetricsInt fontMetrics = s_pContext.getFontMetricsInt();

		// Wrapping is used only when both bounds are non-zero; otherwise the label is one line,
		// bottom-top tall.
		if (nBoundW != 0 && nBoundH != 0)
		{
			pRect = NR_LabelContextDrawMultilineText(pText, true, 0, 0, nBoundW, nBoundH, s_pCanvas, s_pContext);
			nCharWidth		= pRect.width();
			nCharHeight		= pRect.height();
		}
		else
		{
			float fTempWidth = s_pContext.measureText(pText);
			nCharWidth	= (int)(0.5f + fTempWidth);
			nCharHeight	= fontMetrics.bottom - fontMetrics.top;
		}


		if (0 != nStroke)
		{
			// A 100-px label with a stroke of 3 becomes 106 px wide.
			nCharWidth = nCharWidth + 2*nStroke;
		}

		nSpriteWidth	= nCharWidth;
		nSpriteHeight	= nCharHeight;
		
		// A label larger than the whole atlas can never fit, even after a clear.
		if( nCharHeight > NR_LABEL_MANAGER_CONTEXT_H || nCharWidth > NR_LABEL_MANAGER_CONTEXT_W )
		{
			nativeSetTextArea(-1, 0, 0, 0, 0);
			return -1;
		}
		else if( s_numText >= NR_LABEL_MANAGER_TEXT_MAX )
		{
			// The count limit reports the same 0 as running out of space.
			nativeSetTextArea(0, 0, 0, 0, 0);
			return 0;
		}
	
		// move to the next line
		if( s_posX + nSpriteWidth > NR_LABEL_MANAGER_CONTEXT_W ) 
		{
			// Starts a new row at s_maxH, the lowest bottom edge so far, with no vertical gap
			// added. With s_posX=1000, a 50-px sprite gives 1050>1024, so x resets to 2.
			s_posY = s_maxH;
			s_posX = NR_LABEL_MANAGER_TEXT_GAP;
		}
	
		// no room
		if( s_posY + nSpriteHeight > NR_LABEL_MANAGER_CONTEXT_H )
		{
			// Returns without drawing; a row wrap made above stays in effect.
			nativeSetTextArea(0, 0, 0, 0, 0);
			return 0;
		}
	
		// record
		s_numText++;
	

		// nAlign 1 means right, 0 means center, and anything else means left. Paint.Align anchors
		// the text at the given x, so x moves to the box's right edge or middle: a width of 106
		// with stroke 3 gives a center offset of 50.
		if (nBoundW != 0 && nBoundH != 0)
		{
			Paint.Align textAlign = Paint.Align.LEFT;
			int nAlignFixX = 0;
			if (nAlign == 1)
			{
				textAlign = Paint.Align.RIGHT;
				nAlignFixX = nCharWidth - 2*nStroke;
			}
			else if (nAlign == 0)
			{
				textAlign = Paint.Align.CENTER;
				nAlignFixX = (nCharWidth - 2*nStroke)/2;
			}
			s_pContext.setTextAlign(textAlign);
	
			NR_LabelContextDrawMultilineText(pText, false, s_posX+nStroke + nAlignFixX, s_posY, nBoundW, nBoundH, s_pCanvas, s_pContext);
		}
		else
		{
			s_pContext.setTextAlign(Paint.Align.LEFT);
			// Baseline at s_posY-top puts the glyph tops at s_posY.
			s_pCanvas.drawText(pText,s_posX + nStroke, s_posY - fontMetrics.top, s_pContext);
		}

		// Reports the sprite's atlas rectangle in pixels.
		nativeSetTextArea(1, s_posX, s_posY, nSpriteWidth, nSpriteHeight);
	
		// offset
		s_posX += NR_LABEL_MANAGER_TEXT_GAP + nSpriteWidth;
		s_posY += 0;
		// s_maxH both starts the next row and decides how many rows GetImageBuffer copies.
		if( s_maxW < s_posX ) s_maxW = s_posX;
		if( s_maxH < (s_posY + nSpriteHeight) ) s_maxH = s_posY + nSpriteHeight;
		return 1;
	}

	/**
	 * Copies the atlas's full 1024-px width but only the smallest power-of-two height, starting at
	 * 32, that covers s_maxH, capped at 512. An s_maxH of 70 gives 128 rows.
	 */
	private static void NR_LabelContextGetImageBuffer()
	{
		int nWidth = NR_LABEL_MANAGER_CONTEXT_W;
		int nHeight = 32;
		while(nHeight < s_maxH) nHeight = nHeight*2;
		if(nHeight > NR_LABEL_MANAGER_CONTEXT_H) nHeight = NR_LABEL_MANAGER_CONTEXT_H;
		
		s_byBuf = new int[nWidth*nHeight];
		s_pBitmap.getPixels(s_byBuf,0,nWidth,0,0,nWidth,nHeight);
		nativeSetImageBuffer(s_byBuf, nWidth, nHeight);
	}
	
	/**
	 * True for code points up to 0x24F (ASCII through Latin Extended-B, so digits and ASCII
	 * punctuation too), Latin Extended Additional, Latin Extended-C and Latin Extended-D. The
	 * hyphen is excluded so a line may break after it; CJK and other scripts may break anywhere.
	 */
	public static boolean isLatin(Character c) 
	{
		int code = c;
		
		if ('-' == c.charValue())
		{
			return false;
		}
		
		if ((0 <= code && code <= 0x24F))
		{
			return true;
		}
		
		if ((0x1E00 <= code && code <= 0x1EFF))
		{
			return true;
		}
		if ((0x2C60 <= code && code <= 0x2C7F))
		{
			return true;
		}
		
		if ((0xA720 <= code && code <= 0xA7FF))
		{
			return true;
		}
		
		return false;
	}

//--for textlabel-------------------------

	private static int TEXTURE_WIDTH = 1024;				//creating bitmap width
	private static int TEXTURE_HEIGHT = 1024;					//creating bitmap height

	/**
	 * Reallocated on every MakeTextLabelTexture call, 1024*1024 ints.
	 */
	private static int pixelBuffer[] = null;
	/**
	 * Created on the first MakeTextLabelTexture call and kept for all later ones.
	 */
	private static Bitmap bitmap = null;
	private static Canvas canvas = null;
	private static Paint paint = null;
	
	private static native void nativeSetDestResSize(int nWidth, int nHeight);
	private static native void nativeSetTextureSize(int nWidth, int nHeight);
	private static native void nativeSetTextureImageBuffer(int[] nTextureData);
	/**
	 * Renders one label at the bitmap's origin, picks a texture size, copies pixels into
	 * pixelBuffer, clears the bitmap, then reports buffer, texture size and text size to native
	 * code in that order. width and height are starting sizes for single-line text and are
	 * replaced in wrapped mode.
	 */
	public static void MakeTextLabelTexture(byte[] str, int width, int height, int nBoundW, int nBoundH, int fontSize , int isStroke)
	{
		// Requests a collection before the large buffer allocation below.
		System.gc();
		int nCharWidth = 0;
		int nCharHeight = 0;
		String pText = null;
		try 
		{
			
			pText = new String(str, "UTF-8");

		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			return ;
		}

		if(bitmap == null)
		{
			bitmap = Bitmap.createBitmap(TEXTURE_WIDTH, TEXTURE_HEIGHT, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.setDensity(DisplayMetrics.DENSITY_DEFAULT);

			paint = new Paint();
			Typeface fontToUse = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			paint.setTypeface(fontToUse);
			paint.setARGB(0xFF,0xFF,0xFF,0xFF);
			paint.setAntiAlias(true);
		}

		pixelBuffer = new int[TEXTURE_WIDTH*TEXTURE_HEIGHT];

		// Outline only, with a fixed width of 3, unlike the atlas path's FILL_AND_STROKE with a
		// caller-chosen width.
		if( isStroke > 0 )
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);

		}
		else
		{
			paint.setStyle(Paint.Style.FILL);
		}

		paint.setTextSize(fontSize);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Wraps as NR_LabelContextDrawMultilineText does, but line spacing is
		// descent+(top-ascent)+2 and widths are truncated. With top=-32, ascent=-28 and descent=7,
		// the gap is 5 and each line advances 37.
		if( nBoundW > 0 )
		{
			// Find nCharWidth & nCharHeight
			int nLength = pText.length();
			CharSequence	strSeq = pText.subSequence(0, nLength);
			int nInd = 0;
			int nPosX = 0;
			int nPosY = 0;	
			int nBreakInd = 0;
			int nBreakIndTmp = 0;
			int nWidthTmp = 0;
			
			int nFontHeight = -fontMetrics.top;
			int nFontGap = fontMetrics.descent + (fontMetrics.top - fontMetrics.ascent) + 2;

			while (nInd < nLength) 
			{
				nPosY += nFontHeight;
				nBreakInd = paint.breakText(strSeq, nInd, nLength, true, nBoundW, null);
				// avoid breaking a line inside a Latin word
				if (nBreakInd > 1) 
				{
					while (nInd + nBreakInd < nLength && isLatin(strSeq.charAt(nInd + nBreakInd)) && !Character.isWhitespace(strSeq.charAt(nInd + nBreakInd))) 
					{
						if (--nBreakInd <= 1) 
						{
							break;
						}
					}
				}
				// let the line consume the whitespace at the break
				if (nInd + nBreakInd < nLength && Character.isWhitespace(strSeq.charAt(nInd + nBreakInd))) 
				{
					nBreakInd++;
				}
				nBreakIndTmp = 0;
				for (; nBreakIndTmp < nBreakInd && '\n' != strSeq.charAt(nInd + nBreakIndTmp); nBreakIndTmp++);
				if (nBreakIndTmp < nBreakInd) 
				{
					nBreakInd = nBreakIndTmp + 1;
				} 
				else 
				{
					nBreakIndTmp = nBreakInd;
				}
				nWidthTmp = (int)paint.measureText(strSeq, nInd, nInd + nBreakIndTmp);
				canvas.drawText(strSeq, nInd, nInd + nBreakIndTmp, nPosX, nPosY - fontMetrics.descent + 1, paint);

				if (nCharWidth < nWidthTmp) 
				{
					nCharWidth = nWidthTmp;
				} 
				nInd += nBreakInd;
				nPosY += nFontGap;
				nCharHeight = nPosY;
			}

			// Rounds up to powers of two from 1: a 300x37 label gets a 512x64 texture.
			int nTmp = 1;
			while( nTmp < nCharWidth) nTmp *= 2;
			width = nTmp;

			nTmp = 1;
			while( nTmp < nCharHeight) nTmp *= 2;
			height = nTmp;

			// The destination offset shifts the copy down and right by half the spare space,
			// centering the text: for 300x37 in 512x64, 13 rows and 106 columns.
			bitmap.getPixels(pixelBuffer, (height - nCharHeight)/2 * width + (width - nCharWidth)/2, width, 0, 0, width, height);

		}
		else
		{
			// getTextBounds gives the tight ink box. width and height start at no less than 2 and
			// double until they cover it, so a caller's 2 and 90-px text give 128, while a
			// starting 100 and 150-px text give 200.
			Rect bounds = new Rect();
			
			paint.getTextBounds(pText, 0, pText.length(), bounds);

			nCharWidth	= bounds.width();
			nCharHeight	= bounds.height();

			if( width < 2 )	width = 2;
			if( height < 2 ) height = 2;
			
			while( width < nCharWidth) width = width*2;	// fill up
			while( height < nCharHeight) height = height*2;	// fill up

			// Shifting by -left and placing the baseline at height-bottom puts the ink box's
			// top-left at (0,0).
			canvas.drawText(pText,-bounds.left,nCharHeight-bounds.bottom,paint);
			bitmap.getPixels(pixelBuffer, (height - nCharHeight)/2 * width + (width - nCharWidth)/2, width, 0, 0, width, height);
		}
		// Clearing after the copy leaves the shared bitmap blank for the next label.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		nativeSetTextureImageBuffer(pixelBuffer);
		nativeSetTextureSize(width, height);
		nativeSetDestResSize(nCharWidth, nCharHeight);
		
	}

//--end for textlabel---------------------

//-----------------------------------------------
	public static int ZR_NetworkState() 
	{
		System.out.println("ZR_NetworkState");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		System.out.println("ZR_NetworkState 1");
		NetworkInfo mobile3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		System.out.println("ZR_NetworkState 2");
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		System.out.println("ZR_NetworkState 3");

		// Result: 0 means no connection, 1 mobile only, 2 Wi-Fi only, 3 both with mobile active or
		// no active network reported, and 4 both with Wi-Fi active.
		int ret = 0;

		if (mobile3G != null && mobile3G.isConnected()) {
			ret += 1;
		}
		System.out.println("ZR_NetworkState 4");

		if (wifi != null && wifi.isConnected()) {
			ret += 2;
		}
		System.out.println("ZR_NetworkState 5");

		if (ret == 3) // connected 3G and WIFI
		{
			System.out.println("ZR_NetworkState 6");
			NetworkInfo curNetwork = cm.getActiveNetworkInfo();
			System.out.println("ZR_NetworkState 7");

			if (curNetwork != null) {
				String netType = curNetwork.getTypeName();
				System.out.println("ZR_NetworkState 8");

				if (netType.equals("WIFI"))
					ret += 1;
			}
		}

		System.out.println("ZR_NetworkState ret " + ret);
		return ret;		// WIFI/3G
	}

	private static native void nativeSetNoticeStringBuffer(byte[] text);
	private static native void nativeSetErrorStringBuffer(byte[] text);
	/**
	 * Runs the HTTP exchange synchronously on the calling thread. It returns -2 with no network
	 * and -1 on any exception, including a missing "result" or a non-numeric port. Otherwise it
	 * returns 1, even when the result code is not 100, so callers check ZR_GetResultNumber.
	 */
	public static int ZR_PreConnection(int bRelease , int language , String ver )
	{
		String lang = "en";
		// Language codes 0 to 6 map to tags; any other value falls back to "en".
		if( language == 0 )			lang = "ko";
		else if( language == 1 )	lang = "en";
		else if( language == 2 )	lang = "fr";
		else if( language == 3 )	lang = "de";
		else if( language == 4 )	lang = "ja";
		else if( language == 5 )	lang = "zh-Hans";
		else if( language == 6 )	lang = "zh-Hant";
		else						lang = "en";
	
		System.out.println("ZR_PreConnection");
		String type = "serverip";
		String appid  = activity.getPackageName();
		String macid = NR_DeviceGetMacAddr();
		// Request fields are type, ver, lang, appid and macid.
		String post = "{\"type\":\""+type+"\",\"ver\":\""+ver+"\",\"lang\":\""+lang+"\",\"appid\":\""+appid+"\",\"macid\":\""+macid+"\"}";
		
		System.out.println("ZR_PreConnection - " + post);

		String result = "";

		if( ZR_NetworkState() == 0 )
		{
			System.out.println("ZR_PreConnection - network connect fail!!");
			return -2;
		}
	
		DefaultHttpClient defaultClient = new DefaultHttpClient();
		try
		{
			HttpPost httpPost;

			if( bRelease == 0 )
				httpPost = new HttpPost(PRECONNECTION_DEV_SERVER);
			else
				httpPost = new HttpPost(PRECONNECTION_LIVE_SERVER);

			httpPost.setHeader("Content-type","application/json");
			httpPost.setHeader("charset" , "utf-8");
			// The DEFAULT flag wraps the Base64 text with line breaks; the server reply is
			// expected in the same encoding.
			post = encodeBase64(post);
			
			StringEntity postEntity = new StringEntity(post, "UTF-8");
			httpPost.setEntity(postEntity);

			HttpResponse response = defaultClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			result = EntityUtils.toString(httpEntity);
			
			// A decode failure yields null, which makes the JSONObject constructor throw and ends
			// in -1.
			result = decodeBase64(result);
			System.out.println(result);
			
			JSONObject jObject = new JSONObject( result );
			int resultCode = 0;
			String temp = null;
			
			// Stored before the branch, so any parsed code, not only 100, reaches
			// ZR_GetResultNumber.
			resultCode = jObject.getInt("result");
			NoticeResult = resultCode;
			if( resultCode == 100 ){
				temp = jObject.getString("ip");
				// "ip" holds "host,port". Exactly two tokens set both values; otherwise IPAddress
				// becomes null and Port keeps its old value. "a,7000" gives host "a" and port
				// 7000.
				StringTokenizer st = new StringTokenizer(temp, ",");
				String ip = null;
				String port = null;
			
				if( st.countTokens() == 2 ){
					ip = st.nextToken();
					port = st.nextToken();
				}
				IPAddress = ip;
				if (port != null)
					Port = Integer.parseInt( port );
				
			}
			
			String comment = null;
			
			// comment
			try{ 
				System.out.println("parse comment");
				// Optional: getString throws when the key is missing, which leaves NoticeComment
				// unchanged and skips the native notice.
				comment = jObject.getString("comment"); 
			}
			catch( Exception e){ comment = null; };
			if( comment != null )
			{
				NoticeComment = comment;
				System.out.println("parse comment : " + NoticeComment);
				// getBytes uses the platform default charset, UTF-8 on Android.
				nativeSetNoticeStringBuffer(NoticeComment.getBytes());
			}
			
			// add tapjoy on/off , ping, timeout time
				// tapjoy
				try{ 
					// tapjoy, ping and timeout are each optional, but a present, non-numeric value
					// makes parseInt throw into the outer catch, returning -1 after earlier fields
					// were already stored.
					temp = jObject.getString("tapjoy"); }
				catch( Exception e){ temp = null; };
				if( temp != null )
				{
					TapjoyOn = Integer.parseInt( temp );
				}
				
				// ping
				try{ 
					temp = jObject.getString("ping"); }
				catch( Exception e){ temp = null; };
				if( temp != null )
				{
					TimePing = Integer.parseInt( temp );
				}
				
				// timeout
				try{ 
					temp = jObject.getString("timeout"); }
				catch( Exception e){ temp = null; };
				if( temp != null )
				{
					TimeTimeout = Integer.parseInt( temp );
				}
			
		}		
		catch( Exception e )
		{
			e.printStackTrace();
			// The exception's toString text goes to native code as the error string.
			JsonErr = e.toString();
			System.out.println("ZR_PreConnection - error : " + JsonErr);
			if (JsonErr != null) {
				nativeSetErrorStringBuffer( JsonErr.getBytes() );
			}
			return -1;
		}
		finally
		{
			// Runs on every path after the client exists, including the -1 return.
			defaultClient.getConnectionManager().shutdown();
		}
		
		return 1;
	}
	
	/**
	 * Getters return what the last ZR_PreConnection stored: 0 or null before any successful parse.
	 */
	public static int ZR_GetPort()
	{
		return Port;
	}

	public static String ZR_GetIPAddr()
	{
		return IPAddress;
	}
	
	public static int ZR_GetResultNumber()
	{
		return NoticeResult;		
	}

	public static int ZR_GetTapjoyOn()
	{
		return TapjoyOn;		
	}

	public static int ZR_GetTimePing()
	{
		return TimePing;		
	}

	public static int ZR_GetTimeTimeout()
	{
		return TimeTimeout;		
	}
	
	/**
	 * Encodes the UTF-8 bytes with line-wrapped Base64; any exception, including null input,
	 * returns null.
	 */
	static public String encodeBase64(String text)
	{
		try
		{
			return new String(encodeBase64(text.getBytes("UTF-8")),"UTF-8");			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	static public byte[] encodeBase64(byte[] text) { 
		return Base64.encode(text, Base64.DEFAULT); 
	}
	 
	/**
	 * Null input, invalid Base64 or a null decode result all end in null through the catch.
	 */
	static public String decodeBase64(String text) 
	{
		try
		{
			return new String(decodeBase64(text.getBytes("UTF-8")),"UTF-8");			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Base64.decode throws IllegalArgumentException on bad input, turned here into null.
	 */
	static public byte[] decodeBase64(byte[] text) 
	{ 
		byte[] temp = null;
		try
		{
			temp = Base64.decode(text, Base64.DEFAULT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return temp;
	}

	/**
	 * Hashes the UTF-8 bytes; the output format is whatever WrapperUtility.CC_MD5 returns.
	 */
	static public String HashMD5(String text) throws UnsupportedEncodingException
	{
		return WrapperUtility.CC_MD5(text.getBytes("UTF-8"));
	}

	private static native void nativeLebiViewOnFinish();

	/**
	 * The bytes are decoded with the platform default charset; when the view closes, the native
	 * side is notified.
	 */
	public static void LebiLaunchView(byte[] text) {
		IPostWebView cb = new IPostWebView() {
			public void onWebViewFinish() {
				nativeLebiViewOnFinish();
			}
		};

		PostWebView pwv = new PostWebView(activity, cb);
		pwv.launchView(new String(text));
	}
	
	/**
	 * Needs wrapperView from setActivity; the image is requested as RGBA, and CBref and param pass
	 * through unchanged.
	 */
	public static void GetUserImgFromUrl(String idx, String url, int CBref, int width, int height, int param)
	{
		Log.d("devuser", "GetUserImgFromUrl idx=" + idx + " url=" + url + " CBref=" + CBref + " width=" + width + " height=" + height + " param=" + param);
		GetImageFromUrl getUrl = new GetImageFromUrl(wrapperView);
		getUrl.getImage( idx, url, GetImageFromUrl.ImgType_RGBA, CBref, width, height, param);
	}
	
	/**
	 * Non-static inner class, so creating one needs an enclosing instance such as getInstance();
	 * it behaves like the callback built in LebiLaunchView.
	 */
	class WebViewCB implements IPostWebView {
		public void onWebViewFinish() {
			WrapperUserDefined.nativeLebiViewOnFinish();
		}
	}
}
