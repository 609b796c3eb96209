package com.wellaren.util;

import android.graphics.Color;

public final class ColorAlphaUtils {
	/**
	 * Darkens the colour's red, green and blue by the given fraction; alpha is kept.
	 */
	public static int adjustColor(int color, double amount) {
		double factor = 1 - amount;
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
	}
}
