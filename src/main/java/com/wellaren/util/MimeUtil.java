package com.wellaren.util;

import android.webkit.MimeTypeMap;

public final class MimeUtil {
	/**
	 * The MIME type for the extension of the URL's file name, or null when it has none or it is unknown.
	 */
	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}
}
