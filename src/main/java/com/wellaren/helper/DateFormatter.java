package com.wellaren.helper;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {
	/**
	 * Date and time in the device's formats, shown in the given time zone.
	 */
	public static String formatDateTime(Context context, Date date, TimeZone timeZone) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}
}
