/*
 * Logs the throwable with its stack trace; a null message is logged as "null".
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Throwable ex) {
		Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
	}
}
