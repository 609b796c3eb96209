/*
 * Reads the user's settings from the app's default shared preferences; downloading on Wi-Fi only
 * is off until the user sets it.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings.
 */
public final class Preferences {
	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isDownloadWifiOnly() {
		return preferences.getBoolean("download_wifi_only", false);
	}
}
