/*
 * Shows one page in a WebView inside an activity and sends links the WebView should not load to
 * other apps. onCreate sets up the WebView settings, cookies and a download listener, then loads
 * one of three things: an asset page named in the launch intent, the saved WebView state, or a URL
 * from a string resource. PageClient decides for each link whether the WebView loads it or another
 * activity opens it, and it keeps currentUrl and the loading flag that drive the refresh menu
 * item. ChromeClient answers geolocation prompts and keeps the callback and origin in fields until
 * onRequestPermissionsResult gets request code 1. The lifecycle methods pause and resume the
 * WebView and cookie syncing, and they track the resumed flag that controls whether the connection
 * error dialog is shown.
 */
package quotes.of.buddha.dubapps;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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

public class Custompage780779 extends AndromoActivity {
    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.ActivityHelper themeChecker = new AndromoActivity.ActivityHelper();
	WebView webView;
    MenuItem refreshMenuItem;
    /**
     * Starts at -1, meaning not yet resolved; onCreate resolves it once through ColorResolver.
     */
    int windowColor = -1;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set,
     * so no dialog opens for an activity that is not in the foreground.
     */
    private boolean resumed;
	/**
	 * The last page that started loading, other than about:blank; refresh and the error dialog's
	 * Retry reload it, and handleLoadError reacts only to failures of this exact URL.
	 */
	private String currentUrl;
    private int pendingValue = -1;
    /**
     * When true, handleUrl skips the sms branch and opens in the browser any other URL that
     * UriUtils does not mark as loadable in the WebView.
     */
    private boolean externalSchemesOnly = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
     * menu can be built after a page has already started loading.
     */
    private boolean loading = false;
    /**
     * While false, the WebView's geolocation setting is left off and ChromeClient denies every
     * prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView; lookup and
     * invocation errors are swallowed, and nothing happens when webView is null, as it is after
     * the renderer is lost.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    private static boolean isAssetPageUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        // Splits on both forward slashes and backslashes, so a ".." segment set off by backslashes
        // is rejected as well.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator; this does nothing
     * until onCreateOptionsMenu has stored the item.
     */
    protected final void showLoadingIndicator() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage780779_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (this.windowColor == -1) {
            this.windowColor = ColorResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage780779_activity_title);

