package game;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.daldavel.module.ModuleManager;
import com.daldavel.tinypang.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperDirtyRenderer;
import com.daldavel.wrapper.WrapperRenderer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity as the program does, through Robolectric, with the natives recorded by
 * Game; the host's part (the surface that GLSurfaceView would create) is done by startSurface.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void launch() {
		Game.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * The game ends with the test, and its timer thread with it: the timer's handshake with the GL
	 * thread is static, so it is left as a new game finds it. So do its modules, which the
	 * ModuleManager singleton would otherwise keep for the next launch.
	 */
	@After
	public void endGame() throws Exception {
		ModuleManager.getInstance().destroy();
		if (activity == null || !field(WrapperRenderer.class, renderer(), "isRendererInit").equals(true))
			return;
		renderer().onDestroy();
		Thread timer = (Thread) field(WrapperDirtyRenderer.class, renderer(), "timerThread");
		Object timerSyncKey = field(WrapperDirtyRenderer.class, null, "timerSyncKey");
		while (timer.isAlive()) {
			// a timer parked by a pause, or waiting on a GL thread that has gone, is woken to end
			synchronized (timerSyncKey) {
				timerSyncKey.notifyAll();
			}
			timer.join(100);
		}
		CountDownLatch flushed = new CountDownLatch(1);
		view().queueEvent(flushed::countDown);
		flushed.await(2, TimeUnit.SECONDS);
		Field wait = WrapperDirtyRenderer.class.getDeclaredField("isTimerThreadWait");
		wait.setAccessible(true);
		wait.set(null, false);
	}

	protected WrapperRenderer renderer() throws Exception {
		return (WrapperRenderer) field(WrapperActivity.class, activity, "wrapperRenderer");
	}

	protected GLSurfaceView view() throws Exception {
		return (GLSurfaceView) field(WrapperActivity.class, activity, "wrapperView");
	}

	/** The host's part: the surface is created once, on the GL thread. */
	protected void startSurface() throws Exception {
		final WrapperRenderer renderer = renderer();
		view().queueEvent(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
			}
		});
		Game.await("nativeInit");
	}

	/** Waits up to 10 s until another thread has made the condition true; answers whether it has. */
	protected static boolean until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
			if (condition.call()) return true;
		return condition.call();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Object field(Class<?> owner, Object target, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
