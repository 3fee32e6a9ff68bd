/*
 * Robolectric shadows replace the app's native methods, and a few Java ones. Each call is appended
 * to one shared list with its name, its arguments and the calling thread, instead of reaching a
 * native library. Tests read that list through calls, count and await. await blocks on the list's
 * monitor, which record notifies, so a test can wait for work done on the GL or timer thread.
 * clear empties the list between tests.
 */
package game;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.daldavel.module.AppStateAdapter;
import com.daldavel.module.spider.Spider;
import com.daldavel.tinypang.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.wrapper.GetImageFromUrl;
import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperRenderer;
import com.daldavel.wrapper.WrapperUserDefined;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What reached the game: the shadows below (named in robolectric.properties) record each call of
 * a native method, with the thread that made it.
 */
public class Game {
	/**
	 * One recorded call; thread holds the name of the thread that made it, so a test can tell the
	 * GL thread from the main one.
	 */
	public static final class Call {
		public final String name;
		public final String thread;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.thread = Thread.currentThread().getName();
			this.args = args;
		}
	}

	/**
	 * Shared by every thread that calls a native, so each access locks the list itself.
	 */
	private static final List<Call> calls = new ArrayList<>();

	static void record(String name, Object... args) {
		synchronized (calls) {
			calls.add(new Call(name, args));
			// Wakes each await waiting on this monitor, so it rechecks the count at once rather
			// than after its 50 ms wait.
			calls.notifyAll();
		}
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}

	public static List<Call> calls(String name) {
		// A copy made under the lock, so the caller can walk it while other threads keep
		// recording.
		List<Call> found = new ArrayList<>();
		synchronized (calls) {
			for (Call c : calls) if (c.name.equals(name)) found.add(c);
		}
		return found;
	}

	public static int count(String name) {
		return calls(name).size();
	}

	/** Waits until the game has had n calls of that name, and returns the last; null after 10 s. */
	public static Call await(String name, int n) throws InterruptedException {
		// wait(50) releases the lock and wakes at least every 50 ms to recheck the count and the
		// deadline; count locks the same monitor again, which the reentrant lock allows.
		long end = System.currentTimeMillis() + 10000;
		synchronized (calls) {
			while (count(name) < n && System.currentTimeMillis() < end) calls.wait(50);
		}
		List<Call> found = calls(name);
		// Gives the last call of that name, which can be past the n-th if more arrived:
		// await("nativeProcess", 2) after three calls returns the third.
		return found.size() < n ? null : found.get(found.size() - 1);
	}

	/**
	 * Waits for the first call of that name, but returns the last one recorded by then.
	 */
	public static Call await(String name) throws InterruptedException {
		return await(name, 1);
	}

	@Implements(WrapperRenderer.class)
	public static class Renderer {
		@Implementation protected static void nativeInit() { record("nativeInit"); }
		@Implementation protected static void nativeOnEvent(int[] event) { record("nativeOnEvent", event); }
		@Implementation protected static void nativeProcess() { record("nativeProcess"); }
		@Implementation protected static void nativePause() { record("nativePause"); }
		@Implementation protected static void nativeResume() { record("nativeResume"); }
		@Implementation protected static void nativeResumeClet() { record("nativeResumeClet"); }
		@Implementation protected static void nativeDestroy() { record("nativeDestroy"); }
		@Implementation protected static void nativeInappPurchase() { record("nativeInappPurchase"); }
	}

	@Implements(WrapperJinterface.class)
	public static class Jinterface {
		/**
		 * Records userInputString as it is when the GL thread runs the call, not when the call was
		 * queued.
		 */
		@Implementation protected static void nativeDefaultUserInput() { record("nativeDefaultUserInput", WrapperJinterface.userInputString); }
		@Implementation protected static void nativeUserInput(int cb, int index, int code) { record("nativeUserInput", cb, index, code); }
		@Implementation protected static void nativeDownloadProcess() { record("nativeDownloadProcess"); }
		@Implementation protected static void nativeForceStopDownload() { record("nativeForceStopDownload"); }
	}

	@Implements(GyroManager.class)
	public static class Gyro {
		@Implementation protected static void nativeAccelerometer(float x, float y, float z) { record("nativeAccelerometer", x, y, z); }
	}

	@Implements(MainActivity.class)
	public static class Main extends ShadowActivity {
		@Implementation protected static void jniResultGoogleSignIn(int signInResult) { record("jniResultGoogleSignIn", signInResult); }
	}

	@Implements(WrapperUserDefined.class)
	public static class UserDefined {
		@Implementation protected static void jniRequestLebiBalance() { record("jniRequestLebiBalance"); }
		@Implementation protected static void nativeLebiViewOnFinish() { record("nativeLebiViewOnFinish"); }
		@Implementation protected static void nativeSetImageBuffer(int[] data, int width, int height) { record("nativeSetImageBuffer", data, width, height); }
		@Implementation protected static void nativeSetTextArea(int value, int x, int y, int width, int height) { record("nativeSetTextArea", value, x, y, width, height); }
		@Implementation protected static void nativeSetDestResSize(int width, int height) { record("nativeSetDestResSize", width, height); }
		@Implementation protected static void nativeSetTextureSize(int width, int height) { record("nativeSetTextureSize", width, height); }
		/**
		 * The cast keeps the array as the single recorded argument.
		 */
		@Implementation protected static void nativeSetTextureImageBuffer(int[] data) { record("nativeSetTextureImageBuffer", (Object) data); }
		/**
		 * Stored as a String decoded with the platform's default charset, so a test can compare
		 * text.
		 */
		@Implementation protected static void nativeSetNoticeStringBuffer(byte[] text) { record("nativeSetNoticeStringBuffer", new String(text)); }
		@Implementation protected static void nativeSetErrorStringBuffer(byte[] text) { record("nativeSetErrorStringBuffer", new String(text)); }
	}

	@Implements(GetImageFromUrl.class)
	public static class ImageFromUrl {
		@Implementation protected static void jniResultGetImageFromUrl(String idx, int cbRef, byte[] imgData, int imgSize, int width, int height, int param) {
			record("jniResultGetImageFromUrl", idx, cbRef, imgData, imgSize, width, height, param);
		}
	}

	/**
	 * For a test that names it: a main thread that is slow to go on after it queues work, so the
	 * GL thread runs that work first (before a detach that ends the GL thread, for one).
	 */
	@Implements(GLSurfaceView.class)
	public static class SlowMainThread extends ShadowGLSurfaceView {
		@RealObject GLSurfaceView view;

		@Implementation protected void queueEvent(Runnable r) throws InterruptedException {
			// Calls GLSurfaceView's own queueEvent through the reflector, past this shadow, so the
			// work is still queued on the GL thread.
			reflector(Queue.class, view).queueEvent(r);
			// Only the main thread is slowed, by 300 ms; a queueEvent from any other thread
			// returns at once.
			if (Looper.myLooper() == Looper.getMainLooper()) Thread.sleep(300);
		}

		@ForType(GLSurfaceView.class)
		interface Queue {
			@Direct void queueEvent(Runnable r);
		}
	}

	/** Each lifecycle step that reaches a module, recorded with the module. */
	@Implements(AppStateAdapter.class)
	public static class Module {
		@RealObject AppStateAdapter module;
		/**
		 * Records the step with the module it reached, so a test can tell two modules apart.
		 */
		void hear(String step) { record(step, module); }
		/**
		 * Only these six steps are recorded; the restarted, focus, result and new-intent steps go
		 * unrecorded.
		 */
		@Implementation protected void onActivityCreated() { hear("onActivityCreated"); }
		@Implementation protected void onActivityStarted() { hear("onActivityStarted"); }
		@Implementation protected void onActivityResumed() { hear("onActivityResumed"); }
		@Implementation protected void onActivityPaused() { hear("onActivityPaused"); }
		@Implementation protected void onActivityStopped() { hear("onActivityStopped"); }
		@Implementation protected void onActivityDestroyed() { hear("onActivityDestroyed"); }
	}

	/** Spider's natives; (un)initialize are recorded with the module. */
	@Implements(Spider.class)
	public static class SpiderNatives extends Module {
		/**
		 * Recorded through hear, so the call carries the Spider it was made on.
		 */
		@Implementation protected void jniInitialize() { hear("jniInitialize"); }
		@Implementation protected void jniUninitialize() { hear("jniUninitialize"); }
		@Implementation protected void jniResponseListener(int listener, String eventCode, int errorCode, int request, Object results) {
			// Recorded with its arguments only, not the module.
			record("jniResponseListener", listener, eventCode, errorCode, request, results);
		}
	}
}
