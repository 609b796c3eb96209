/*
 * Shows one module's web content in a single WebView. A "Link" module loads its URL with an
 * Accept-Language header, and any other type loads its HTML string under the fixed base URL.
 * AppWebViewClient takes each navigation and sends custom schemes, media, downloadable files and
 * outside links to other activities, intents or the DownloadManager, while AppChromeClient drives
 * the progress bar, the action bar title and the file choosers. The pageFinished and redirected
 * flags are shared by the client callbacks and onPrepareOptionsMenu and decide whether the toolbar
 * offers cancel or refresh. onCreate must load the Web and Module records before onViewCreated
 * reads them, and a chooser callback stored by AppChromeClient is completed and cleared in
 * onActivityResult under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.AdManager;
import com.wellaren.helper.LanguageUtil;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtil;
import com.coupons.coupons_finder.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment {
	/**
	 * Set in onCreate by casting the application context, and used by every callback for data,
	 * preferences, file and media managers.
	 */
	private ApplicationContext appContext;
	private Long moduleId;
	private WebView webView;
	private Web web;
	private ProgressBar progressBar;
	/**
	 * Set by the openFileChooser overloads. onActivityResult completes it and then sets it to
	 * null.
	 */
	private ValueCallback<Uri> filePathCallback;
	@SuppressLint("NewApi")
	private ValueCallback<Uri[]> filePathCallbacks;
	private AdManager adManager;
	/**
	 * Last URL that shouldOverrideUrlLoading routed. An identical URL arriving next is reported as
	 * handled and does nothing, so a repeated callback cannot launch the same screen twice.
	 * onResume clears it so the same link works again after the user comes back.
	 */
	private String lastUrl;
	private ViewGroup toolbarAdContainer;
	/**
	 * True while the inline error page replaces the content. Refresh then rebuilds the module's
	 * own content instead of reloading the error page.
	 */
	private boolean hasError = false;
	private Module module;

	/**
	 * Starts true so the first menu shows refresh rather than cancel.
	 */
	boolean pageFinished = true;
	boolean redirected = false;
	/**
	 * Base URL for every inline HTML load. Relative links in that HTML resolve under it, which is
	 * how shouldOverrideUrlLoading and onPageStarted recognise them.
	 */
	private String baseUrl = "http://wellaren_base";

	public WebFragment() {
		super();
	}

	final class AppWebViewClient extends WebViewClient {
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
			hasError = true;
			webView.loadDataWithBaseURL(baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>", "text/html", "UTF-8", "");
		}

		/**
		 * Called for every navigation the page starts. A call that arrives while a page is still
		 * loading (after onPageStarted, before onPageFinished) is treated as a redirect. A link
		 * handed to another screen or app leaves pageFinished as it was. onPageFinished and
		 * onPrepareOptionsMenu read these two flags to decide when loading has really ended.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (!pageFinished) {
				redirected = true;
			}

			// Returning true keeps the WebView from loading this placeholder page and starts
			// nothing else.
			if (url.endsWith("simple-loading.html")) {
				return true;
			}

			// Feed links go to whichever app handles a plain VIEW intent.
			if (url.endsWith("/latest.rss")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

				return true;
			}

			// Comment-service and share links open outside the app, not inside this view.
			if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=") || //
					url.equals("http://disqus.com/") || //
					url.equals("http://disqus.com/account/") || //
					url.startsWith("http://docs.disqus.com/kb")) {

				if (url.startsWith("//")) {
					url = "http:" + url;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

				return true;
			}

			if (url == null) {
				return false;
			}

			// Example: if the same link fires twice in a row, the second call returns true at once
			// without starting another intent.
			if (lastUrl != null) {
				if (lastUrl.equals(url)) {
					return true;
				}
			}

			lastUrl = url;

			// Any exception not caught inside this block ends up at the plain VIEW intent at the
			// end of the method.
			try {
				if (null != url && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				try {
					if (url.startsWith("wellaren.youtube:")) {
						if (url.startsWith("wellaren.youtube:")) {
							// Requires a non-empty id after the prefix. A bare "wellaren.youtube:"
							// falls through to the later checks.
							if (url.length() > "wellaren.youtube:".length()) {
								// Example: "wellaren.youtube:abc" gives the id "abc" and an intent
								// on "vnd.youtube:abc" with VIDEO_ID "abc".
								String id = url.substring("wellaren.youtube:".length());

								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
								intent.putExtra("VIDEO_ID", id);
								startActivity(intent);
								return true;
							}

						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				try {
					if (url.startsWith("wellaren.video:")) {
						try {
							// The rest of the link goes to the video player as its URL extra. A
							// failure is logged but still returns true, so the WebView never tries
							// to load the custom scheme.
							url = url.replace("wellaren.video:", "");

							Intent videoIntent = new Intent(appContext, ExoMediaPlayerActivity.class);
							videoIntent.putExtra("URL", url);
							appContext.startActivity(videoIntent);

							return true;
						} catch (Exception ex) {
							ErrorLogger.log(ex);
							return true;
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				try {
					if (url.startsWith("wellaren.audio:")) {
						try {
							url = url.replace("wellaren.audio:", "");

							// The player activity reads the current media from the shared media
							// manager, so the media is set and playlist mode turned off before the
							// activity starts.
							appContext.mediaManager.setMedia(url, url);
							appContext.mediaManager.setPlaylistMode(false);

							Intent playerIntent = new Intent(getActivity(), MediaPlayerActivity.class);
							startActivity(playerIntent);

							return true;
						} catch (Exception ex) {
							ErrorLogger.log(ex);
							return true;
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				try {
					if (url.startsWith("http://wellaren_base")) {
						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
						getActivity().startActivity(intent);

						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// to open "Call phone number" dialog when specific phone
				// number formats are clicked
				try {
					if (url.startsWith("wtai://wp/")) {
						if (url.startsWith("wtai://wp/mc;")) {
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
							appContext.startActivity(intent);
							return true;
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return false;
				}

				// to open "Call phone number" dialog when tel: uri are
				// clicked
				try {
					if (url.startsWith("tel:")) {
						// ACTION_DIAL only fills in the dialer, so no call permission is needed.
						final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return false;
				}

				// let the WebView handle about: URIs
				if (url.startsWith("about:")) {
					return false;
				}

				// to open default email activity when mailto: uri are clicked
				if (url.startsWith("mailto:")) {
					final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				// A navigation that began while a page was still loading stays in this view and is
				// reloaded with the language header. This only happens for links none of the
				// checks above claimed.
				if (redirected) {
					try {
						final Map<String, String> headers = new HashMap<String, String>();
						headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(appContext));

						view.loadUrl(url, headers);

						return true;
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}

				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					// resolve the intent URI; send the user to the market
					// when no installed app can handle it
					Intent intent;
					try {
						// An "intent:" URI is parsed into its full intent, and any other scheme
						// becomes a VIEW intent on the link itself.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
						return false;
					}

					try {
						// When nothing can handle the intent but it names a package, a market
						// search for that package opens. Without a package name, the code goes on
						// to try the intent as is.
						if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
							String packagename = intent.getPackage();
							if (packagename != null) {
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								appContext.startActivity(intent);
								return true;
							}
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
						return false;
					}
					// sanitize the Intent, ensuring web pages can not bypass
					// browser
					// security (only access to BROWSABLE activities).
					if (null != intent) {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
					}
					try {
						// startActivityIfNeeded returns false when no new activity is needed. In
						// that case, or when it throws, control leaves this block and reaches the
						// plain VIEW intent at the end of the method.
						if (getActivity().startActivityIfNeeded(intent, -1)) {
							return true;
						}
					} catch (ActivityNotFoundException ex) {
						ErrorLogger.log(ex);
						// no app handled it; fall back to a plain VIEW intent
					}
				} else {
					// Plain web links are sorted by the MIME type guessed from the URL.
					String mime = MimeUtil.getMimeType(url);

					// Video, audio and image links open in WebActionActivity. The return after
					// this if/else reports them as handled.
					if (mime != null && (mime.contains("video") || mime.contains("audio") || mime.contains("image"))) {
						Intent intent = new Intent(getActivity(), WebActionActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);
					} else if (mime != null && mime.contains("application") && !mime.contains("xhtml") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
						String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

						// Without storage permission the code asks for it with request code 123
						// and queues nothing, so the user has to follow the link again once
						// permission is granted.
						if (EasyPermissions.hasPermissions(getActivity(), perms)) {
							appContext.fileManager.createDownloadFolder();

							DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
							Uri uri = android.net.Uri.parse(url);
							DownloadManager.Request request = new DownloadManager.Request(uri);
							// The file name comes from the file manager and also serves as the
							// download title. The destination is inside the folder created just
							// above.
							String fileName = appContext.fileManager.getDownloadFileName(null, url, mime);
							request.setDestinationUri(appContext.fileManager.getDownloadFileUri(fileName));
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								// The notification stays visible after the download ends.
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							} else {
								request.setShowRunningNotification(true);
							}
							// Honours the user's Wi-Fi-only download preference, and the next step
							// blocks roaming in every case.
							if (appContext.preferences.isDownloadWifiOnly()) {
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							} else {
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
							}
							request.setAllowedOverRoaming(false);
							request.setTitle(fileName);
							request.setDescription(url);
							request.setMimeType(mime);

							downloadManager.enqueue(request);
							Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
						} else {
							EasyPermissions.requestPermissions(getActivity(), 123, perms);
						}
					} else {
						// Every other web link the user follows opens in WebBrowserActivity, so
						// the only http(s) pages that load inside this fragment are redirects and
						// the module's own content.
						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url);
						getActivity().startActivity(intent);
						return true;
					}
					return true;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			try {
				// Last resort for any link that nothing above handled or that threw an error. If
				// even this intent fails, returning false lets the WebView load the link itself.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		/**
		 * Rebuilds the module's content the same way onViewCreated first loads it. Errors are
		 * logged and swallowed.
		 */
		private void reloadPage(WebView view) {
			try {
				if (web.getType().equals("Link")) {
					final Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(appContext));

					view.loadUrl(web.getData(), headers);
				} else {
					view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		/**
		 * A callback that notifies the application that a page has started to load.
		 */
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks loading and rebuilds the menu, so the cancel button appears as soon as any
			// page starts.
			pageFinished = false;

			if (getActivity() != null) {
				getActivity().supportInvalidateOptionsMenu();
			}

			// The module's own inline HTML load starts at exactly the base URL and needs no
			// further handling.
			if (url.equals("http://wellaren_base")) {
				return;
			}

			// Any page starting with this prefix is replaced by the module's own content.
			if (url.startsWith("http://comment")) {
				reloadPage(view);

				return;
			}

			if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
				super.onPageStarted(view, url, favicon);
				return;
			}
		}

		/**
		 * A callback that notifies the application that a page has stopped loading.
		 */
		@Override
		public final void onPageFinished(WebView view, String url) {
			// Example trace: start sets pageFinished false, a redirect sets redirected true, and
			// the first finish keeps pageFinished false and clears redirected. Only the second
			// finish sets pageFinished true and rebuilds the menu, so the toolbar stays in the
			// loading state across the redirect.
			if (!redirected) {
				pageFinished = true;
			}

			if (pageFinished && !redirected) {
				if (getActivity() != null) {
					getActivity().supportInvalidateOptionsMenu();
				}
			} else {
				redirected = false;
			}

			// On logout, all cookies are dropped and the module content is loaded again. Clearing
			// the history keeps back navigation from returning to pages from before the logout.
			if (url.startsWith("http://disqus.com/logout")) {
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();

				reloadPage(view);

				webView.clearHistory();

				return;
			}

			// After these login-complete pages the view returns to the module content, and the
			// history is cleared so back does not land on the login flow.
			if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
				reloadPage(view);

				webView.clearHistory();

				return;
			}
		}
	}

	/**
	 * Bridge object whose annotated methods page scripts can call.
	 */
	public final class WebJsInterface {
		/**
		 * The activity passed in at registration, used only as the toast context.
		 */
		Context context;

		WebJsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public final void showToast(String toast) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public final String getDisplayTheme() {
			// Gives pages the configured primary background colour, so their styling can follow
			// the app.
			return appContext.configManager.appConfig.PrimaryBgColor;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (ApplicationContext) this.getActivity().getApplicationContext();

		// getLong returns 0 when the argument is missing. Both lookups use this id, and
		// onViewCreated reads web and module directly.
		moduleId = getArguments().getLong("ModuleId");
		web = appContext.dataManager.getWebByModuleId(moduleId);
		module = appContext.dataManager.getModuleById(moduleId);

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

		// Without this the fragment never receives onCreateOptionsMenu or onPrepareOptionsMenu,
		// and the navigation buttons would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The fragment manager attaches the returned view to the
		// container.
		return inflater.inflate(R.layout.web_toolbar, null);
	}

	@SuppressLint("NewApi")
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// Everything runs in one try block. An exception is logged and skips every later step,
		// including the content load and the ad.
		try {
			progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
			// Matches the 0 to 100 range that onProgressChanged receives.
			progressBar.setMax(100);

			// webview
			webView = (WebView) view.findViewById(R.id.web);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				webView.getSettings().setDomStorageEnabled(true);
			}
			// The WebView stores neither form data nor passwords.
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);

			// Scripts are enabled, but they cannot open windows on their own, and multiple windows
			// are turned off below.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.getSettings().setUserAgentString(appContext.userAgent);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setGeolocationEnabled(false);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.getSettings().setDisplayZoomControls(false);
			}
			webView.getSettings().setUseWideViewPort(false);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			webView.setWebChromeClient(new AppChromeClient((AppCompatActivity) getActivity()));
			webView.setWebViewClient(new AppWebViewClient());

			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);
			// Requests focus on press and release so fields in the page can take keyboard input.
			// Returning false lets the WebView still handle the touch.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});

			webView.setDownloadListener(new DownloadListener() {
				@Override
				public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// DownloadManager exists only from Gingerbread on. Older versions hand the URL
					// to another app instead.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return;
					}

					String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

					if (EasyPermissions.hasPermissions(getActivity(), perms)) {
						appContext.fileManager.createDownloadFolder();

						// The same download setup as in the link handler, but it uses the MIME
						// type the server reports instead of one guessed from the URL.
						DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
						Uri uri = android.net.Uri.parse(url);
						DownloadManager.Request request = new DownloadManager.Request(uri);
						String fileName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
						request.setDestinationUri(appContext.fileManager.getDownloadFileUri(fileName));
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						} else {
							request.setShowRunningNotification(true);
						}
						if (appContext.preferences.isDownloadWifiOnly()) {
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
						} else {
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
						}
						request.setAllowedOverRoaming(false);
						request.setTitle(fileName);
						request.setDescription(url);
						request.setMimeType(mimetype);

						downloadManager.enqueue(request);
						Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
					} else {
						EasyPermissions.requestPermissions(getActivity(), 123, perms);
					}
				}
			});

			// Exposed to page scripts as window.WellaRen from API 17 on, where only methods marked
			// @JavascriptInterface are callable. Older versions would let scripts reach any method.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(new WebJsInterface(this.getActivity()), "WellaRen");
			}

			try {
				// createInstance must come before getInstance, or getInstance fails. Any error
				// here is logged without stopping the content load below.
				CookieSyncManager.createInstance(getActivity());

				final CookieManager cookieManager = CookieManager.getInstance();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// From Lollipop on, third-party cookies are off by default for a WebView and
					// have to be turned on per view.
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}

				CookieSyncManager.getInstance().sync();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// Restores the back/forward list written by onSaveInstanceState instead of loading the
			// content again.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				if (web.getType().equals("Link")) {
					final Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(appContext));

					webView.loadUrl(web.getData(), headers);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
				hasError = false;
			}

			// Module Ad
			if (appContext.moduleSettings.getSetting(module.getGuid()).IsShowAd) {
				toolbarAdContainer = (ViewGroup) getView().findViewById(R.id.admob_web_toolbar);
				if (adManager == null) {
					adManager = new AdManager(getActivity());
				}

				adManager.loadBanner(toolbarAdContainer);

				appContext.analytics.trackPageView("Web");
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (webView != null) {
			// WebView.onPause and onResume are public only from API 11. Older versions reach them
			// by reflection, and their failures are printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onPause();
			} else {
				try {
					Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onResume() {
		// A link launched elsewhere and blocked as a repeat can be followed again once the user is
		// back.
		lastUrl = null;
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onResume();
			} else {
				try {
					Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The host must be MainActivity, or this cast throws. super.onResume runs only after the
		// WebView and action bar are set up.
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		super.onResume();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Each action rebuilds the menu afterwards, so the back, forward, cancel and refresh
		// buttons match the new state.
		switch (item.getItemId()) {
		case R.id.menu_backward:
			webView.goBack();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_forward:
			webView.goForward();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_cancel:
			webView.stopLoading();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_refresh:
			// After an error, refresh rebuilds the original content because reload would only
			// repeat the error page. Otherwise a Link page reloads normally and inline HTML is
			// loaded again from its string.
			if (hasError) {
				if (web.getType().equals("Link")) {
					final Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(appContext));

					webView.loadUrl(web.getData(), headers);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
				hasError = false;
			} else if (web.getType().equals("Link")) {
				webView.reload();
			} else {
				webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
			}

			getActivity().supportInvalidateOptionsMenu();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.web_fragment_option_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		// Back and forward show only when the WebView's history allows them.
		if (webView != null && webView.canGoBack()) {
			menu.findItem(R.id.menu_backward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_backward).setVisible(false);
		}

		if (webView != null && webView.canGoForward()) {
			menu.findItem(R.id.menu_forward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_forward).setVisible(false);
		}

		// Cancel shows while a page or redirect is loading, and refresh shows once loading has
		// ended.
		if (pageFinished && !redirected) {
			menu.findItem(R.id.menu_cancel).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}

		MenuItem m_refresh = menu.findItem(R.id.menu_refresh);
		MenuItem m_cancel = menu.findItem(R.id.menu_cancel);
		MenuItem m_forward = menu.findItem(R.id.menu_forward);
		MenuItem m_backward = menu.findItem(R.id.menu_backward);

		// The icons follow the app's dark or light theme.
		if (appContext.themeManager.getTheme() == ColorUtils.Theme.DARK) {
			m_refresh.setIcon(R.drawable.ic_refresh_white_24dp);
			m_cancel.setIcon(R.drawable.holo_dark_navigation_cancel);
			m_forward.setIcon(R.drawable.holo_dark_navigation_forward);
			m_backward.setIcon(R.drawable.holo_dark_navigation_back);
		} else {
			m_refresh.setIcon(R.drawable.ic_refresh_black_24dp);
			m_cancel.setIcon(R.drawable.holo_light_navigation_cancel);
			m_forward.setIcon(R.drawable.holo_light_navigation_forward);
			m_backward.setIcon(R.drawable.holo_light_navigation_back);
		}

		// This runs last and overrides refresh visibility by module type. Example: a Link page
		// that is still loading shows both cancel and refresh, and inline HTML never shows
		// refresh.
		if (web.getType().equals("Link")) {
			menu.findItem(R.id.menu_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Stores the back/forward list that onViewCreated restores.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from every chooser that AppChromeClient opens.
		switch (requestCode) {
		case 1:
			if (filePathCallback != null) {
				// A cancelled pick or empty data passes null, which ends the page's pending file
				// request.
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

				if (result != null) {
					String path = FileUtils.getPath(getActivity(), result);
					// The picked content Uri is turned into a file path and then into a file Uri
					// before the page receives it.
					Uri uri = Uri.fromFile(new File(path));

					filePathCallback.onReceiveValue(uri);
				} else {
					filePathCallback.onReceiveValue(null);
				}
			}

			if (filePathCallbacks != null) {
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

				if (result != null) {
					String path = FileUtils.getPath(getActivity(), result);
					Uri uri = Uri.fromFile(new File(path));

					filePathCallbacks.onReceiveValue(new Uri[] { uri });
				} else {
					filePathCallbacks.onReceiveValue(null);
				}
			}

			// Both callbacks are cleared so the next chooser starts fresh.
			filePathCallback = null;
			filePathCallbacks = null;
			break;
		}
	}

	final class AppChromeClient extends WebChromeClient {
		private AppCompatActivity activity;
		private ProgressBar loadingView;
		private ApplicationContext appContext;
		private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);

		public AppChromeClient(AppCompatActivity activity) {
			this.activity = activity;
			appContext = (ApplicationContext) this.activity.getApplicationContext();
		}

		/**
		 * These overloads are not overrides. WebView versions before API 21 call them by name, and
		 * onShowFileChooser serves later versions. Each overload stores its callback and opens a
		 * chooser for any file type, ignoring acceptType and capture.
		 */
		public final void openFileChooser(ValueCallback<Uri> uploadFile) {
			filePathCallback = uploadFile;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public final void openFileChooser(ValueCallback uploadFile, String acceptType) {
			filePathCallback = uploadFile;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public final void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
			filePathCallback = uploadFile;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		@Override
		public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
			filePathCallbacks = uploadFile;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
			return true;
		}

		@Override
		public final View getVideoLoadingProgressView() {
			// Spinner shown while a video is loading, created on first use and reused after that.
			if (loadingView == null) {
				loadingView = new ProgressBar(appContext);
			}
			return loadingView;
		}

		@Override
		public final void onProgressChanged(WebView webView, int progress) {
			// The bar is hidden at 100 and reset to 0, so the next load starts from empty.
			if (progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			} else {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}

		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			try {
				// An empty title leaves the current action bar title. Any exception, such as from
				// a detached fragment, is logged.
				if (!TextUtils.isEmpty(title)) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}
}
