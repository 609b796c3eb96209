package com.wellaren.manager;

import com.wellaren.common.ColorUtils;

public final class ThemeManager {
	private final ConfigManager configManager;

	public ThemeManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * DARK only for the exact PrimaryBgColor "DARK", as the screens choose their layouts.
	 */
	public ColorUtils.Theme getTheme() {
		return "DARK".equals(configManager.appConfig.PrimaryBgColor) ? ColorUtils.Theme.DARK : ColorUtils.Theme.LIGHT;
	}
}
