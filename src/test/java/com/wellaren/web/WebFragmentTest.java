/*
 * Robolectric tests of the web module screen inside the main activity. openWeb opens a module by
 * title and keeps its WebView and WebViewClient; "Coupon deals" loads LINK as a URL and "How to
 * use coupons" renders stored HTML. Most tests feed URLs to the client's shouldOverrideUrlLoading
 * through tap() and read the intent that call started. They cover link routing, the players,
 * downloads, load errors, menus, the file chooser, the script bridge, the ad banner and sign-in
 * pages. menu() rebuilds the options menu before it is read, because its items follow the current
 * page state.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coupons.coupons_finder.R;
import com.wellaren.AppTest;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class WebFragmentTest extends AppTest {
	/**
	 * The URL the "Coupon deals" module loads; refresh after an error and sign-in pages are
	 * expected to load it again.
	 */
	private static final String LINK = "https://www.example.com/";
	private WebView webView;
	private WebViewClient client;

	private void openWeb(String title) {
		openModule(title);
		webView = main.findViewById(R.id.web);
		// Taken from the WebView's shadow so tests can call the client's callbacks directly, as
		// the WebView would.
		client = shadowOf(webView).getWebViewClient();
	}

	/** A link tapped on a loaded page: the client hands it on, and the page stays as it was. */
	private Intent tap(String url) {
		// Every routed link must be consumed by the client, even when no activity starts.
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		// Null when nothing started, which the tests use to show that a link was swallowed.
		return shadowOf(app()).getNextStartedActivity();
	}

	private Menu menu() {
		// Invalidating and idling rebuilds the menu, so item visibility reflects the state the
		// test just set.
		main.supportInvalidateOptionsMenu();
		idle();
		return shadowOf(main).getOptionsMenu();
	}

	@Test
	public void aLinkModuleLoadsItsUrlWithTitleProgressAndUserAgent() {
		openWeb("Coupon deals");
		assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
		assertEquals("en-US,en;q=0.8", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
		assertEquals(app().userAgent, webView.getSettings().getUserAgentString());
		assertEquals("Coupons Finder", main.getSupportActionBar().getTitle());

		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		ProgressBar progress = main.findViewById(R.id.web_progress);
		// Progress below 100 shows the bar with that value; 100 hides it.
		chrome.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		chrome.onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// A received page title replaces the module title in the action bar.
		chrome.onReceivedTitle(webView, "Today's deals");
		assertEquals("Today's deals", main.getSupportActionBar().getTitle());
	}

	@Test
	public void anHtmlModuleRendersItsStoredHtmlAgainstTheBaseUrl() {
		openWeb("How to use coupons");
		assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>How to use coupons</h1>"));
	}

	@Test
	public void linksAreRoutedByKind() {
		openWeb("Coupon deals");
		// This URL is consumed but starts no activity.
		assertNull(tap("http://www.example.com/simple-loading.html"));
		assertEquals(Uri.parse("http://deals.example.com/latest.rss"), tap("http://deals.example.com/latest.rss").getData());
		assertEquals(Intent.ACTION_VIEW, tap("https://twitter.com/intent/tweet?url=x").getAction());
		assertEquals(Uri.parse("market://details?id=com.example"), tap("market://details?id=com.example").getData());

		// The custom scheme is rewritten to vnd.youtube with the same id, which is also passed as
		// the VIDEO_ID extra.
		Intent youtube = tap("wellaren.youtube:abc123");
		assertEquals(Uri.parse("vnd.youtube:abc123"), youtube.getData());
		assertEquals("abc123", youtube.getStringExtra("VIDEO_ID"));

		Intent video = tap("wellaren.video:http://media.example.com/clip.mp4");
		assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media.example.com/clip.mp4", video.getStringExtra("URL"));

		// Audio starts the player screen and puts the URL in the media manager with playlist mode
		// off.
		assertEquals(MediaPlayerActivity.class.getName(), tap("wellaren.audio:http://media.example.com/song.mp3").getComponent().getClassName());
		assertEquals("http://media.example.com/song.mp3", app().mediaManager.mediaUrl);
		assertFalse(app().mediaManager.playlistMode);

		Intent base = tap("http://wellaren_basewww.example.com/deal");
		assertEquals(WebBrowserActivity.class.getName(), base.getComponent().getClassName());
		assertEquals("http://www.example.com/deal", base.getStringExtra("URL"));

		// The wtai call form becomes a tel: URI with the number after the semicolon.
		assertEquals(Uri.parse("tel:5551234"), tap("wtai://wp/mc;5551234").getData());
		assertEquals(Intent.ACTION_DIAL, tap("tel:5551234").getAction());
		assertEquals(Intent.ACTION_SENDTO, tap("mailto:help@example.com").getAction());
		assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"),
				tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end").getData());

		// Media files open in WebActionActivity and plain pages in WebBrowserActivity, both given
		// the URL as the URL extra.
		Intent media = tap("http://media.example.com/photo.jpg");
		assertEquals(WebActionActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("http://media.example.com/photo.jpg", media.getStringExtra("URL"));
		assertEquals(WebBrowserActivity.class.getName(), tap("http://www.example.com/page.html").getComponent().getClassName());
	}

	@Test
	public void theBrowserAndTheMediaScreenShowTheTappedLink() {
		openWeb("Coupon deals");
		WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, tap("http://www.example.com/page.html")).setup().get();
		WebView page = (WebView) shadowOf(browser).getContentView();
		assertEquals("http://www.example.com/page.html", shadowOf(page).getLastLoadedUrl());
		// The browser's own client returns false, so further links load in its own WebView instead
		// of starting another screen.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/next.html"));
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Next deal");
		assertEquals("Next deal", browser.getSupportActionBar().getTitle());
		// The home item finishes the browser.
		shadowOf(browser).clickMenuItem(android.R.id.home);
		assertTrue(browser.isFinishing());

		WebActionActivity media = Robolectric.buildActivity(WebActionActivity.class, tap("http://media.example.com/photo.jpg")).setup().get();
		assertEquals("http://media.example.com/photo.jpg", shadowOf((WebView) shadowOf(media).getContentView()).getLastLoadedUrl());
	}

	@Test
	public void theVideoPlayerPlaysTheTappedVideo() {
		openWeb("Coupon deals");
		ExoMediaPlayerActivity player = Robolectric.buildActivity(ExoMediaPlayerActivity.class, tap("wellaren.video:http://media.example.com/clip.mp4")).setup().get();
		VideoView video = (VideoView) shadowOf(player).getContentView();
		assertEquals("http://media.example.com/clip.mp4", shadowOf(video).getVideoURIString());
		// The video starts as soon as the player screen is set up.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void theAudioPlayerPlaysPausesAndReleasesTheTappedSong() {
		String song = "http://media.example.com/song.mp3";
		// Registers a 60000 ms length for this source with the shadow MediaPlayer, so the player
		// screen can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		openWeb("Coupon deals");
		ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class, tap("wellaren.audio:" + song)).setup();
		idle();
		// The activity's player field is private, so it is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "player");
		assertEquals(DataSource.toDataSource(song), shadowOf(player).getDataSource());
		assertEquals(song, ((TextView) controller.get().findViewById(R.id.media_title)).getText().toString());
		assertTrue(player.isPlaying());

		TextView button = controller.get().findViewById(R.id.play_pause);
		// One click pauses playback and relabels the button Play.
		button.performClick();
		assertFalse(player.isPlaying());
		assertEquals("Play", button.getText().toString());
		// Destroying the screen releases the player, leaving it in END.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void theSameLinkTwiceIsSwallowedUntilTheScreenResumes() {
		openWeb("Coupon deals");
		String url = "http://www.example.com/page.html";
		assertEquals(WebBrowserActivity.class.getName(), tap(url).getComponent().getClassName());
		// The same URL again starts nothing until the screen passes through pause and resume.
		assertNull(tap(url));
		mainController.pause().resume();
		assertEquals(WebBrowserActivity.class.getName(), tap(url).getComponent().getClassName());
	}

	@Test
	public void aLinkTappedWhileAPageLoadsStaysInTheWebView() {
		openWeb("Coupon deals");
		client.onPageStarted(webView, "http://www.example.com/first.html", null);
		// While a page load is in progress the link is still consumed, but it is loaded into this
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.com/second.html"));
		assertEquals("http://www.example.com/second.html", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aLinkHandedToAnotherAppLeavesThePageFinished() {
		openWeb("Coupon deals");
		assertEquals(Intent.ACTION_DIAL, tap("tel:5551234").getAction());
		// After a link handed to the dialer the cancel item stays hidden, and the next link is
		// routed normally.
		assertFalse(menu().findItem(R.id.menu_cancel).isVisible());
		assertEquals(WebBrowserActivity.class.getName(), tap("http://www.example.com/page.html").getComponent().getClassName());
	}

	@Test
	public void aFileLinkAsksForStoragePermissionFirst() {
		openWeb("Coupon deals");
		// Without the storage permission the tap requests it with code 123 and enqueues no
		// download.
		tap("http://files.example.com/guide.pdf");
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(123, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertNull(shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
	}

	@Test
	public void withPermissionDownloadsAreEnqueuedAndWifiOnlyWhenSet() {
		// Granting the permission first lets the same tap go straight to the DownloadManager.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openWeb("Coupon deals");
		tap("http://files.example.com/guide.pdf");
		DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request link = shadowOf(downloads).getRequest(0);
		assertEquals("guide.pdf", shadowOf(link).getTitle());
		// Title and destination file both come from the last path segment, guide.pdf.
		assertTrue(shadowOf(link).getDestination().getPath().endsWith("/Download/guide.pdf"));
		// Both networks are allowed while the download_wifi_only preference is unset.
		assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, shadowOf(link).getAllowedNetworkTypes());
		assertEquals("Downloading: guide.pdf", ShadowToast.getTextOfLatestToast());

		// commit() writes synchronously, so the next download already sees the preference.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("download_wifi_only", true).commit();
		// This download comes through the WebView's DownloadListener and must be enqueued as
		// request 1, limited to Wi-Fi.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://files.example.com/list.zip", app().userAgent, null, "application/zip", 2048);
		DownloadManager.Request download = shadowOf(downloads).getRequest(1);
		assertEquals("list.zip", shadowOf(download).getTitle());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(download).getAllowedNetworkTypes());
	}

	@Test
	public void aLoadErrorShowsTheErrorPageAndRefreshLoadsTheModuleAgain() {
		openWeb("Coupon deals");
		webView.loadUrl("https://www.example.com/missing");
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://www.example.com/missing");
		// The error description is toasted and an error page replaces the content.
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Page not found"));

		// The first refresh after the error loads LINK again without calling reload(); the second
		// refresh calls reload() once.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void menuItemsFollowTheLoadingStateHistoryAndTheme() {
		openWeb("Coupon deals");
		Menu menu = menu();
		// Idle state: no cancel, no back, and refresh with the black icon.
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

		// A started load, a back history and a DARK background together show cancel and back and
		// switch refresh to the white icon.
		client.onPageStarted(webView, "https://www.example.com/next", null);
		shadowOf(webView).setCanGoBack(true);
		app().configManager.appConfig.PrimaryBgColor = "DARK";
		menu = menu();
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		shadowOf(main).clickMenuItem(R.id.menu_backward);
		// The back item calls goBack on the WebView once.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}

	@Test
	public void anHtmlModuleNeverShowsRefresh() {
		openWeb("How to use coupons");
		assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void aPickedFileIsHandedBackToThePage() {
		openWeb("How to use coupons");
		// A one-element array holds the result because the anonymous callback can only assign
		// through a final reference.
		final Uri[][] picked = new Uri[1][];
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked[0] = value;
			}
		};
		// Returning true means the fragment keeps the callback and starts a chooser for a result.
		assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Download/list.txt")));
		// The picked file's URI comes back to the page as the only element of the callback's
		// array.
		assertEquals(Uri.parse("file:///sdcard/Download/list.txt"), picked[0][0]);
	}

	@Test
	public void pageScriptsReachTheBridge() {
		openWeb("How to use coupons");
		// Pages reach the bridge under the name WellaRen.
		WebFragment.WebJsInterface bridge = (WebFragment.WebJsInterface) shadowOf(webView).getJavascriptInterface("WellaRen");
		bridge.showToast("Happy saving!");
		assertEquals("Happy saving!", ShadowToast.getTextOfLatestToast());
		assertEquals("LIGHT", bridge.getDisplayTheme());
	}

	@Test
	public void beforeApi17PageScriptsGetNoBridge() {
		int sdk = Build.VERSION.SDK_INT;
		// Setting SDK_INT to JELLY_BEAN, API 16, must stop the bridge from being registered;
		// finally restores the real level so later tests are unaffected.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		try {
			openWeb("How to use coupons");
			assertNull(shadowOf(webView).getJavascriptInterface("WellaRen"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void theAdBannerAndPageViewFollowTheModuleSetting() {
		openWeb("Coupon deals");
		ViewGroup banner = main.findViewById(R.id.admob_web_toolbar);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Advertisement", ((TextView) banner.getChildAt(0)).getText().toString());
		// Opening the link module logs a page view under the Analytics tag.
		assertEquals("page view: Web", ShadowLog.getLogsForTag("Analytics").get(0).msg);

		// Going back and opening the HTML module shows that the banner follows each module's own
		// setting.
		main.onBackPressed();
		openWeb("How to use coupons");
		assertEquals(View.GONE, main.findViewById(R.id.admob_web_toolbar).getVisibility());
	}

	@Test
	public void aSignInOrSignOutPageReloadsTheModuleAndClearsHistory() {
		openWeb("Coupon deals");
		webView.loadUrl("http://disqus.com/next/login-success/");
		// A page finishing on the sign-in success path makes the fragment load LINK again and
		// clear history, so back cannot return to that page.
		client.onPageFinished(webView, "http://disqus.com/next/login-success/");
		assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());

		webView.loadUrl("http://disqus.com/logout");
		// A sign-out page triggers the same reload of LINK.
		client.onPageFinished(webView, "http://disqus.com/logout");
		assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
	}
}
