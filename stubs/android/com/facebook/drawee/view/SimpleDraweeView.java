package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Fresco's image view: shows the image its controller names, a "res:///id"
 * resource at once, a URL once it has been fetched.
 */
public class SimpleDraweeView extends ImageView {
	private PipelineDraweeControllerBuilder controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PipelineDraweeControllerBuilder getController() {
		return controller;
	}

	public void setController(PipelineDraweeControllerBuilder controller) {
		this.controller = controller;
		final String uri = controller.getUri().toString();
		if ("res".equals(controller.getUri().getScheme())) {
			setImageResource(Integer.parseInt(controller.getUri().getLastPathSegment()));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(uri).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
}
