/*
 * Turns the locale of the app's resources configuration into an Accept-Language header value.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LanguageUtil {
	/**
	 * Accept-Language value for the app's locale, e.g. "en-US,en;q=0.8".
	 */
	public static String getAcceptLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// A locale with no country, such as "de", gives just its language, "de".
		if (locale.getCountry().isEmpty()) {
			return locale.getLanguage();
		}
		return locale.getLanguage() + "-" + locale.getCountry() + "," + locale.getLanguage() + ";q=0.8";
	}
}