        // CookieSyncManager.getInstance, used in onPause, onResume and onPageFinished, throws
        // unless createInstance has already run, so this call must come first.
        CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the storage path from the package name, e.g. /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allow HTTP and HTTPS content on HTTPS web pages
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Third-party cookie control exists only from Lollipop, so it shares this version
            // check.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Enable plugins
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom follows zoomEnabled, but the next line always hides the on-screen zoom
        // buttons.
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are offered to any app that can view the URL with its MIME type; if no
        // activity matches, the URL goes to the browser instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                // Attempt to open the download.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage780779.this.startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    // Fall back to opening the URL directly
                    IntentHelper.openInBrowser(webView.getContext(), url);
                }
            }
        });
        String navPage = "";
        final Intent launchIntent = this.getIntent();
        // getStringExtra returns null when the extra is absent, which the check below handles.
        if (launchIntent != null) {
            navPage = launchIntent.getStringExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE");
        }
        if ((navPage != null) && !navPage.equals("") && isAssetPageUrl("file:///android_asset/Custompage780779" + String.valueOf(navPage))) {
            String url = "file:///android_asset/Custompage780779" + String.valueOf(navPage);
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // Restores the history saved by onSaveInstanceState when no asset page was requested.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage780779_webview_content));
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the indicator can be toggled later; if a page is already loading, the indicator
        // is shown at once because onPageStarted may have run before the menu existed.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) showLoadingIndicator();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back steps through the WebView's history first and falls through to the default handling
		// only when there is no page to go back to or the WebView is gone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loads currentUrl rather than calling reload, because after a load error the
                    // WebView shows about:blank and reload would only reload that blank page;
                    // reload is used only before any page has started.
                    if (this.currentUrl != null) {
                        webView.loadUrl(this.currentUrl);
                    } else {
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
        // The WebView is paused through reflection, and cookie syncing stops until onResume
        // restarts it.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    /**
     * Requested together with request code 1, the code onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Set by ChromeClient while a permission request is pending, then used and cleared by
     * onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Geolocation is granted only if at least one result came back and every result is
            // PERMISSION_GRANTED; an empty result array counts as denied. The last argument false
            // means the decision is not remembered.
            case 1:
                if ((this.geoCallback != null) && (this.geoOrigin != null)) {
                    boolean success = false;
                    if (grantResults.length > 0) {
                        success = true;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                success = false;
                                break;
                            }
                        }
                    }
                    this.geoCallback.invoke(this.geoOrigin, success, false);
                    this.geoCallback = null;
                    this.geoOrigin = null;
                } else {
                    // Code 1 with no pending geolocation prompt is passed to the superclass like
                    // any other code.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the same bundle that onCreate later passes to restoreState.
        if (webView != null)
            webView.saveState(outState);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; e.g. an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Custompage780779.this.geolocationEnabled) {
                final boolean hasFineLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage780779.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                final boolean hasCoarseLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage780779.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // Both fine and coarse location are required; if either is missing, the callback
                // is stored and the permissions are requested, directly or after a rationale
                // dialog.
                if (!hasFineLocationPermission || !hasCoarseLocationPermission) {
                    Custompage780779.this.geoCallback = callback;
                    Custompage780779.this.geoOrigin = origin;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage780779.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage780779.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Custompage780779.this, Custompage780779.locationPermissions, 1);
                    } else {
                        String message = Custompage780779.this.getString(R.string.location_permission_request);
                        // Prompt the user for the permissions.
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage780779.this, Custompage780779.locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Pressing Cancel or dismissing the dialog denies location
                                        // for the stored origin without requesting the
                                        // permissions.
                                        Custompage780779.this.geoCallback.invoke(Custompage780779.this.geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        Dialog mapDialog = new android.support.v7.app.AlertDialog.Builder(Custompage780779.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Custompage780779.this.geoCallback.invoke(Custompage780779.this.geoOrigin, false, false);
                                    }
                                }).create();
                        mapDialog.show();
                    }
                } else {
                    // We already have all the permissions we need
                    callback.invoke(origin, true, false);
                }
            } else {
                // With geolocation disabled, every origin is denied and nothing is remembered.
                callback.invoke(origin, false, false);
            }
        }
    }

	final class PageClient extends WebViewClient {
		/**
		 * The last URL that handleUrl handled or let the WebView load; an about:blank navigation
		 * replays it.
		 */
		String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Tear down the WebView so the lost renderer does not crash the app
            if (webView != null) {
                // Later calls check webView for null, so the destroyed view is not used again;
                // returning true tells the system the app has handled the renderer loss.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
		public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Saves cookies once the page has finished loading.
            CookieSyncManager.getInstance().sync();
			// about:blank is the page loaded after a load error; clearing history here means the
			// back key finds no history to step back through.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is not recorded, so currentUrl still holds the failed page for Refresh
			// and Retry.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
            loading = true;
            showLoadingIndicator();
		}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overriding = false;
            // A null or empty URL is recorded and consumed, so the WebView does not try to load
            // it.
            if ((url != null) && !url.equals("")) {
                Uri uri = Uri.parse(url);
                overriding = handleUrl(view, uri);
            } else {
                this.lastUrl = url;
                overriding = true;
            }
            return overriding;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Returns true when the URI was handed to another app or replayed, and false when the
         * WebView should load it. Checks run in order: app link, tel, sms/smsto (unless
         * externalSchemesOnly), mailto, geo, market, vnd.youtube, then the external-only path or
         * the WebView cases.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String urlString = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage780779.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links are turned into a dial URI; ACTION_DIAL opens the dialer with the
                // number but does not place the call.
                Uri dialUri = ExternalIntentFactory.buildUri(UriUtils.toDialUri(uri), 5432);
                openUri(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            } else if (!Custompage780779.this.externalSchemesOnly && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri messagingUri = ExternalIntentFactory.buildUri(uri, 5432);
                openMessagingUri(messagingUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri mailUri = ExternalIntentFactory.buildUri(uri, 5418);
                openUri(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri mapUri = ExternalIntentFactory.buildUri(uri, 5418);
                openUri(Intent.ACTION_VIEW, mapUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri marketUri = ExternalIntentFactory.buildUri(uri, 5432);
                openUri(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = ExternalIntentFactory.buildUri(uri, 5383);
                openUri(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            } else {
                if (Custompage780779.this.externalSchemesOnly) {
                    String original = urlString;
                    Uri rewrittenUri = null;
                    boolean workIsDone = false;
                    try {
                        // URIs that UriUtils marks as loadable stay in the WebView even in
                        // external-only mode.
                        if (UriUtils.shouldLoadInWebView(uri)) {
                            // This app can handle this URI already
                            this.lastUrl = urlString;
                            return false;
                        }

                        rewrittenUri = ExternalIntentFactory.toExternalUri(uri);
                        String rewrittenUrl = rewrittenUri.toString();
                        try {
                            // A successful browser launch and a missing browser both count as
                            // done; only other exceptions leave workIsDone false.
                            IntentHelper.openInBrowser(view.getContext(), rewrittenUrl);
                            this.lastUrl = rewrittenUrl;
                            workIsDone = true;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            this.lastUrl = rewrittenUrl;
                            workIsDone = true;
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                    // Picks the URL the toast shows: the original if it could load in the WebView,
                    // else the rewritten URI if one was made, else the original. Every branch sets
                    // workIsDone, so this path always consumes the URL.
                    if (!workIsDone) {
                        if (UriUtils.shouldLoadInWebView(uri)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                            this.lastUrl = urlString;
                            workIsDone = true;
                        } else if (rewrittenUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(rewrittenUri)), Toast.LENGTH_SHORT).show();
                            this.lastUrl = rewrittenUri.toString();
                            workIsDone = true;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                            this.lastUrl = original;
                            workIsDone = true;
                        }
                    }
                    return workIsDone;
                } else if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(urlString)) {
                    // Handle a URL scheme handler
                    Uri lastUri = Uri.parse(this.lastUrl);
                    boolean specialHandler = false;
                    if (lastUri != null) {
                        final String handlerScheme = lastUri.getScheme();
                        if ("andromo".equals(handlerScheme) || "tel".equals(handlerScheme)
                                || "mailto".equals(handlerScheme) || "geo".equals(handlerScheme) || "market".equals(handlerScheme) || "vnd.youtube".equals(handlerScheme) || "sms".equals(handlerScheme) || "smsto".equals(handlerScheme)) {
                            specialHandler = true;
                        }
                    }
                    if (specialHandler) {
                        handleUrl(view, lastUri);
                    } else {
                        // process URL with default scheme handler (load last URL again)
                        view.loadUrl(this.lastUrl);
                    }
                    return true;
                } else {
                    // Any other URL is recorded and left for the WebView to load.
                    this.lastUrl = urlString;
                    return false;
                }
            }
        }

        private boolean openMessagingUri(final Uri uri, final String scheme) {
            // lastUrl is recorded before the launch, so an about:blank replay can retry it even
            // after a failure; handleUrl ignores the returned result.
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (final Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Starts an activity for the action and URI; any exception shows errorTextResId as a
         * toast, and a value of 0 suppresses the toast.
         */
        private boolean openUri(final String action, final Uri uri, final int errorTextResId) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (final Exception e) {
                if (errorTextResId != 0) {
                    Toast.makeText(getApplicationContext(), errorTextResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			// The legacy callback reports only the URL, which is all handleLoadError needs.
			handleLoadError(view, failingUrl);
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Passes the request URL, which for this callback may also be a subresource;
            // handleLoadError filters those out.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        private void handleLoadError(WebView view, final String failingUrl) {
			if ((currentUrl != null) && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				// The dialog is skipped while paused or finishing; the blank page is still loaded.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage780779.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
					final Dialog alert = builder.create();
					alert.show();
				}
			}
		}
	}

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }

}
