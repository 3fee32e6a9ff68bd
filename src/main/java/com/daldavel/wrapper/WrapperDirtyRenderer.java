/*
 * Renderer that draws only on request and drives native processing from a background timer thread.
 * The timer thread queues one process() call at a time onto the GL thread, then blocks on
 * timerSyncKey until that call notifies it. While paused, it parks on the same lock until
 * onResumeClet wakes it. onPause, onResume and onResumeClet move rendererState through 0 to 5
 * using GL-thread tasks and helper threads that poll that state. onSurfaceCreated must run first:
 * it starts the timer and sets isRendererInit, which onPause waits for.
 */
package com.daldavel.wrapper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WrapperDirtyRenderer extends WrapperRenderer
{
	private static final Object timerSyncKey = new Object();

	/**
	 * This is volatile because other threads spin on it. True means the timer thread holds
	 * timerSyncKey and is at, or about to enter, wait.
	 */
	private static volatile boolean isTimerThreadWait = false;
	private static boolean isSignInPause = false;

	private Thread timerThread = new Thread()
	{
		public void run()
		{
			while (true)
			{		
				if (isPaused)
				{
					if ( isFinish == true )
					{                       
						return;
					}
					synchronized(timerSyncKey)
					{
						try {
							isTimerThreadWait = true;
							// While paused, the thread stays parked here until the notify in
							// onResumeClet's GL-thread task.
							timerSyncKey.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				wrapperView.queueEvent(new Runnable()
				{
					public void run()
					{
						// The timer thread sets the flag inside the lock and keeps the lock until
						// wait releases it. So after this spin, the synchronized block below is
						// entered only once the timer thread is waiting, and the notify cannot be
						// missed.
						while(isTimerThreadWait == false)
						{
							try {
								Thread.sleep(50L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						synchronized(timerSyncKey)
						{
							process();
							timerSyncKey.notify();
							isTimerThreadWait = false;
						}
					}
				});

				synchronized(timerSyncKey)
				{
					try {
						isTimerThreadWait = true;
						timerSyncKey.wait();
						Thread.sleep(5L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public WrapperDirtyRenderer(GLSurfaceView _wrapperView, WrapperActivity _activity)
	{
		super(_wrapperView, _activity);
		wrapperView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void onPause()
	{
		// state 6: context lost
		if (rendererState == 6) {
			return;
		}

		// This blocks the caller in 300 ms steps until onSurfaceCreated has set isRendererInit.
		while (!isRendererInit) {
			try {
				Thread.sleep(300L);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// state 2: already paused
		if (rendererState == 2)
		{
			return;
		}
		// Without texture storing, the renderer is destroyed instead of paused.
		if (WrapperJinterface.GetTexStoreEnable() == false)
		{
			onDestroy();
			return;
		}

		// Pending touch events are dropped, so none carry over across the pause.
		while (wrapperEventHandler.isEventEmpty() == false)
			wrapperEventHandler.getEvent();

		rendererState = 0;
		// State 0 marks a pause in progress. The GL task sets state 1 after onNativePause. A
		// separate thread then calls wrapperView.onPause and sets state 2, keeping that call off
		// the GL thread that is running this task.
		wrapperView.queueEvent(new Runnable()
		{
			public void run()
			{
				onNativePause();
				rendererState = 1;

				Thread pauseThread = new Thread(new Runnable()
				{
					public void run()
					{
						wrapperView.onPause();
						wrapperView.setOnTouchListener(null);
						isPaused = true;
						rendererState = 2;
					}
				});
				pauseThread.start();
			}
		});
	}

	public void onResume()
	{
		// wait until a pending pause has completed
		while ((rendererState == 0) || (rendererState == 1))
		{
			try {
			Thread.sleep(50L);
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
		}

		wrapperView.setOnTouchListener(wrapperEventHandler);
		wrapperView.onResume();

		while (wrapperEventHandler.isEventEmpty() == false)
			wrapperEventHandler.getEvent();

		if (isPaused)
		{
			rendererState = 3;

			rendererState = 3;

			Thread waitingThread = new Thread(new Runnable()
			{
				public void run()
				{
					mIsConfirmQueueEvent = false;

					// CheckQueueEvent is queued again every 300 ms until mIsConfirmQueueEvent
					// becomes true. After that, the resume is abandoned if a new pause has
					// meanwhile reached state 2.
					while (mIsConfirmQueueEvent == false)
					{
						try
						{
							Thread.sleep(300L);
						} catch (Exception e) {
							e.printStackTrace();
						}

						wrapperView.queueEvent(new Runnable()
						{
							public void run()
							{
								CheckQueueEvent();
							}
						});
					}

					if (rendererState == 2)
					{
						return;
					}

					wrapperView.queueEvent(new Runnable()
					{
						public void run()
						{
							onNativeResume();															
							rendererState = 4;
							processResumeClet();
						}
					});
				}
			});
			waitingThread.start();
		}
	}

	public void onResumeClet() {
		if (isPaused)
		{
			Thread delayThread = new Thread()
			{
				public void run() {
					while (true) {
						try {
							Thread.sleep(300L);
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// This polls every 300 ms. State 2 means a new pause has taken over; state
						// 4 means onNativeResume has run.
						if (rendererState == 2) {
							return;
						}

						if (rendererState == 4) {
							break;
						}
					}

					// The flag stops a second onResumeClet from queuing another copy of this task
					// until the first one clears it.
					if (isResumeCletAddQueue == false)
					{
						isResumeCletAddQueue = true;

						wrapperView.queueEvent(new Runnable() {
							public void run() {
								while (wrapperData.isAppRunning() == false)
									try {
										Thread.sleep(300L);
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								
								onNativeResumeClet();
								rendererState = 5;
								isPaused = false;

								// This uses the same handshake as the timer loop: wait until the
								// timer thread is parked in its paused branch, then notify it to
								// restart the process() rounds.
								while(isTimerThreadWait == false)
								{
									try {
										Thread.sleep(50L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								synchronized(timerSyncKey)
								{
									timerSyncKey.notify();
									isTimerThreadWait = false;
								}

								isResumeCletAddQueue = false;
							}
						});
					}
				}
			};
			delayThread.start();
		}
	}

	public void onDrawFrame(GL10 gl)
	{
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
	}

	public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	{
		if (isRendererInit) {
			return;
		}
		super.onSurfaceCreated(glUnused, config);

		// A Thread can be started only once, so start is called only while the thread is still
		// NEW.
		if (timerThread.getState() == Thread.State.NEW)
			timerThread.start();
		isRendererInit = true;
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	public void Flush()
	{
		// In RENDERMODE_WHEN_DIRTY the view draws a frame only after a render request such as this
		// one.
		wrapperView.requestRender();
	}
}
