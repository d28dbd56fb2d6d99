/*
 * Shows one web page in a WebView, with a toolbar refresh item, and routes the page's links,
 * downloads, geolocation prompts and load errors. onCreate sets up the WebView, installs
 * ChromeClient and WebClient, and picks the first page from a navigation extra, saved state or a
 * string resource. WebClient keeps currentUrl and isLoading in step with page events and sends
 * tel, mailto, geo, market, vnd.youtube and other links to outside apps. On a main-page failure it
 * swaps in about:blank and offers a Retry that reloads currentUrl. ChromeClient parks a
 * geolocation callback until onRequestPermissionsResult answers it under request code 1, and the
 * lifecycle methods pause and resume the WebView and cookie sync and track whether the activity is
 * in front.
 */
package quotes.of.buddha.dubapps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage_1608659125_c0de453d1d 
	extends
		AndromoActivity
{
	final class ChromeClient
		extends
			WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates, so a 5 MB estimate gets a 10 MB quota,
			// whatever the current or total usage is.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// When geolocationEnabled is false, every prompt is denied at once. The third argument
			// false means the answer is not remembered, so the page can ask again.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			// Both fine and coarse location must already be granted before the origin is allowed
			// without asking the user.
			if (ContextCompat.checkSelfPermission(Custompage_1608659125_c0de453d1d.this,
					Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Custompage_1608659125_c0de453d1d.this,
								Manifest.permission.ACCESS_COARSE_LOCATION)
										== PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}
			// The callback and origin are kept in fields because the answer arrives later, from
			// the rationale dialog or from onRequestPermissionsResult.
			pendingLocationCallback = callback;
			pendingLocationOrigin = origin;
			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
					Custompage_1608659125_c0de453d1d.this, Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage_1608659125_c0de453d1d.this, Manifest.permission.ACCESS_COARSE_LOCATION);
			// Request code 1 is the code that onRequestPermissionsResult matches to answer the
			// pending callback.
			if (!shouldShowRationale) {
				ActivityCompat.requestPermissions(Custompage_1608659125_c0de453d1d.this,
						LOCATION_PERMISSIONS, 1);
				return;
			}
			String rationaleMessage = getString(R.string.location_permission_request);
			final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Custompage_1608659125_c0de453d1d.this,
									LOCATION_PERMISSIONS, 1);
							break;
						// Declining in the dialog answers the page right away. The pending fields
						// keep their values until a later permission result clears them.
						case DialogInterface.BUTTON_NEGATIVE:
							pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							break;
					}
				}
			};
			// Dismissing the dialog without a button also denies, so the page is not left waiting
			// for an answer.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
				}
			};
			android.support.v7.app.AlertDialog.Builder builder =
					new android.support.v7.app.AlertDialog.Builder(Custompage_1608659125_c0de453d1d.this).setMessage(rationaleMessage).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(cancelListener);
			builder.create().show();
		}
	}
	/**
	 * Stays null until onCreate and is set back to null after the render process dies; every later
	 * use checks for null first.
	 */
	android.webkit.WebView webView = null;
	/**
	 * Captured in onCreateOptionsMenu. Expanding its action view serves as the loading indicator,
	 * and collapsing it ends the indicator.
	 */
	android.view.MenuItem refreshMenuItem;
	/**
	 * -1 marks the theme as not yet resolved, so onCreate resolves it only once.
	 */
	int themeId = -1;
	/**
	 * Holds the last started URL other than about:blank. It is used to spot main-page failures,
	 * and Retry and refresh load it again.
	 */
	private String currentUrl;
	private int unusedIndex = -1;
	private boolean openLinksExternally = true;
	/**
	 * Set true in onResume and false in onPause; it keeps the error dialog from showing while the
	 * activity is not in front.
	 */
	private boolean activityResumed;
	/**
	 * Lets onCreateOptionsMenu show the indicator when a page began loading before the menu
	 * existed.
	 */
	private boolean isLoading = false;
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	private android.webkit.GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	private static String[] LOCATION_PERMISSIONS = new String[] {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};
	final class WebClient
		extends
			android.webkit.WebViewClient {
		/**
		 * Records the last URL this client routed. When the WebView reaches about:blank,
		 * handleUrlOverride uses it to relaunch or reload that URL.
		 */
		String lastHandledUrl = "";
		@Override
		public void onReceivedError(
				android.webkit.WebView ui,
				int errorCode,
				String description,
				final String failingUrl) {
			handleLoadError(ui, failingUrl);
		}

		@Override
		public void onPageStarted(android.webkit.WebView view, String url,
				android.graphics.Bitmap favicon) {  
			// about:blank is skipped so the blank error page never replaces the URL that Retry and
			// refresh need.
			if (!url.equals("about:blank")) { currentUrl = url; }
			isLoading = true;
			showLoadingIndicator();
		}
		@Override
		public void onLoadResource(android.webkit.WebView ui,
				String url) {
		}
		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {  
			isLoading = false;
			// Ends the loading indicator and pushes cookies to storage after each finished page.
			if (Custompage_1608659125_c0de453d1d.this.refreshMenuItem != null) { android.support.v4.view.MenuItemCompat.collapseActionView(Custompage_1608659125_c0de453d1d.this.refreshMenuItem); } android.webkit.CookieSyncManager.getInstance().sync();
			// Clearing history on the blank page means canGoBack is false afterwards. The back key
			// in onKeyDown then leaves the activity instead of returning to the failed page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		@Override
		public android.webkit.WebResourceResponse shouldInterceptRequest(
				android.webkit.WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			// A null or empty URL is recorded and consumed by returning true, so the WebView loads
			// nothing.
			if ((url != null) && !url.equals("")) {
				Uri parsedUri = Uri.parse(url);
				return handleUrlOverride(view, parsedUri);
			}
			lastHandledUrl = url;
			return true;
		}
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrlOverride(view, uri);
		}
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(
				android.webkit.WebView ui,
				android.webkit.WebResourceRequest request,
				android.webkit.WebResourceError error) {
			// The request may be for a subresource, but handleLoadError acts only when the URL
			// equals currentUrl, so only main-page failures show the dialog.
			String failedUrl = request.getUrl().toString();
			handleLoadError(ui, failedUrl);
		}
		@Override
		public boolean onRenderProcessGone(
				android.webkit.WebView ui,
				android.webkit.RenderProcessGoneDetail detail) {
			// Destroying and nulling the view makes the null checks in onKeyDown, refresh and
			// invokeWebViewMethod skip it. Returning true reports the crash as handled, so the app
			// process is not killed.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}
		// Replaces the failed page with a blank one and offers a retry
		private void handleLoadError(final android.webkit.WebView view,
				final String failedUrl) {
			if (currentUrl != null) {
				if (currentUrl.equals(failedUrl)) {
					// The blank page replaces the error content first, even when no dialog
					// follows. onPageStarted leaves currentUrl unchanged for about:blank, so Retry
					// still has the real URL.
					view.loadUrl("about:blank");
					// No dialog is built for a paused or finishing activity.
					if (!Custompage_1608659125_c0de453d1d.this.activityResumed || isFinishing()) {
						return;
					}
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Custompage_1608659125_c0de453d1d.this);
					alert.setTitle("No Internet connection");
					alert.setMessage("Please check your connection and try again.");
					alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});   
					alert.create().show();
					return;
				}
			}
		}
		/**
		 * Any exception while starting the activity, such as no matching app, becomes a toast when
		 * a message id is given, and the method returns false. The callers ignore the result and
		 * still return true.
		 */
		private boolean launchIntentOrToast(String action, Uri uri,
				int errorMessageResId) {
			lastHandledUrl = uri.toString();
			try {
				Intent emailIntent = new Intent(action, uri);
				startActivity(emailIntent);
				return true;
			} catch (Exception e) {
				if (errorMessageResId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageResId,
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		/**
		 * Like launchIntentOrToast, but the intent comes from IntentHelper for the given scheme,
		 * and a failure always shows the no-app toast.
		 */
		private boolean launchUriIntent(Uri uri, String scheme) {
			lastHandledUrl = uri.toString();
			try {
				Intent i = quotes.of.buddha.dubapps.IntentHelper.createIntent(uri, scheme);
				startActivity(i);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		/**
		 * The result follows the shouldOverrideUrlLoading rule: true keeps the URL out of the
		 * WebView, and false lets the WebView load it. The branches are tested in order, so the
		 * first match decides.
		 */
		private boolean handleUrlOverride(android.webkit.WebView view, Uri parsedUri) {
			Uri uri = null;
			String scheme = parsedUri.getScheme();
			String url = parsedUri.toString();
			if (quotes.of.buddha.dubapps.UriUtils.isAppLink(parsedUri)) {
				if (!quotes.of.buddha.dubapps.IntentHelper.openAppLink(
						Custompage_1608659125_c0de453d1d.this, parsedUri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
									quotes.of.buddha.dubapps.UriUtils.toDisplayString(parsedUri)),
							Toast.LENGTH_SHORT).show();
				}
				lastHandledUrl = parsedUri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_DIAL,
						ExternalIntentFactory.buildUri(quotes.of.buddha.dubapps.UriUtils.toDialUri(parsedUri),
								5432),
						R.string.dialer_not_available);
				return true;
			} else if (!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				uri = ExternalIntentFactory.buildUri(parsedUri,
						5432);
				launchUriIntent(uri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(
						parsedUri, 5418),
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(
						parsedUri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(
						parsedUri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(
						parsedUri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			} else if (openLinksExternally) {
				String externalUrl = null;
				try {
					if (quotes.of.buddha.dubapps.UriUtils.shouldLoadInWebView(parsedUri)) {
						lastHandledUrl = url;
						return false;
					}
					uri = ExternalIntentFactory.toExternalUri(parsedUri);
					externalUrl = uri.toString();
					try {
						quotes.of.buddha.dubapps.IntentHelper.openInBrowser(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastHandledUrl = externalUrl;
					return true;
				} catch (Exception e) {
					if (quotes.of.buddha.dubapps.UriUtils.shouldLoadInWebView(parsedUri)) {
						Toast.makeText(
								getApplicationContext(),
								getString(
										R.string.failed_to_open_url,
										quotes.of.buddha.dubapps.UriUtils
												.formatForDisplay(quotes.of.buddha.dubapps.UriUtils
														.toDisplayString(parsedUri))),
								Toast.LENGTH_SHORT).show();
						lastHandledUrl = url;
					} else if (uri != null) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										quotes.of.buddha.dubapps.UriUtils.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
						lastHandledUrl = externalUrl;
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										quotes.of.buddha.dubapps.UriUtils
												.toDisplayString(parsedUri)),
								Toast.LENGTH_SHORT).show();
						lastHandledUrl = url;
					}
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(url)) { return false; } else if ("about:blank".equalsIgnoreCase(url)) {
				// On a blank page, hand the last app link out again or reload the last URL
				Uri previousUri = Uri.parse(lastHandledUrl);
				// Decides between reloading lastHandledUrl in the WebView and routing it through
				// this method again.
				boolean showLoadUrl = true;
				if (previousUri != null) {
					String lastScheme = previousUri.getScheme();
					// These schemes launch outside apps rather than load pages. For example, a
					// last URL of mailto:x goes back through handleUrlOverride and reopens the
					// mail client, while an https URL is reloaded in the WebView.
					if (("andromo".equals(lastScheme))
							|| ("tel".equals(lastScheme))
							|| ("mailto".equals(lastScheme))
							|| ("geo".equals(lastScheme))
							|| ("market".equals(lastScheme))
							|| ("vnd.youtube".equals(lastScheme))
							|| ("sms".equals(lastScheme))
							|| ("smsto".equals(lastScheme))) {
						showLoadUrl = false;
					}
				}
				if (showLoadUrl) {
					view.loadUrl(lastHandledUrl);
				} else {
					handleUrlOverride(view, previousUri);
				}
				return true;
			} else {
				// Any other URL is recorded and left for the WebView to load itself.
				lastHandledUrl = url;
				return false;
			}
		}
	}
	/**
	 * Does nothing before the menu exists. isLoading lets onCreateOptionsMenu catch up later.
	 */
	protected final void showLoadingIndicator(){if(refreshMenuItem!=null){android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);}}
	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.
			Custompage_1608659125_c0de453d1d_activity_title); }
	@Override
 protected String getActivityTypeForAnalytics() { return "Custom Page"; } @Override protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	public String[] getParentClassNamesArray() {  return getResources().getStringArray(R.array.activity_000_classes); }
	@Override
	protected boolean isDetailActivity() { return false; }
	/**
	 * Whether the parent screen can be reached is left to the shared helper, with the "material"
	 * argument.
	 */
	@Override
	protected boolean isParentReachable() { return activityHelper.isReachable(this, "material"); }
	@Override
	protected boolean isToolbarEnabled() { return true; }
	@Override
	public void onBackPressed() { super.onBackPressed(); }
	/**
	 * Sets up cookies, the WebView and its clients, then picks the first page and loads the
	 * content ad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is resolved only while themeId still holds the -1 sentinel.
		if (themeId == -1) {
			themeId = ColorResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage_1608659125_c0de453d1d_activity_title);
		// CookieSyncManager must be created before the getInstance calls in onResume, onPause and
		// onPageFinished, which fail without it.
		android.webkit.CookieSyncManager.createInstance(this);
		// webView1 must exist in the webview_main layout that setContentView() supplies, or the
		// next line fails.
		webView = (android.webkit.WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// The WebView setting is turned on only with the flag, and ChromeClient checks the same
		// flag before it answers prompts.
		if (geolocationEnabled) { webView.getSettings().setGeolocationEnabled(true); }
		webView.setWebViewClient(new WebClient());
		android.webkit.WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name: for quotes.of.buddha.dubapps it is
		// "/data/data/quotes.of.buddha.dubapps/databases/".
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookies exist only from API 21, hence the version
		// check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden even when zoom is enabled, so zooming is by pinch
		// only.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(
				zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(
				new android.webkit.DownloadListener() {
					@Override
					public void onDownloadStart(final String url,
												final String userAgent, final String contentDisposition,
												String mimetype, long contentLength) {
						// A download is offered to any app that views its URL and MIME type, and
						// the browser is the fallback when none matches.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), mimetype);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							quotes.of.buddha.dubapps.IntentHelper.openInBrowser(
									webView.getContext(), url);
						}
					}
				});
		Intent parentIntent = getIntent();
		String pageName = "";
		// Load order: a navigation extra first, then a saved WebView state, then the page from the
		// string resource.
		if (parentIntent != null) {
			pageName = parentIntent.getStringExtra(
					"quotes.of.buddha.dubapps.NAVIGATION_PAGE");
		}
		if ((pageName != null) && !pageName.equals("")) {
			String urlToLoad = "file:///android_asset/Custompage_1608659125_c0de453d1d" + pageName;
			webView.loadUrl(urlToLoad);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			String url = getString(R.string.
					Custompage_1608659125_c0de453d1d_webview_content);
			webView.loadUrl(url);
		}
		// The content ad goes into contentAdLayout here, and again whenever onDelayedAdLoad runs.
		quotes.of.buddha.dubapps.AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPosition.CONTENT, false);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The menu can be created after a page has started loading, so the indicator is shown now
		// when isLoading is already true.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (isLoading) { showLoadingIndicator();}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		quotes.of.buddha.dubapps.AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPosition.CONTENT, false);
	}
	@Override
	public void onDestroy() { super.onDestroy();}	
	/**
	 * Back steps through the WebView's history first and reaches the activity only when there is
	 * none left.
	 */
	@Override
 public boolean onKeyDown(int keyCode, KeyEvent event) { if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {         webView.goBack();         return true;    }    return super.onKeyDown(keyCode, event); }         
	/**
	 * Refresh loads currentUrl instead of calling reload(), because after an error the WebView
	 * shows about:blank and reload() would only reload the blank page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {   switch (item.getItemId()) {   case R.id.refresh:       if (webView != null) {           if (currentUrl != null) {               webView.loadUrl(currentUrl);           } else {               webView.reload();           }       }       return true;   default:       return super.onOptionsItemSelected(item);   } }
	/**
	 * The WebView method is looked up by name and called by reflection. A missing method or a
	 * failed call is ignored.
	 */
	private void invokeWebViewMethod(String name) { if (webView != null) {        try {          WebView.class.getMethod(name).invoke(webView);      } catch (NoSuchMethodException e) {      } catch (IllegalAccessException e) {      } catch (InvocationTargetException e) {     } } }
	/**
	 * Pauses the WebView and cookie sync and marks the activity as not in front, which blocks the
	 * error dialog.
	 */
	@Override
	public void onPause() { super.onPause(); invokeWebViewMethod("onPause"); CookieSyncManager.getInstance().stopSync();  activityResumed = false; }
	/**
	 * Answers a parked geolocation prompt; request code 1 matches the requests made in
	 * ChromeClient.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
			if ((pendingLocationCallback != null) && (pendingLocationOrigin != null)) {
				boolean granted = true;
				// Every requested permission must be granted. An empty result, from an interrupted
				// request, counts as denied.
				if (grantResults.length > 0) {
					for (int i : grantResults) {
						if (i != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
				} else {
					granted = false;
				}
				pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
				// Clearing the fields keeps a later result from answering the same prompt twice.
				pendingLocationCallback = null;
				pendingLocationOrigin = null;
				return;
			}
		// With no prompt pending, case 1 falls through here and the superclass receives the
		// result.
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
	@Override
	public void onResume() { super.onResume(); invokeWebViewMethod("onResume"); CookieSyncManager.getInstance().startSync();  activityResumed = true; }
	/**
	 * Saves the WebView's history so onCreate can restore it when no navigation extra is present.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); if (webView != null) { webView.saveState(outState); } }
	@Override
	public void onStart() { super.onStart(); }
	@Override
	public void onStop() { super.onStop(); }
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
}
