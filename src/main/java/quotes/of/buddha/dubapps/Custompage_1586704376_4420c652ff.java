/*
 * Shows a WebView page from the app's assets or a string resource and hands links it can't show
 * itself (app links, tel, sms, mailto, geo, market, vnd.youtube, or any link when externalLinks is
 * on) to other apps. onCreate configures the WebView and picks what to load. PageViewClient routes
 * each navigation through handleUrlOverride and tracks two URLs: currentUrl for refresh and retry,
 * and lastUrl for replaying a target when navigation reaches about:blank. ChromeViewClient parks a
 * geolocation prompt in geoCallback and geoOrigin, and onRequestPermissionsResult completes it
 * under request code 1. The resumed and loading flags, set by lifecycle and page callbacks, decide
 * whether the retry dialog and the refresh spinner appear.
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
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Custompage_1586704376_4420c652ff extends AndromoActivity {
    /**
     * Requested together under request code 1; onRequestPermissionsResult grants location to the
     * page only when every entry comes back granted.
     */
    private static String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Static, so shared by all instances; here it is used only to ask whether the parent is
     * reachable under "material".
     */
    private static AndromoActivity.ActivityHelper helper = new AndromoActivity.ActivityHelper();

    WebView webView;
    MenuItem refreshMenuItem;

    /**
     * URL of the last page started other than about:blank; refresh reloads it and showRetryDialog
     * compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the retry dialog is shown only while this is true.
     */
    private boolean resumed;
    
    /**
     * Starts at -1 so onCreate resolves it through ColorResolver only once per instance.
     */
    int parentId = -1;
    private int pendingId = -1;
    
    /**
     * When false, web links load in the WebView and sms/smsto go to other apps; when true, links
     * not meant for the WebView go to an external browser.
     */
    private boolean externalLinks = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can show the
     * spinner if the menu is built mid-load.
     */
    private boolean loading = false;
    /**
     * With false, the WebView geolocation setting stays off and every page prompt is answered with
     * deny.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

	/**
	 * Holds a pending page prompt until the permission request answers; cleared once
	 * onRequestPermissionsResult delivers the answer.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;


	/**
	 * Calls a no-argument public WebView method by name through reflection, so a missing method or
	 * a failed call is silently ignored; it is skipped when webView is null, as after
	 * onRenderProcessGone.
	 */
	private void callWebViewMethod(String methodName)
	{
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// No need to do anything
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	/**
	 * Expanding the refresh item's action view shows the loading indicator; onPageFinished
	 * collapses it again.
	 */
	protected final void updateRefreshItem()
	{
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}
	

     @Override
     protected String getActivityTitleForAnalytics() {
          return getString(R.string.Custompage_1586704376_4420c652ff_activity_title);
     }


     @Override
     protected String getActivityTypeForAnalytics() {
          return "Custom Page";
     }
	
	
     @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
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
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }
    

     @Override
     public String[] getParentClassNamesArray() {
          return getResources().getStringArray(R.array.activity_000_classes);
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

        // Runs only while parentId still holds its initial -1.
        if (parentId == -1)
            parentId = ColorResolver.resolve(this);

         setToolbarTitle(R.string.Custompage_1586704376_4420c652ff_activity_title);
         
		// Creates the sync manager before any getInstance() call in onPause, onResume or
		// onPageFinished, which all depend on it.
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
		
		// Enable local database
		webView.getSettings().setDatabaseEnabled(true);
		// Database path is built from the package name, giving this app's own databases folder.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		
		webView.getSettings().setDomStorageEnabled(true);
		
		CookieManager.getInstance().setAcceptCookie(true);
		
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		
		// Only needed for API level 21 and greater
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			// Compatibility mode lets https pages load some http content; third-party cookies are
			// accepted for this WebView only.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		// SDK above ECLAIR_MR1 means API 8 and later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// zoomEnabled drives four settings together, while on-screen zoom buttons are always
		// hidden, so zoom is by pinch only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
			webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
    	// Downloads go to an app via ACTION_VIEW with the server's mime type; the browser is the
    	// fallback when no app matches.
    	webView.setDownloadListener(new DownloadListener() {
    		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    		    Intent intent = new Intent(Intent.ACTION_VIEW);
   		    	intent.setDataAndType(Uri.parse(url), mimetype);
   		    	try {
   		    		startActivity(intent);
   		    	} catch (ActivityNotFoundException anf) {
   		    		// Unable to open the download in the device, try opening in the web page
   		    		IntentHelper.openInBrowser(webView.getContext(), url);
   		    	}
    		}
    	});
        
        String pageName = "";
        
        Intent i = getIntent();
        if (i != null) {
            pageName = i.getStringExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE");
        }
        
        // A null or empty extra falls through to saved state or the default page.
        if (pageName != null && !pageName.equals("")) {
        	String url = "file:///android_asset/Custompage_1586704376_4420c652ff" + pageName;
        	webView.loadUrl(url);
        } else if (savedInstanceState != null) {
			// Restores the history saved in onSaveInstanceState, used only when no page extra was
			// passed.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage_1586704376_4420c652ff_webview_content));
		}
		
		// Banner ad goes into contentAdLayout; onDelayedAdLoad repeats the same call.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.BANNER, false);
    }
    
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so page callbacks can expand or collapse its action view later.
        refreshMenuItem = menu.findItem(R.id.refresh);
        
        // A page may already be loading when the menu is first built; without this check the
        // spinner would not show for that load.
        if (loading) {
        	updateRefreshItem();
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    
    @Override
    public void onDelayedAdLoad()
    {
		super.onDelayedAdLoad();
		
    	AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.BANNER, false);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history first; the activity handles the key only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch(item.getItemId()) {
	    case R.id.refresh: {
		    if (webView != null) {
		    	// Reloads currentUrl rather than calling reload(): after an error the WebView
		    	// shows about:blank, which reload() would repeat, while currentUrl still holds the
		    	// failed page.
		    	if (currentUrl != null) {
		        		webView.loadUrl(currentUrl);
		        	} else {
		        		webView.reload();
		        	}
		    	}
	        
	        return true;
	    }
	    }
	    
	    return super.onOptionsItemSelected( item );
	}
	

    @Override
    public void onPause()
    {
        super.onPause();

        // Pauses WebView timers and rendering through reflection, matched by the onResume call.
        callWebViewMethod("onPause");
        
		// stopSync pairs with startSync in onResume, so cookies are synced only while the activity
		// is in the foreground.
		CookieSyncManager.getInstance().stopSync();

		// Stops retry dialogs from appearing while the activity is not in the foreground.
		resumed = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    	boolean result = false;

    	// Handles only request code 1 while a prompt is pending; every other result goes to super.
    	if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
    		// Result is true only for a non-empty array with every entry granted: [GRANTED,
    		// DENIED] breaks at the second entry with false, and an empty array stays false.
    		if (grantResults.length > 0) {
    			for (int grantResult : grantResults) {
    				if (grantResult != PackageManager.PERMISSION_GRANTED) {
    					result = false;
    					break;
    				}

    				result = true;
    			}
    		}

    		// Third argument false means the WebView doesn't retain the decision, so the page will
    		// prompt again next time.
    		geoCallback.invoke(geoOrigin, result, false);

    		// Cleared so a later code-1 result is not delivered to the same callback twice.
    		geoCallback = null;
    		geoOrigin = null;
    	} else {
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
	}


    @Override
    public void onResume()
    {
        super.onResume();

        callWebViewMethod("onResume");
        
        CookieSyncManager.getInstance().startSync();

		resumed = true;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
		super.onSaveInstanceState(savedInstanceState);
		if (webView != null) {
			// Saved history lets onCreate's restoreState branch rebuild the page after recreation.
			webView.saveState(savedInstanceState);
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


	final class ChromeViewClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size each time the quota is exceeded, e.g. an estimate
			// of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Both fine and coarse permission must already be held for the page to be granted
				// at once.
				if (ContextCompat.checkSelfPermission(Custompage_1586704376_4420c652ff.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Custompage_1586704376_4420c652ff.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Stored before asking, because the answer arrives later in
					// onRequestPermissionsResult.
					geoCallback = callback;
					geoOrigin = origin;

					// When the system advises a rationale, a dialog explains first: OK requests
					// permissions, while Cancel or dismissing the dialog denies the origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1586704376_4420c652ff.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage_1586704376_4420c652ff.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String requestPermission = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE: {
										ActivityCompat.requestPermissions(Custompage_1586704376_4420c652ff.this, locationPermissions, 1);
										break;
									}

									case DialogInterface.BUTTON_NEGATIVE: {
										geoCallback.invoke(geoOrigin, false, false);
										break;
									}
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage_1586704376_4420c652ff.this);
						builder.setMessage(requestPermission).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(cancelListener).create().show();
					} else {
						// No rationale is needed, so the system permission request goes out
						// directly.
						ActivityCompat.requestPermissions(Custompage_1586704376_4420c652ff.this, locationPermissions, 1);
					}
				}
			} else {
				// Geolocation is off for this page, so the origin is denied.
				callback.invoke(origin, false, false);
			}
		}
	}


