/*
 * Builds a lookup from module guid to that module's settings out of the "modules" array of the app
 * configuration's JSON. The constructor reads the whole array once, and getSetting only looks up
 * what it stored.
 */
package com.wellaren.manager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-module settings of the app configuration, by module guid.
 */
public final class ModuleSettings {
	public static final class Setting {
		public boolean IsShowAd;
	}

	private final Map<String, Setting> settings = new HashMap<String, Setting>();

	public ModuleSettings(ConfigManager configManager) {
		// Expects the config JSON to hold a "modules" array of objects.
		JSONArray items = configManager.json.optJSONArray("modules");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			Setting setting = new Setting();
			setting.IsShowAd = item.optBoolean("IsShowAd");
			// A missing IsShowAd reads as false, and a later entry with the same Guid replaces an
			// earlier one.
			settings.put(item.optString("Guid"), setting);
		}
	}

	public Setting getSetting(String guid) {
		return settings.get(guid);
	}
}
