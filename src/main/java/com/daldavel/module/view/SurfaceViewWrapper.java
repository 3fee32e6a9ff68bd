package com.daldavel.module.view;

import android.opengl.GLSurfaceView;

/**
 * The game's GL view as a module sees it: a queue onto the game's GL thread.
 */
public class SurfaceViewWrapper {
	private final GLSurfaceView view;

	public SurfaceViewWrapper(GLSurfaceView view) {
		this.view = view;
	}

	public void queueEvent(Runnable r) {
		view.queueEvent(r);
	}
}
