package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's controller builder; built, it is the controller that a SimpleDraweeView
 * loads its image from.
 */
public class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
	/** Sets the image to load. */
	public PipelineDraweeControllerBuilder setUri(Uri uri) {
		this.uri = uri;
		return this;
	}

	/** Sets the image to load, by the request's URI. */
	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
		return setUri(request.getSourceUri());
	}

	/** The view's previous controller, which this stand-in has nothing to reuse from. */
	public PipelineDraweeControllerBuilder setOldController(PipelineDraweeControllerBuilder oldController) {
		return this;
	}

	/** Builds the controller. */
	public PipelineDraweeControllerBuilder build() {
		return this;
	}
}
