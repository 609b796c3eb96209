package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coupons.coupons_finder.R;

/**
 * Stand-in for the ad network, which is not rebuilt here: the banner is a plain labelled strip.
 */
public final class AdManager {
	private final Activity activity;

	public AdManager(Activity activity) {
		this.activity = activity;
	}

	public void loadBanner(ViewGroup container) {
		TextView banner = new TextView(activity);
		banner.setText(R.string.ad_banner);
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(Color.rgb(255, 236, 179));
		banner.setTextColor(Color.BLACK);
		banner.setPadding(0, 24, 0, 24);
		container.removeAllViews();
		container.addView(banner);
		container.setVisibility(View.VISIBLE);
	}
}
