package com.facebook.drawee.controller;

import android.net.Uri;

/**
 * Stand-in for Fresco's controller builder base: the image to load.
 */
public abstract class AbstractDraweeControllerBuilder {
	protected Uri uri;

	/** Plays animated images on their own; this stand-in shows still images only. */
	public void setAutoPlayAnimations(boolean autoPlayAnimations) {
	}

	public Uri getUri() {
		return uri;
	}
}
