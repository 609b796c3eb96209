package com.facebook.common.util;

import android.net.Uri;

/**
 * Stand-in for Fresco's URI helper (shrunk name e): the "res:///id" URI of an app resource.
 */
public final class e {
	public static Uri a(int resourceId) {
		return Uri.parse("res:///" + resourceId);
	}
}
