package com.daldavel.wrapper;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The app's sound channel: a pool on the music stream, which the activity's volume keys adjust.
 */
public class SoundManager
{
	private static SoundManager soundManager = new SoundManager();

	private Activity	activity	= null;
	private SoundPool	soundPool	= null;

	public static SoundManager getInstance() {
		return soundManager;
	}

	public void setActivity(Activity _activity) {
		activity = _activity;
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Stops every sound that plays; with isRelease the pool is freed too, as when the app ends.
	 */
	public void StopAll(boolean isRelease) {
		if (soundPool == null)
			return;
		soundPool.autoPause();
		if (isRelease) {
			soundPool.release();
			soundPool = null;
		}
	}
}
