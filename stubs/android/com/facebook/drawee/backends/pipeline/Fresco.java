package com.facebook.drawee.backends.pipeline;

/**
 * Stand-in for Fresco's entry point: hands out controller builders.
 */
public final class Fresco {
	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
