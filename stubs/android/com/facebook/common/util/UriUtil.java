package com.facebook.common.util;

import android.net.Uri;

/**
 * Stand-in for Fresco's URI helper: the "res:///id" URI of an app resource.
 */
public final class UriUtil {
	public static Uri getUriForResourceId(int resourceId) {
		return Uri.parse("res:///" + resourceId);
	}
}
