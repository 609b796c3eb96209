package com.facebook.drawee.c;

import android.net.Uri;

/**
 * Stand-in for Fresco's controller builder base (shrunk name b_2): the image to load.
 */
public abstract class b_2 {
	/** Plays animated images on their own; this stand-in shows still images only. */
	public boolean d;
	protected Uri uri;

	public Uri getUri() {
		return uri;
	}
}
