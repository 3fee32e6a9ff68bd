/*
 * Covers the dialogs that gate the download, the download view with its progress and exit button,
 * the skin bars around a viewport smaller than the screen, and the background image. Dialogs are
 * opened by id (16 to 22), checked by title and by staying open on Back, and answered by pressing
 * a button, with the main looper idled after each step. Wi-fi and storage state are set through
 * Robolectric shadows before a chain of dialogs starts. The viewport size lives in static fields,
 * which are reset after each test.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.daldavel.tinypang.normal.freefull.google.global.android.common.R;
import com.daldavel.wrapper.WrapperJinterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class ScreensTest extends GameTest {
	/**
	 * Positive, negative and neutral dialog buttons.
	 */
	private static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE, MID = AlertDialog.BUTTON_NEUTRAL;

	@After
	public void resetViewport() {
		// These static sizes would otherwise stay set for the next test, since viewport() writes
		// them directly.
		WrapperJinterface.ScreenWidth = 0;
		WrapperJinterface.ScreenHeight = 0;
	}

	private void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-fi as connected and available, or disconnected and unavailable.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	/** The dialog on the screen, checked to be the one titled so and to stay open on Back. */
	private AlertDialog shown(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		// Sends Back down and up, so the isShowing check shows the dialog ignores Back.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(title + " stays open on Back", d.isShowing());
		return d;
	}

	private void press(String title, int button) {
		shown(title).getButton(button).performClick();
		idle();
	}

	private void open(int id, String title, int button) {
		activity.showDialog(id);
		press(title, button);
	}

	@Test
	public void licenceChainStartsTheDownloadOverWifi() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wifi(true);
		// With storage mounted and Wi-fi on, the chain License, SD-Card Notice, Wi-fi Notice ends
		// by starting the download.
		open(16, "License", OK);
		press("SD-Card Notice", OK);
		press("Wi-fi Notice", OK);
		assertNotNull(Game.await("nativeDownloadProcess"));
	}

	@Test
	public void withoutWifiRetryOrMobileData() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wifi(false);
		open(17, "SD-Card Notice", OK);
		// With no Wi-fi, OK on the error leads to the recheck error, and OK there starts the
		// download anyway, the first download call.
		press("Wi-fi Error", OK);
		press("Wi-fi recheck error", OK);
		assertNotNull(Game.await("nativeDownloadProcess", 1));
		// The neutral button on Wi-fi Error also starts a download, the second call.
		open(20, "Wi-fi Error", MID);
		assertNotNull(Game.await("nativeDownloadProcess", 2));
		wifi(true);
		// With Wi-fi back, OK on Wi-fi Error goes on to the Wi-fi Notice instead of ending the
		// activity.
		open(20, "Wi-fi Error", OK);
		shown("Wi-fi Notice");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void everyRefusalFinishes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Each entry is dialog id, title and the button that refuses; each refusal must finish the
		// activity.
		Object[][] refusals = { { 16, "License", NO }, { 17, "SD-Card Notice", NO }, { 18, "SD-Card Error", OK },
				{ 19, "Wi-fi Notice", NO }, { 20, "Wi-fi Error", NO }, { 21, "Wi-fi recheck error", NO }, { 22, "Download error", OK } };
		for (Object[] r : refusals) {
			open((Integer) r[0], (String) r[1], (Integer) r[2]);
			assertTrue(r[1] + " finishes", activity.isFinishing());
			// Resets the finished flag so the next refusal is checked on an activity that has not
			// finished.
			ReflectionHelpers.setField(android.app.Activity.class, activity, "mFinished", false);
		}
		// With storage removed, accepting the SD notice leads to the storage error dialog rather
		// than ending.
		open(17, "SD-Card Notice", OK);
		shown("SD-Card Error");
		assertFalse("storage not mounted leads to the error, not the end", activity.isFinishing());
	}

	@Test
	public void downloadViewShowsProgressAndItsExitStopsTheDownload() throws Exception {
		activity.initializeDownloadView();
		activity.InitializeExitButton();
		activity.InitializeProgressStatus("Downloading");
		activity.showDownloadView(true);
		View exit = activity.findViewById(R.id.DView_Exit_Btn), status = activity.findViewById(R.id.ProgressStatus);
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals("Downloading", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
		// With no skins set, the exit button sits at the top of the parent and the progress status
		// at the bottom.
		assertEquals(RelativeLayout.TRUE, rule(R.id.DView_Exit_Btn, RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(RelativeLayout.TRUE, rule(R.id.ProgressStatus, RelativeLayout.ALIGN_PARENT_BOTTOM));
		activity.ProgressBarStatus(3, 8);
		// 3 of 8 is 37.5 percent, and the bar shows 37.
		assertEquals(37, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());

		// The exit button stops the download but leaves the activity running.
		exit.performClick();
		assertNotNull(Game.await("nativeForceStopDownload"));
		assertFalse(activity.isFinishing());
		activity.showDownloadView(false);
		assertEquals(View.GONE, exit.getVisibility());
		assertEquals(View.GONE, status.getVisibility());
	}

	private static final int TOP = R.id.Skin_for_CENTER_TOP, BOTTOM = R.id.Skin_for_CENTER_BOTTOM, LEFT = R.id.Skin_for_CENTER_LEFT;

	private View skin(int id) {
		return activity.findViewById(id);
	}

	private int rule(int id, int verb) {
		return ((RelativeLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).getRule(verb);
	}

	/** The game's viewport, smaller than the real screen by w and h. */
	private static void viewport(int w, int h) {
		// The viewport is 60 pixels narrower and 100 shorter than the real screen.
		WrapperJinterface.ScreenWidth = WrapperJinterface.GetRealScreenWidth() - w;
		WrapperJinterface.ScreenHeight = WrapperJinterface.GetRealScreenHeight() - h;
	}

	@Test
	public void centredViewportGetsSkinsAllRoundAndTheDownloadViewBetweenThem() {
		viewport(60, 100);
		activity.setSkinProperty(2);
		int[] ids = { TOP, BOTTOM, LEFT, R.id.Skin_for_CENTER_RIGHT };
		// The centred viewport splits the margins evenly: 100 leaves 50 above and below, and 60
		// leaves 30 on each side.
		int[] sizes = { 50, 50, 30, 30 };
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, skin(ids[i]).getVisibility());
			assertEquals(sizes[i], i < 2 ? skin(ids[i]).getLayoutParams().height : skin(ids[i]).getLayoutParams().width);
		}
		activity.InitializeExitButton();
		activity.InitializeProgressStatus("");
		// With skins present, the exit button and the status are placed next to the skins instead
		// of against the parent edges.
		assertEquals(TOP, rule(R.id.DView_Exit_Btn, RelativeLayout.BELOW));
		assertEquals(0, rule(R.id.DView_Exit_Btn, RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(BOTTOM, rule(R.id.ProgressStatus, RelativeLayout.ABOVE));
		assertEquals(0, rule(R.id.ProgressStatus, RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void topAndBottomViewportsSkinOneSideAndEqualSizesNone() {
		viewport(60, 100);
		// Value 1 puts the whole 100-pixel margin in the bottom skin and hides the top and the
		// side skins.
		activity.setSkinProperty(1);
		assertEquals(View.GONE, skin(TOP).getVisibility());
		assertEquals(View.VISIBLE, skin(BOTTOM).getVisibility());
		assertEquals(100, skin(BOTTOM).getLayoutParams().height);
		assertEquals("side skins only for the centred viewport", View.GONE, skin(LEFT).getVisibility());
		// With no margin, value 3 shows no top skin; the bottom keeps the height it was given
		// earlier.
		viewport(0, 0);
		activity.setSkinProperty(3);
		assertEquals(View.GONE, skin(TOP).getVisibility());
		assertEquals(100, skin(BOTTOM).getLayoutParams().height);
		viewport(60, 100);
		// With the margin back, value 3 puts all 100 pixels in the top skin.
		activity.setSkinProperty(3);
		assertEquals(View.VISIBLE, skin(TOP).getVisibility());
		assertEquals(100, skin(TOP).getLayoutParams().height);
	}

	@Test
	public void backgroundImageScalesShowsAndHides() {
		ImageView bg = activity.findViewById(R.id.image_bg);
		ImageView.ScaleType[] types = { ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END };
		// Flags 1 to 3 select start, centre and end fitting, in that order.
		for (int flag = 1; flag <= 3; flag++) {
			activity.setBackgroundImageProperty(flag);
			assertEquals(types[flag - 1], bg.getScaleType());
		}

		activity.initializeBackgroundImage();
		assertEquals(View.VISIBLE, bg.getVisibility());
		// The bitmap shown is 64 by 96 pixels.
		assertEquals(64, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
		assertEquals(96, ((BitmapDrawable) bg.getDrawable()).getBitmap().getHeight());
		activity.dismissBackgroundImage();
		assertEquals(View.GONE, bg.getVisibility());
	}
}
