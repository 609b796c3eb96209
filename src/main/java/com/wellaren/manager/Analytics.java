package com.wellaren.manager;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: page views are written to the log.
 */
public final class Analytics {
	public void trackPageView(String name) {
		Log.i("Analytics", "page view: " + name);
	}
}
