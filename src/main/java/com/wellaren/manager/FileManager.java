/*
 * Builds download paths inside the app-specific external Download directory and names files with
 * the platform's URL-based guesser.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Where downloaded files go: the app's own Download folder.
 */
public final class FileManager {
	private final File downloadFolder;

	public FileManager(Context context) {
		downloadFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public boolean createDownloadFolder() {
		// True when the folder already exists or could be made, along with any missing parent
		// folders.
		return downloadFolder.isDirectory() || downloadFolder.mkdirs();
	}

	public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
		// guessFileName takes the URL first and the Content-Disposition second, the reverse of
		// this method's parameter order.
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getDownloadFileUri(String fileName) {
		return Uri.fromFile(new File(downloadFolder, fileName));
	}
}
