/*
 * Hosts a single WebView that shows either a bundled asset page or a configured start URL. The
 * WebView client sends special links such as dial, mail, map, store and video links to other apps,
 * and sends links the WebView should not show itself to the browser. When the main page fails to
 * load, it blanks the page and offers a Retry dialog. currentUrl holds the last real page started,
 * lastLoadedUrl holds the last navigation target, and loadingPage with refreshMenuItem drives a
 * loading indicator on the toolbar. A geolocation prompt keeps the WebView callback in
 * pendingGeoCallback and pendingGeoOrigin until a dialog choice or onRequestPermissionsResult with
 * request code 1 answers it.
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

/**
 * Lifecycle methods pass pause and resume on to the WebView, keep cookie syncing in step with
 * them, and save and restore the WebView's history.
 */
public class Custompage663191 extends AndromoActivity {

    /**
     * Allows a site's storage quota to grow, and answers geolocation prompts either at once or
     * after a runtime permission request.
     */
    final class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the site's estimate, so an estimate of 5 MB gives a quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both the fine and the coarse permission must be held. If either one is missing,
                // the request flow runs.
                if (ContextCompat.checkSelfPermission(Custompage663191.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(Custompage663191.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The answer comes later, from the dialog or from onRequestPermissionsResult,
                    // so the callback and origin are kept in fields. A second prompt before then
                    // overwrites them.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // An explanation dialog comes first only when the system reports that a
                    // rationale should be shown. Otherwise the system request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage663191.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Custompage663191.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denies with retain set to false, so the choice is not
                                        // remembered and the page may ask again later.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request code 1 must match the check in
                                        // onRequestPermissionsResult, or the pending callback is
                                        // never answered.
                                        ActivityCompat.requestPermissions(Custompage663191.this, locationPermissions, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }

                        };
                        // Cancelling the dialog by back or by an outside tap counts as a denial,
                        // so the prompt is not left pending.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage663191.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage663191.this, locationPermissions, 1);
                    }
                } else {
                    // Both permissions are already held, so this origin is granted without being
                    // remembered.
                    callback.invoke(origin, true, false);
                }
            } else {
                // While geolocationEnabled is false, every origin is denied at once.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app takes it. It also
     * tracks the page being loaded for the loading indicator and for error recovery.
     */
    final class CustomWebViewClient extends WebViewClient {
        /**
         * The last target this client chose, whether it went to the WebView or to another app. The
         * about:blank branch uses it to go back to that target.
         */
        String lastLoadedUrl = "";

        /**
         * Acts only when the failing URL is the main page in currentUrl, so a failed image or
         * script does not blank the page. The page is replaced with about:blank before the dialog.
         * The dialog is skipped when the activity is paused or finishing. Retry reloads
         * currentUrl, which still names the failed page because onPageStarted ignores about:blank.
         */
        private void handleLoadError(final WebView view, final String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (!isResumed || isFinishing())
                    return;
                new android.support.v7.app.AlertDialog.Builder(Custompage663191.this)
                        .setTitle("No Internet connection")
                        .setMessage("Please check your connection and try again.")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (currentUrl != null) {
                                    view.loadUrl(currentUrl);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }

        /**
         * @param uri an {@link Uri} to navigate to
         * @return true if the URL was handled and loading should stop, otherwise false
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();

            // check internal deeplinks first
            if (UriUtils.isAppLink(uri)) {
                // Even when the app link cannot be opened, the method returns true, so the WebView
                // never tries to load it.
                if (!IntentHelper.openAppLink(Custompage663191.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
                return true;
            }

            // check for telephony URL's
            if ("tel".equals(scheme)) {
                // Dial links go to the dialer whatever openExternally says. ACTION_DIAL lets the
                // user confirm before calling. The navigation is consumed even if no dialer
                // exists.
                launchActionIntent(Intent.ACTION_DIAL, ExternalIntentFactory.buildUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // When openExternally is true, sms and smsto links skip this branch and are handled by
            // the openExternally branch below.
            if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUrl(ExternalIntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            // Mail, map, store and video links each go to an outside app through ACTION_VIEW, each
            // with its own error message if no app can handle them.
            if ("mailto".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Links that UriUtils says belong in the WebView load in place. Every other link is
            // converted and opened in the browser, and the navigation is consumed.
            if (openExternally) {
                Uri appUri = null;
                String appUrl = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastLoadedUrl = url;
                        return false;
                    }
                    appUri = ExternalIntentFactory.toExternalUri(uri);
                    appUrl = appUri.toString();
                    try {
                        IntentHelper.openInBrowser(view.getContext(), appUrl);
                    } catch (ActivityNotFoundException e) {
                        // A missing browser is reported here and not in the outer catch, so
                        // lastLoadedUrl still records the converted URL.
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastLoadedUrl = appUrl;
                    return true;
                } catch (Exception e1) {
                    // Any other failure still consumes the navigation. The toast shows the
                    // original link when it belongs in the WebView, the converted link if
                    // conversion worked, and the original otherwise.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT)
                                .show();
                        lastLoadedUrl = url;
                    } else if (appUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(appUri)),
                                Toast.LENGTH_SHORT)
                                .show();
                        lastLoadedUrl = appUrl;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT)
                                .show();
                        lastLoadedUrl = url;
                    }
                    return true;
                }
            }

            // This exact internal asset URL always loads normally and does not change
            // lastLoadedUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // about:blank is shown after a failed load; go back to the last requested URL
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastLoadedUrl);
                boolean goExternal = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // If the last target used a scheme that goes to another app, that target is
                    // passed through handleUrlOverride again, so the app reopens instead of the
                    // WebView trying to show it. For example, a last target of "mailto:x" opens
                    // the mail app again. The recursion goes only one level deep, because these
                    // schemes never match about:blank.
                    goExternal = "andromo".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme)
                    ;
                }
                if (goExternal) {
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }
                return true;
            }
            // Any other link is recorded and left for the WebView to load.
            lastLoadedUrl = url;
            return false;
        }

        /**
         * Records the target before the attempt, so about:blank recovery can reopen it even when
         * the launch fails. When no activity can handle the intent, errorResource is shown unless
         * it is 0, and the method returns false.
         */
        private boolean launchActionIntent(String action, Uri uri, int errorResource) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorResource != 0) {
                    Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Passes the scheme to IntentHelper.createIntent as urlForRetry. Any failure shows the
         * generic "no app found" message and returns false.
         */
        private boolean launchIntentForUrl(Uri uri, String urlForRetry) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, urlForRetry);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        public void onLoadResource(WebView view, String url) {
        }

        public void onPageFinished(WebView view, String url) {
            // Clears the flag and collapses the refresh action view, ending the loading indicator.
            loadingPage = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Writes cookies set during this page to storage.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Emptying history on the error blank page makes canGoBack false. Back then leaves
                // the screen instead of going back through the failed load.
                view.clearHistory();
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // keep the last real page so that it can be reloaded after an error
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // loadingPage lets onCreateOptionsMenu show the indicator when the menu is built after
            // a load has already started.
            loadingPage = true;
            showLoadingIndicator();
        }

        /**
         * The older callback, which receives only the failing URL string. Both overloads end in
         * handleLoadError.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        /**
         * The newer callback also fires for subresource errors. handleLoadError filters those out
         * by comparing against currentUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer dies, the WebView is destroyed and dropped. Returning true keeps
            // the app process alive. Every later use of webView in the activity checks for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Passes every request through to the default behaviour unchanged.
         */
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The request-based overload used on newer platforms. The string overload below covers
         * older ones.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is not parsed. It is recorded and consumed, so the WebView does
            // not load it.
            if (url != null && !url.equals("")) {
                return handleUrlOverride(view, Uri.parse(url));
            }
            lastLoadedUrl = url;
            return true;
        }
    }

    /**
     * Both location permissions, always requested together under request code 1.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static AndromoActivity.ActivityHelper reachabilityChecker = new AndromoActivity.ActivityHelper();

    /**
     * The last non-blank page started. Refresh and Retry reload it. It stays null until the first
     * page starts.
     */
    private String currentUrl;
    private boolean geolocationEnabled = false;
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * True between onResume and onPause. It decides whether handleLoadError may show its dialog.
     */
    private boolean isResumed;
    private boolean loadingPage = false;
    MenuItem refreshMenuItem;
    /**
     * When true, links that do not belong in the WebView go to the browser. When false, they load
     * in place and sms links take their own branch.
     */
    private boolean openExternally = true;
    WebView webView;
    @SuppressWarnings("unused")
    int windowColor = -1;
    /**
     * Controls built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;

    /**
     * Calls a public WebView method with no arguments by name through reflection. If the method
     * does not exist, cannot be accessed or throws, the call is skipped silently.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view acts as the loading indicator. Before the menu
     * exists this does nothing, and onCreateOptionsMenu repeats the call.
     */
    protected final void showLoadingIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage663191_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @SuppressWarnings("SameReturnValue")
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
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (windowColor == -1) {
            windowColor = ColorResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage663191_activity_title);

        // web view
        CookieSyncManager.createInstance(Custompage663191.this);
        // The CookieSyncManager instance created just before this is what the getInstance calls in
        // onPageFinished, onPause and onResume rely on.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomWebChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // The client is attached before any URL is loaded, so the first navigation already goes
        // through handleUrlOverride.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Keeps web databases in the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // From Lollipop on, mixed content uses compatibility mode and third-party cookies are
        // accepted for this WebView. Older versions keep the platform defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom still works while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hands each download to an app that can view its URL and MIME type. If none exists, the
        // URL opens in the browser.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String _userAgent, String _contentDisposition, String mimetype, long _contentLength) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(browserIntent);
                } catch (android.content.ActivityNotFoundException _e) {
                    IntentHelper.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // load the web view
        String targetUrlSuffix = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and the check below covers
            // that case.
            targetUrlSuffix = intent.getStringExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE");
        }
        if (targetUrlSuffix != null && !targetUrlSuffix.equals("")) {
            String targetUrl = "file:///android_asset/Custompage663191" + targetUrlSuffix;
            webView.loadUrl(targetUrl);
        } else {
            if (savedInstanceState != null) {
                // Restores the back/forward history saved in onSaveInstanceState. The configured
                // start URL is used only on a fresh start.
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage663191_webview_content));
            }
        }

        // Places a content ad in contentAdLayout. onDelayedAdLoad places it again later.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a page has started loading, so the indicator is shown here
        // if loadingPage is already true.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loadingPage) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first and consumes the key. With no history, or
        // after the renderer is gone, the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // Reloading currentUrl, not calling reload, means that after an error the failed
                // page is requested again and the blank page is not. reload is used only before
                // any page has started.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused, cookie sync stops, and isResumed becomes false, so no error
        // dialog appears while the screen is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only request code 1 while a prompt is pending. Access is granted only if every
        // result is granted. An empty result array, which means the request was interrupted,
        // counts as a denial.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            // Clearing the pending fields stops a later result from answering the same prompt
            // twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause. The WebView resumes, cookie sync restarts, and error dialogs are
        // allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The WebView history goes into the same bundle. onCreate restores it only when no
            // navigation page extra is present.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
