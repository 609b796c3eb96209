package com.wellaren.manager;

import org.json.JSONObject;

/**
 * The app configuration (res/raw/app_config.json): its theme here, its modules for the other
 * managers.
 */
public final class ConfigManager {
	public static final class AppConfig {
		/** "DARK" or "LIGHT". */
		public String PrimaryBgColor;
		/** A colour such as "#FFC107". */
		public String ActionBarBgColor;
	}

	public final JSONObject json;
	public final AppConfig appConfig = new AppConfig();

	public ConfigManager(JSONObject json) {
		this.json = json;
		JSONObject theme = json.optJSONObject("theme");
		appConfig.PrimaryBgColor = theme.optString("PrimaryBgColor");
		appConfig.ActionBarBgColor = theme.optString("ActionBarBgColor");
	}
}
