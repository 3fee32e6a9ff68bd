package com.daldavel.wrapper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the game's renderers: owns the GL view and the state that the pause and resume steps
 * share between the UI thread, the timer thread and the GL thread. Every call into the game
 * runs on the GL thread.
 */
public abstract class WrapperRenderer implements GLSurfaceView.Renderer
{
	protected GLSurfaceView				wrapperView				= null;
	protected WrapperActivity			activity				= null;
	protected WrapperEventHandler		wrapperEventHandler		= WrapperEventHandler.getInstance();
	protected WrapperData				wrapperData				= WrapperData.getInstance();

	/**
	 * 0 pause queued, 1 native pause done, 2 view paused, 3 resume waiting for the GL queue,
	 * 4 native resume done, 5 running, 6 context lost.
	 */
	protected volatile int				rendererState			= 5;
	protected volatile boolean			isPaused				= false;
	protected volatile boolean			isFinish				= false;
	protected volatile boolean			isRendererInit			= false;
	protected volatile boolean			mIsConfirmQueueEvent	= false;
	protected volatile boolean			isResumeCletAddQueue	= false;

	private static native void nativeInit();
	private static native void nativeOnEvent(int[] event);
	private static native void nativeProcess();
	private static native void nativePause();
	private static native void nativeResume();
	private static native void nativeResumeClet();
	private static native void nativeDestroy();
	private static native void nativeInappPurchase();

	public WrapperRenderer(GLSurfaceView _wrapperView, WrapperActivity _activity)
	{
		wrapperView = _wrapperView;
		activity = _activity;
		wrapperView.setRenderer(this);
	}

	public abstract void onPause();
	public abstract void onResume();
	public abstract void onResumeClet();

	/**
	 * One game step: the queued touch and key events go to the game first, then it steps.
	 */
	protected void process()
	{
		int[] event;
		while ((event = wrapperEventHandler.getEvent()) != null)
			nativeOnEvent(event);
		nativeProcess();
	}

	protected void onNativePause()
	{
		nativePause();
	}

	protected void onNativeResume()
	{
		nativeResume();
	}

	protected void onNativeResumeClet()
	{
		nativeResumeClet();
	}

	/**
	 * Runs on the GL thread: that it ran at all proves the event queue is live.
	 */
	protected void CheckQueueEvent()
	{
		mIsConfirmQueueEvent = true;
	}

	/**
	 * After the native resume, the resume clet wakes the timer thread again.
	 */
	protected void processResumeClet()
	{
		onResumeClet();
	}

	public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	{
		nativeInit();
	}

	/**
	 * The game ends: the timer thread stops at its next step and the game is told on the GL thread.
	 */
	public void onDestroy()
	{
		isFinish = true;
		isPaused = true;
		wrapperView.queueEvent(new Runnable()
		{
			public void run()
			{
				nativeDestroy();
			}
		});
	}

	/**
	 * The game's purchase step, on the GL thread.
	 */
	public void InappPurchase()
	{
		wrapperView.queueEvent(new Runnable()
		{
			public void run()
			{
				nativeInappPurchase();
			}
		});
	}
}
