/*
 * Fixes the app's start-up order: onCreate calls initDomain and then init, so init can rely on
 * whatever initDomain set up.
 */
package com.dalmelia.base;

import android.app.Application;

/**
 * The app's Application: on create it asks the subclass for its server domain and then runs its init.
 */
public abstract class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Its return value is not used here.
		initDomain();
		init();
	}

	/** The server domain this app talks to, or null when its calls name their hosts themselves. */
	protected abstract String initDomain();

	/** Sets up the app's shared state; runs once, when the process starts. */
	protected abstract void init();
}
