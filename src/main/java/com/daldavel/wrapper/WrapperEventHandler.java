package com.daldavel.wrapper;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues the GL view's touches and the activity's keys for the game, which takes them on the GL
 * thread in WrapperRenderer.process(). An event is an int array:
 * key { EVENT_KEY, action, keyCode },
 * touch { EVENT_TOUCH, action, id of the pointer that acted, count, then id, x, y of each pointer }.
 */
public class WrapperEventHandler implements View.OnTouchListener
{
	public static final int EVENT_KEY		= 0;
	public static final int EVENT_TOUCH		= 1;

	private static WrapperEventHandler wrapperEventHandler = new WrapperEventHandler();

	private ConcurrentLinkedQueue<int[]>	eventQueue		= new ConcurrentLinkedQueue<int[]>();
	private boolean							isMultiTouch	= false;
	private volatile boolean				isHoldEvent		= false;
	// Touches in progress: a move or up with none in progress belongs to a forgotten touch.
	private int								pointCount		= 0;

	public static WrapperEventHandler getInstance() {
		return wrapperEventHandler;
	}

	public void initialize(boolean _isMultiTouch) {
		isMultiTouch = _isMultiTouch;
	}

	public boolean onTouch(View view, MotionEvent event)
	{
		// While the default input bar shows, touches stay with the views.
		if (WrapperJinterface.IsShowInputControls)
			return false;
		if (isHoldEvent)
			return true;

		int action = event.getActionMasked();
		// One pointer only: the other fingers are ignored.
		if (!isMultiTouch && (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP))
			return true;

		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
			pointCount++;
		else if (pointCount == 0)
			return true;
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
			pointCount--;
		else if (action == MotionEvent.ACTION_CANCEL)
			pointCount = 0;

		int count = isMultiTouch ? event.getPointerCount() : 1;
		int[] touch = new int[4 + count * 3];
		touch[0] = EVENT_TOUCH;
		touch[1] = action;
		touch[2] = event.getPointerId(event.getActionIndex());
		touch[3] = count;
		for (int i = 0; i < count; i++)
		{
			touch[4 + i * 3] = event.getPointerId(i);
			touch[5 + i * 3] = (int)event.getX(i);
			touch[6 + i * 3] = (int)event.getY(i);
		}
		eventQueue.add(touch);
		return true;
	}

	public void getKeyDown(int keyCode) {
		addKeyEvent(KeyEvent.ACTION_DOWN, keyCode);
	}

	public void getKeyUp(int keyCode) {
		addKeyEvent(KeyEvent.ACTION_UP, keyCode);
	}

	private void addKeyEvent(int action, int keyCode) {
		if (!isHoldEvent)
			eventQueue.add(new int[] { EVENT_KEY, action, keyCode });
	}

	public boolean isEventEmpty() {
		return eventQueue.isEmpty();
	}

	/**
	 * The oldest queued event, or null when none is queued.
	 */
	public int[] getEvent() {
		return eventQueue.poll();
	}

	public void setHoldEvent(boolean b) {
		isHoldEvent = b;
	}

	public void ResetPointCount() {
		pointCount = 0;
	}

	public void setShowInputControls(boolean b) {
		WrapperJinterface.IsShowInputControls = b;
	}
}
