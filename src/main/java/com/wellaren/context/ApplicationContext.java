/*
 * On start, reads the raw app configuration as one JSON object and builds the managers from it.
 * The data manager is built before the forum store, which is given it. Screens reach the same
 * instances by casting getApplicationContext(), so these public fields hold state shared across
 * the whole process.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.coupons.coupons_finder.R;
import com.wellaren.manager.Analytics;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumCredentials;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleSettings;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ThemeManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: reads the app configuration and holds the managers that the screens use.
 */
public final class ApplicationContext extends Application {
	public ConfigManager configManager;
	public DataManager dataManager;
	public ModuleSettings moduleSettings;
	public ThemeManager themeManager;
	public Preferences preferences;
	public FileManager fileManager;
	public MediaManager mediaManager;
	public Analytics analytics;
	public ForumDataStore forumStore;
	public ForumCredentials forumCredentials;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		InputStream in = getResources().openRawResource(R.raw.app_config);
		try {
			// The \A delimiter makes next() return the whole stream as one token. A missing, empty
			// or malformed file stops the app at start with IllegalStateException.
			configManager = new ConfigManager(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
			in.close();
		} catch (Exception ex) {
			throw new IllegalStateException("The app configuration cannot be read", ex);
		}
		dataManager = new DataManager(configManager);
		moduleSettings = new ModuleSettings(configManager);
		themeManager = new ThemeManager(configManager);
		preferences = new Preferences(this);
		fileManager = new FileManager(this);
		mediaManager = new MediaManager();
		analytics = new Analytics();
		// Needs dataManager already built, because module forum URLs are looked up there.
		forumStore = new ForumDataStore(dataManager);
		forumCredentials = new ForumCredentials(this);
		// Combines the platform release with the app name; for example, release 8.0 and name X
		// give "Mozilla/5.0 (Linux; Android 8.0) X".
		userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") " + getString(R.string.app_name);
	}

	/**
	 * The forum screens start activities from this context, which the platform allows only in a
	 * new task.
	 */
	@Override
	public void startActivity(Intent intent) {
		// addFlags returns the same intent, so the caller's intent also keeps the new-task flag.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
