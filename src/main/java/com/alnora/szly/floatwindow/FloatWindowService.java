/*
 * Runs the floating speaker window as a started service that nothing binds to. A static field
 * keeps the running instance between onCreate and onDestroy, so stopSpeakService can stop it from
 * anywhere.
 */
package com.alnora.szly.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The floating speaker window's service. */
public class FloatWindowService extends Service {
	private static FloatWindowService running;

	/** Stops the service when it runs. */
	public static void stopSpeakService() {
		// Does nothing when no instance is running, so it can be called at any time.
		if (running != null) {
			running.stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
	}

	@Override
	public void onDestroy() {
		// Cleared before the superclass runs, so a stop call during teardown is ignored.
		running = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
