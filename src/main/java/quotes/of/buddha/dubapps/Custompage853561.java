/*
 * Shows one page in a WebView inside an activity, loading it from one of three sources: an asset
 * path given by an intent extra, saved WebView state, or a default content string. PageViewClient
 * sends each navigation through handleUrl, which hands certain schemes to other apps through
 * intents. Other URLs are either opened in an external browser or loaded in place, depending on
 * useExternalHandler. A failed load of the current page is swapped for about:blank and a Retry
 * dialog is offered. ChromeViewClient answers geolocation prompts, parking the callback and origin
 * in fields until onRequestPermissionsResult with request code 1 resolves them. The fields
 * currentUrl, pageLoading and refreshItem tie the client callbacks to the refresh menu item and
 * the Back key.
 */
package quotes.of.buddha.dubapps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage853561 extends AndromoActivity
{
	/**
	 * Answers WebView requests for database quota and for geolocation access.
	 */
	final class ChromeViewClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The requested quota is ignored and twice the estimate is granted, so an estimate of
			// 5 MB gives a quota of 10 MB.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// geolocationEnabled starts false and nothing in this class sets it, so the final else
			// branch, which denies the origin, is the one taken.
			if (geolocationEnabled) {
				// Both fine and coarse location must already be granted to allow the origin at
				// once; the final false keeps WebView from remembering the grant.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage853561.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage853561.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				}
				else {
					// Need location permissions
					// Save callback and origin for callback after permission request
					geoCallback = callback;
					// Kept so onRequestPermissionsResult can answer this prompt later; only one
					// pending prompt is held, and a newer prompt replaces it.
					geoOrigin = origin;

					// A rationale dialog comes first if either permission needs one; otherwise the
					// system request is made directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage853561.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage853561.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						//  Display a permission justification dialog before requesting permission.
						String dialogText = getString(R.string.location_permission_request);
						// Setup the OK/Cancel dialog
						DialogInterface.OnClickListener onDialogOptionClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Positive button clicked -- show permission dialog
										ActivityCompat.requestPermissions(Custompage853561.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Negative button clicked
										// Don't give permission on negative or cancel
										geoCallback.invoke(geoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};

						// Dismissing the dialog with Back or an outside tap also counts as a
						// denial, so the page still gets an answer.
						DialogInterface.OnCancelListener onDialogCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Don't give permission on negative or cancel
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage853561.this);
						builder.setMessage(dialogText)
							.setPositiveButton(android.R.string.ok, onDialogOptionClickListener)
							.setNegativeButton(android.R.string.cancel, onDialogOptionClickListener)
							.setOnCancelListener(onDialogCancelListener)
							.create()
							.show();
					}
					else {
						// No explanation needed, we can request the permissions immediately
						ActivityCompat.requestPermissions(Custompage853561.this, locationPermissions, 1);
					}
				}
			}
			else {
	            // Geolocation disabled for all origins.
	            callback.invoke(origin, false, false);
	        }
		}
	}

	// Handle loading of web page
	final class PageViewClient extends WebViewClient {
		/**
		 * The last URL that handleUrl or a launch helper dealt with; the about:blank branch of
		 * handleUrl replays it. It starts empty.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Legacy error callback; both overloads go to handleLoadError, which acts only when
			// the failing URL is the current page.
			handleLoadError(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// Only the request URL is used, so errors for subresources, whose URLs differ from
			// currentUrl, are filtered out in handleLoadError.
			String failingUrl = request.getUrl().toString();
			handleLoadError(view, failingUrl);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Drops the activity's WebView after its renderer dies; returning true reports the
			// crash as handled, and the null checks in onKeyDown, onOptionsItemSelected and
			// callWebViewMethod cover the cleared field.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Page has finished loading
			pageLoading = false;
			if (refreshItem != null) {
				// Stops the loading indicator that startRefreshAnimation expanded.
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clear history of "about:blank"
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The blank placeholder is not recorded, so currentUrl keeps the real page for Retry
			// and the refresh item to reload.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
			// Newer overload; it has no empty-URL check and goes straight to handleUrl.
			return handleUrl(view, req.getUrl());
		}

		/**
		 * Returns true when the URL was consumed and the WebView must not load it, or false to let
		 * the WebView load it. App links come first, then tel, sms/smsto (only when
		 * useExternalHandler is false), mailto, geo, market and vnd.youtube, and last the external
		 * or in-place branch.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			// A few hard-coded schemes/URLs need to always be handled internally
			if (UriUtils.isAppLink(uri)) {
				// Handle in app via intent
				boolean success = IntentHelper.openAppLink(Custompage853561.this, uri);
				if (!success) {
					// Invalid URL. Show error and exit
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// tel URIs open the dialer with ACTION_DIAL, which shows the number without
				// placing a call.
				launchWithToast(Intent.ACTION_DIAL, ExternalIntentFactory.buildUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri intentUri = ExternalIntentFactory.buildUri(uri, 5432);
				launchIntent(intentUri, scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				Uri intentUri = ExternalIntentFactory.buildUri(uri, 5418);
				launchWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				Uri intentUri = ExternalIntentFactory.buildUri(uri, 5418);
				launchWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				Uri intentUri = ExternalIntentFactory.buildUri(uri, 5432);
				launchWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				Uri intentUri = ExternalIntentFactory.buildUri(uri, 5383);
				launchWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
				return true;
			}
			// For optional/configured external URLs, handle in the browser
			else if (useExternalHandler) {
				String externalUrl = null;
				Uri externalUri = null;
				try {
					if (UriUtils.shouldLoadInWebView(uri)) {
						// Let the WebView load it
						lastUrl = url;
						return false;
					}

					externalUri = ExternalIntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();
					try {
						// Launch external web browser
						IntentHelper.openInBrowser(view.getContext(), externalUrl);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = externalUrl;
					return true;
				}
				catch (Exception e) {
					if (UriUtils.shouldLoadInWebView(uri)) {
						String displayUrl = UriUtils.toDisplayString(uri);
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(displayUrl)), Toast.LENGTH_SHORT).show();
					}
					else if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url , UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
						return true;
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url , UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				}
			} else {
			    // This asset directory URL is always loaded in place and does not update lastUrl.
			    if (url.equals("file:///android_asset/webkit/")) {
			        return false;
			    }
				// Replays lastUrl. If its scheme is one the intent branches handle, it is
				// dispatched again through handleUrl; the recursion ends because those branches
				// return before reaching here. Otherwise lastUrl is loaded in the WebView. For
				// example, with lastUrl "mailto:x", the mail app is launched again.
				if (url.equalsIgnoreCase("about:blank")) {
					Uri lastUri = Uri.parse(lastUrl);
					boolean handleLast = false;
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						handleLast = ("andromo".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme));
					}
					if (handleLast) {
						handleUrl(view, lastUri);
					}
					else {
						view.loadUrl(lastUrl);
					}
					return true;
			    }
				// Ordinary URL: record it and let the WebView load it.
				lastUrl = url;
				return false;
			}
		}

		private boolean launchIntent(Uri uri, String scheme) {
			// Recorded before the launch is tried, so the about:blank replay reaches it even if
			// the launch fails; handleUrl returns true in either case.
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				Custompage853561.this.startActivity(intent);
				return true;
			}
			catch (Exception e) {
				// Show error toast
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Builds a plain intent from the action and URI; a messageId of 0 suppresses the error
		 * toast.
		 */
		private boolean launchWithToast(String action, Uri uri, int messageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				Custompage853561.this.startActivity(intent);
				return true;
			}
			catch (Exception e) {
				// Show error toast
				if (messageId != 0) {
					Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Acts only when failingUrl equals currentUrl, meaning the main page failed; a failed
		 * image with a different URL does nothing here.
		 */
		private void handleLoadError(WebView view, String failingUrl) {
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				// The blank page is not stored in currentUrl by onPageStarted, so Retry reloads
				// the page that failed.
				view.loadUrl("about:blank");
				// Only show error if we haven't already moved on
				if (isResumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage853561.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					// Setup the OK/Cancel dialog
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Both permissions are requested together with request code 1.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static ActivityHelper helper = new ActivityHelper();
	private String currentUrl;
	private boolean isResumed;
    /**
     * -1 marks an unresolved theme; onCreate resolves it once.
     */
    int themeId = -1;
	MenuItem refreshItem;
	private int lastIndex = -1;
	private boolean useExternalHandler = false;
	WebView webView;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	@Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage853561_activity_title);
    }

	@Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

	@Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
    protected boolean isDetailActivity() {
        return false;
    }

	@Override
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
	}

	@Override
    protected boolean isToolbarEnabled() {
        return true;
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        if (themeId == -1) {
            themeId = ColorResolver.resolve(this);
        }

		// Initialize toolbar
		setToolbarTitle(R.string.Custompage853561_activity_title);

		// Must be created before the CookieSyncManager.getInstance() calls in onPageFinished,
		// onPause and onResume.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeViewClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's own data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Allow mixed content (http and https) on same page
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		// Only API levels above ECLAIR_MR1 get the plugin state setting.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled drives all four zoom and viewport settings; display controls stay hidden, so
		// zooming is by pinch only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are handed to any app that can view the MIME type, falling back to a browser
		// when none is found.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				//for opening url in a web browser
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Launch external web browser
					IntentHelper.openInBrowser(webView.getContext(), url);
				}
			}
		});
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE");
		}
		// A non-empty extra takes priority over saved state; a null or empty extra falls through
		// to restore or default content.
		if (navigationPage != null && !navigationPage.equals("")) {
				navigationPage = "file:///android_asset/" + "Custompage853561" + navigationPage;
			webView.loadUrl(navigationPage);
		}
		else {
			if (savedInstanceState != null) {
				// Restore last state.
				webView.restoreState(savedInstanceState);
			}
			else {
				// Load default content
				webView.loadUrl(getString(R.string.Custompage853561_webview_content));
			}
		}
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The same content ad slot is filled again by onDelayedAdLoad.
		AdLoader.loadAd(this, contentLayout, AdConfig.AdPosition.CONTENT, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The menu can be created after a load has begun, so the animation is started here when
		// pageLoading is already true.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startRefreshAnimation();
		}
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout, AdConfig.AdPosition.CONTENT, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    // Webpage navigation
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check for the Back button
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
		return super.onKeyDown(keyCode, event);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
        	    if (webView != null) {
        	    	// see if a URL was set that we need to reload
        	    	if (currentUrl != null) {
        	    		webView.loadUrl(currentUrl);
        	    	}
        	    	else {
            	    	webView.reload();
        	    	}
				}
				return true;
    		default:
    			return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// WebView onPause and onResume are called by name through reflection; a missing method is
		// silently skipped.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Clearing the flag suppresses the connection-error dialog until onResume sets it again.
		isResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only code 1 while a geolocation prompt is pending; any other result goes to the
		// superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// Got location permissions callback
			boolean allowed = true;
			// An empty result array, as from an interrupted request, counts as a denial, and every
			// entry must be granted to allow the origin.
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}
			else {
				allowed = false;
			}
			// Invoke callback and reset
			geoCallback.invoke(geoOrigin, allowed, false);
			// Cleared so a later result cannot answer the same prompt twice.
			geoCallback = null;
			geoOrigin = null;
			return;
		}
		// Let superclass handle request
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saved state is restored in onCreate only when no navigation extra is given.
		if (webView != null) {
			// Save the state
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView() {
        // onCreate looks up webView1 and contentAdLayout, so this layout must provide both.
        setContentView(R.layout.webview_main);
	}

	/**
	 * Calls a no-argument public WebView method by name and ignores the lookup and invocation
	 * exceptions; does nothing when webView is null.
	 */
	private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method pauseMethod = WebView.class.getMethod(name);
                pauseMethod.invoke(webView);
            } catch (NoSuchMethodException e) {
                // No such method.
            } catch (IllegalAccessException e) {
                // Illegal Access.
            } catch (InvocationTargetException e) {
                // Invocation Target Exception.
            }
        }
    }

	/**
	 * Expands the refresh item's action view as a loading indicator; does nothing until
	 * onCreateOptionsMenu has set refreshItem.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

}
