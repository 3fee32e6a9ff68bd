/*
 * Checks the activity's life cycle as the game sees it: nothing is stepped until the surface
 * starts, and then the init and every step run on the GL thread. Pausing stops the steps and drops
 * input, while resuming or rotating the device lets the steps go on in the same activity.
 */
package game;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.daldavel.tinypang.normal.freefull.google.global.android.common.R;
import com.daldavel.wrapper.WrapperRenderer;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LifecycleTest extends GameTest {
	@Test
	public void launchStepsTheGameOnTheGlThread() throws Exception {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.glsurfaceview).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.hideDefaultInputContainer).getVisibility());
		// The game is not stepped before the surface exists.
		assertEquals(0, Game.count("nativeProcess"));

		startSurface();
		Game.Call step = Game.await("nativeProcess", 20);
		assertNotNull("the timer steps the game again and again", step);
		// Init and the repeated step run on one thread, and its name marks it as the GL thread.
		assertEquals(Game.calls("nativeInit").get(0).thread, step.thread);
		assertTrue(step.thread.startsWith("GLThread"));
	}

	@Test
	@Config(shadows = Game.SlowMainThread.class)
	public void pauseAndResumeReachTheGame() throws Exception {
		startSurface();
		Game.await("nativeProcess", 3);

		controller.pause();
		assertNotNull(Game.await("nativePause"));
		assertTrue("paused, though the GL thread ended the pause first",
				until(() -> field(WrapperRenderer.class, renderer(), "rendererState").equals(2)));
		int steps = Game.count("nativeProcess");
		activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// Gives a step time to slip through; the count must not move, and the key sent during the
		// pause must not reach the game later either.
		Thread.sleep(200);
		assertEquals("no step while paused", steps, Game.count("nativeProcess"));

		controller.resume();
		assertNotNull(Game.await("nativeResume"));
		assertNotNull(Game.await("nativeResumeClet"));
		assertNotNull("the steps go on", Game.await("nativeProcess", steps + 10));
		assertEquals("input while paused was dropped", 0, Game.count("nativeOnEvent"));
	}

	@Test
	public void turningTheDeviceKeepsTheGameRunning() throws Exception {
		startSurface();
		Game.await("nativeProcess", 3);
		Configuration portrait = activity.getResources().getConfiguration();
		// A landscape configuration made by swapping the portrait width and height, fed to the
		// same controller to simulate turning the device.
		Configuration land = new Configuration(portrait);
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		land.screenWidthDp = portrait.screenHeightDp;
		land.screenHeightDp = portrait.screenWidthDp;
		controller.configurationChange(land);
		assertSame("the same activity goes on", activity, controller.get());
		assertNotNull("the steps go on", Game.await("nativeProcess", Game.count("nativeProcess") + 10));
	}
}
