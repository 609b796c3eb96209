package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the URL extra in a WebView: its links are followed inside it and its title
 * goes to the action bar; up returns.
 */
public class WebBrowserActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
