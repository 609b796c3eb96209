package com.facebook.drawee.a.a;

import android.net.Uri;

/**
 * Stand-in for Fresco's controller builder (shrunk name c); built, it is the controller that a
 * SimpleDraweeView loads its image from.
 */
public class c extends com.facebook.drawee.c.b_2 {
	/** Sets the image to load. */
	public c a(Uri uri) {
		this.uri = uri;
		return this;
	}

	/** The view's previous controller, which this stand-in has nothing to reuse from. */
	public c a(c oldController) {
		return this;
	}

	/** Builds the controller. */
	public c c() {
		return this;
	}
}
