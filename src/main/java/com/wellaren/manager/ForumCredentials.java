/*
 * Stores each forum module's user name and password in a private shared preferences file. Keys are
 * built from the module id, e.g. user_name_5 and password_5 for module 5.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password saved for each forum module; null removes them.
 */
public final class ForumCredentials {
	private final SharedPreferences preferences;

	public ForumCredentials(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModule module) {
		return preferences.getString("user_name_" + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString("password_" + module.id, null);
	}

	public void setUserName(ForumModule module, String userName) {
		// apply saves in the background without blocking, but the getters see the new value at
		// once.
		preferences.edit().putString("user_name_" + module.id, userName).apply();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString("password_" + module.id, password).apply();
	}
}