final class PageViewClient extends WebViewClient {
	/**
	 * Last URL seen by handleUrlOverride or the launch helpers; when navigation reaches
	 * about:blank it is replayed. Starts empty.
	 */
	String lastUrl = "";

	/**
	 * Acts only when the failing URL is the current page, so failures of other URLs show no
	 * dialog. It loads about:blank over the error, and Retry reloads currentUrl, which still names
	 * the failed page.
	 */
	private void showRetryDialog(final WebView view, String errorUrl) {
		if (currentUrl != null && currentUrl.equals(errorUrl)) {
			view.loadUrl("about:blank");
			if (resumed && !isFinishing()) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage_1586704376_4420c652ff.this);
				builder.setTitle("No Internet connection").
						setMessage("Please check your connection and try again.").
						setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (currentUrl != null) {
									view.loadUrl(currentUrl);
								}
							}
						}).
						setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * Records the URI in lastUrl before launching; any exception while building or starting the
	 * intent shows a toast and returns false.
	 */
	private boolean launchExternalUri(Uri intentUri, String scheme) {
        lastUrl = intentUri.toString();

        try {
			Intent intent = IntentHelper.createIntent(intentUri, scheme);
			startActivity(intent);

			return true;
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	/**
	 * Same pattern with a plain Intent; an error of 0 means no toast is shown.
	 */
	private boolean launchIntent(String action, Uri data, int error) {
        lastUrl = data.toString();

        try {
			Intent intent = new Intent(action, data);
			startActivity(intent);

			return true;
		} catch (Exception e) {
			if (error != 0) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
		}

		return false;
	}

	/**
	 * True means the URL was handled here and the WebView must not load it; false lets the WebView
	 * load it. Checks run in order: app links, tel, sms/smsto when externalLinks is off, mailto,
	 * geo, market, vnd.youtube, the externalLinks branch, then in-WebView loading.
	 */
	private boolean handleUrlOverride(WebView view, Uri uri) {
		String scheme = uri.getScheme();
		String urlString = uri.toString();
		
		if (UriUtils.isAppLink(uri)) {
			if (!IntentHelper.openAppLink(Custompage_1586704376_4420c652ff.this, uri)) {
				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();       
			}

			lastUrl = uri.toString();

			return true;
		} else if ("tel".equals(scheme)) {
			// ACTION_DIAL opens the dialer with the number filled in but doesn't place the call.
			launchIntent(Intent.ACTION_DIAL, ExternalIntentFactory.buildUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
			return true;
		} else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
			launchExternalUri(ExternalIntentFactory.buildUri(uri, 5432), scheme);
			return true;
		} else if ("mailto".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
			return true;
		} else if ("geo".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
			return true;
		} else if ("market".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
			return true;
		} else if ("vnd.youtube".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
			return true;
		} else if (externalLinks) {
            boolean launched = false;
            boolean shouldLaunch = true;
			Uri httpUri = null;
			String httpUrl = null;

        	try {
	            if (UriUtils.shouldLoadInWebView(uri)) {
	                shouldLaunch = false;
	                lastUrl = urlString;
	            } else {
	            	httpUri = ExternalIntentFactory.toExternalUri(uri);
	            	
	            	httpUrl = httpUri.toString();
	                
	                try {
	                    IntentHelper.openInBrowser(view.getContext(), httpUrl);
	                } catch (ActivityNotFoundException anf) {
	                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	                }

	                // Set even after the no-app toast, since the inner catch has already reported
	                // that failure.
	                launched = true;
	                
	                lastUrl = httpUrl;
	            }
	        } catch (Exception e) {
	        }
	        
	        // Reached only when conversion or opening threw before launched was set; the toast
	        // names the most specific URI available.
	        if (shouldLaunch && !launched) {
	            if (UriUtils.shouldLoadInWebView(uri)) {
	        		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();       
	            } else if (httpUri != null) {
            		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(httpUri)), Toast.LENGTH_SHORT).show();       
            		lastUrl = httpUrl;
            		return true;
	            } else {
            		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();       
	            	
	            }
            
	            lastUrl = urlString;
	        }
	        
		    // false when the WebView should load the URI itself, true when it was sent elsewhere.
		    return shouldLaunch;
		} else {
			// This exact asset URL is always left to the WebView.
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
            	// Re-handle the last URL when navigating to a blank page
            	Uri lastUri = Uri.parse(lastUrl);
            	
            	// Schemes that open other apps, plus "andromo", are re-dispatched through
            	// handleUrlOverride, e.g. a lastUrl of "tel:123" reopens the dialer; any other
            	// lastUrl is reloaded in the WebView.
            	boolean launchable = false;
            	
    			if (lastUri != null) {
    				String lastScheme = lastUri.getScheme();
    				launchable =     "andromo".equals(lastScheme)
    							  || "tel"	.equals(lastScheme)
    							  || "mailto".equals(lastScheme)
    							  || "geo".equals(lastScheme)
    							  || "market".equals(lastScheme)
    							  || "vnd.youtube".equals(lastScheme)
    							  || "sms".equals(lastScheme)
    							  || "smsto".equals(lastScheme);
    			}
            	
            	if (launchable) {
            		handleUrlOverride(view, lastUri);
            	} else {
            		view.loadUrl(lastUrl);
            	}
                
                return true;
            } else {
	            // An ordinary URL is remembered and loaded by the WebView.
	            lastUrl = urlString;
	
	            return false;
        	}
		}
	}

	/**
	 * API 24 variant; both error callbacks pass the failing URL to showRetryDialog.
	 */
	@Override
	@TargetApi(24)
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		int errorCode = error.getErrorCode();
		
			showRetryDialog(view, request.getUrl().toString());
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String errorUrl) {
		showRetryDialog(view, errorUrl);
	}
	
	/**
	 * Returning true reports the render crash as handled so the app keeps running; the dead
	 * WebView is destroyed and nulled, which the null checks in refresh, back, save and
	 * callWebViewMethod depend on.
	 */
	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Ends the loading state, collapses the spinner and flushes cookies to storage.
		loading = false;

		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		CookieSyncManager.getInstance().sync();
		
		// Clearing history on the blank page leaves canGoBack false, so the back key leaves the
		// activity instead of stepping back through the error.
		if (url.equals("about:blank")) {
			view.clearHistory();
		}
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is excluded so currentUrl keeps naming the page that failed, for refresh and
        // retry.
        if (!url.equals("about:blank")) {
            currentUrl = url;
        }
        
        loading = true;
        updateRefreshItem();
    }


    @Override
    public void onLoadResource(WebView view, String url) {
    }


	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A null or empty URL is reported as handled, so the WebView loads nothing.
		if (url != null && !url.equals("")) {
			return handleUrlOverride(view, Uri.parse(url));
		}
		
		lastUrl = url;
		
		return true;
	}

	/**
	 * API 24 variant; it sends the request's URL through the same handleUrlOverride logic.
	 */
	@TargetApi(24)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleUrlOverride(view, request.getUrl());
	}
}

}
