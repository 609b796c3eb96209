package com.wellaren.activity;

/**
 * Shows or plays the image, video or audio link of the URL extra: the WebView of the browser
 * screen does so as it loads the link.
 */
public final class WebActionActivity extends WebBrowserActivity {
}
