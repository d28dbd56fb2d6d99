/*
 * Shows one web page in a full-screen WebView inside the app's toolbar activity, with an ad slot
 * under the content. onCreate configures the view and installs PageWebViewClient and
 * PageChromeClient. It then loads, in order of preference, an asset page named by the launching
 * intent, the restored history, or the start URL from string resources. PageWebViewClient decides
 * for each link whether the WebView loads it or an external app receives an intent. It records
 * currentUrl, loading and lastUrl, which the refresh item, the offline dialog and the about:blank
 * recovery read back. Location prompts from pages wait in pendingGeoCallback and pendingGeoOrigin
 * until a dialog or onRequestPermissionsResult answers them.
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

// The custom web page implementation.
// Contains a single full screen webView.

public class Custompage663203 extends AndromoActivity {

    /**
     * True between onResume and onPause. handleLoadError checks it so the offline dialog is not
     * shown while the activity is in the background.
     */
    private boolean resumed;
    /**
     * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it because the
     * menu can be built after a load has already started, and the spinner would otherwise be
     * missed.
     */
    private boolean loading = false;

    ///////////////////////////////////////////////////////////////////////////////
    // web view config
    ///////////////////////////////////////////////////////////////////////////////

    // ---- config variables
    // -------------------------------------------------------------------

    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Shared by every instance of the activity. In this class only isParentReachable uses it.
     */
    private static AndromoActivity.ActivityHelper themeHelper = new AndromoActivity.ActivityHelper();
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult matches it before
     * answering a pending geolocation callback and hands any other result to the superclass.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * While false, onCreate leaves WebView geolocation off and PageChromeClient denies each
     * location prompt at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate. The on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;

    /**
     * -1 means not resolved yet. onCreate fills it from ColorResolver once for this instance.
     */
    int dataVersion = -1;

    // ---- current url
    // --------------------------------------------------------------------

    private String currentUrl;

    // ---- refresh menu item
    // -----------------------------------------------------------

    MenuItem refreshItem;

    // ---- webview
    // --------------------------------------------------------------------

    WebView webView;

    /**
     * Supplies the layout. onCreate later looks up webView1 and contentAdLayout in it, so both ids
     * must exist in that layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (dataVersion == -1) {
            dataVersion = ColorResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage663203_activity_title);

        // -- start the CookieSync manager -------------------------------------------------------
        CookieSyncManager.createInstance(this);

        // -- webView ----------------------------------------------------------------------------

        webView = (WebView) findViewById(R.id.webView1);

        // chrome client
        webView.setWebChromeClient(new PageChromeClient());

        // geolocation
        if (geolocationEnabled) {
            // Only the WebView side is switched on here. Each origin still goes through
            // onGeolocationPermissionsShowPrompt before it gets a location.
            webView.getSettings().setGeolocationEnabled(true);
        }

        // client
        PageWebViewClient pwvc = new PageWebViewClient();

        // The client is installed before any loadUrl call below, so the first load already updates
        // currentUrl and the refresh spinner.
        webView.setWebViewClient(pwvc);

        // settings
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts call window.open without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Database storage is placed under the app's private data directory, built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Cookies
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets an HTTPS page load some HTTP subresources.
            // Third-party cookies must be enabled per WebView from that level.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // -- set plugins state to on -----------------------------------------------------------
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // -- zoom buttons --------------------------------------------------
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available when zoomEnabled is true, but the on-screen zoom buttons are
        // not drawn.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // download listener
        webView.setDownloadListener(new DownloadListener() {
            // The app does not save downloads itself. The URL and MIME type go to whatever
            // activity handles ACTION_VIEW for that pair.
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Most likely a file download, hand it to an app that can view it
                Intent dlIntent = new Intent(Intent.ACTION_VIEW);
                dlIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(dlIntent);
                } catch (ActivityNotFoundException anfe) {

                    // Fallback when no installed app accepts this URL and MIME type pair.
                    IntentHelper.openInBrowser(
                            webView.getContext(), url);
                }
            }
        });

        // -- Start the initial url -------------------------------------------------------------

        String navigationPage = "";
        // getIntent can return null here, and the extra can be absent. Both cases leave
        // navigationPage empty or null.
        Intent i = getIntent();
        if (i != null) {
            navigationPage = i.getStringExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/Custompage663203" + navigationPage;
            webView.loadUrl(url);
        } else {

            // On recreation, for example after rotation, the back-forward list saved by
            // onSaveInstanceState is restored instead of reloading the start page. An explicit
            // navigation page above takes priority over restored state.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // The default start URL comes from a string resource, so it may be a remote
                // address or an asset URL.
                webView.loadUrl(getString(R.string.Custompage663203_webview_content));
            }
        }

        // Fills the content ad slot under the WebView. onDelayedAdLoad repeats the same call.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so showRefreshSpinner and onPageFinished can expand and collapse its action view.
        // It stays null until the menu exists, and both places check for that.
        refreshItem = menu.findItem(R.id.refresh);

        // Turn on the refresh if the page is loading.
        if (loading) {
            showRefreshSpinner();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Expands the refresh item's action view as a loading indicator. It does nothing before the
     * options menu exists; onCreateOptionsMenu catches up later by reading loading.
     */
    protected final void showRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent evt) {
        // Back steps through the WebView history first. Only when there is no earlier page, or the
        // WebView has been destroyed, does the key reach the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, evt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {

        // Reload the content ad
        super.onDelayedAdLoad();

        // The slot is looked up again rather than kept in a field, so it follows whatever the
        // current layout holds.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Custompage663203_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label sent to analytics alongside the page title.
        return "Custom Page";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared themeHelper with the fixed key material.
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh reloads currentUrl when it is known instead of calling reload. After a failed
        // load the WebView shows about:blank, and reload would only reload that blank page.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {

                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            // The refresh id is consumed even when the WebView is gone, so it never reaches the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView's own processing through the reflective helper. Cookie sync stops
        // with it, and resumed goes false, which holds back the offline dialog until onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reverses onPause: the WebView resumes, cookie sync restarts, and resumed allows the
        // offline dialog again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        // Does nothing when webView is null, for example after onRenderProcessGone has destroyed
        // it. An exception thrown inside the invoked method arrives wrapped in
        // InvocationTargetException and is dropped as well.
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the WebView state into the same bundle lets onCreate call restoreState when no
        // navigation page is given.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // web client
    ///////////////////////////////////////////////////////////////////////////////

    final class PageWebViewClient extends WebViewClient {

        /**
         * The last URL the client let load or sent to an external app. An about:blank navigation
         * uses it either to dispatch that protocol link again or to reload the page.
         */
        String lastUrl = "";

        /**
         * Newer form of the callback. It only unwraps the request URI and shares handleUrlOverride
         * with the string overload.
         */
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null or empty URL is swallowed: returning true stops the WebView from loading
            // anything.
            if (url == null || url.equals("")) {

                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrlOverride(view, uri);
        }

        /**
         * Returns true when the link was dealt with here (external app, toast or re-dispatch) and
         * false to let the WebView load it. Branches are tested in order, so in-app links and the
         * known schemes are checked before useNativeHandler, the asset URL, about:blank and the
         * default case.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // In-app links open inside this app. On failure a toast names the link. Either way the
            // WebView stays on its current page.
            if (UriUtils.isAppLink(uri)) {

                // Let the app handle its own links
                if (!IntentHelper.openAppLink(Custompage663203.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {

                // A tel link becomes a dial intent, not a call, so the user still confirms in the
                // dialer. If no dialer exists a toast is shown, and the link still counts as
                // handled.
                startActivityOrToast(Intent.ACTION_DIAL, ExternalIntentFactory.buildUri(UriUtils.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;

            } else if (!useNativeHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {

                // If the native handler is not being used, process the sms scheme here.
                startExternalActivity(ExternalIntentFactory.buildUri(uri, 5432), scheme);
                // The result of startExternalActivity is not used, so sms links are consumed even
                // when no app opened them.
                return true;

            } else if ("mailto".equals(scheme)) {

                // mailto and geo links both use ACTION_VIEW with the same ExternalIntentFactory
                // argument. They differ only in the failure message.
                startActivityOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {

                startActivityOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {

                startActivityOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {

                // YouTube app links get the generic failure message rather than one specific to
                // the scheme.
                startActivityOrToast(Intent.ACTION_VIEW, ExternalIntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;

            } else if (useNativeHandler) {

                // Declared outside the try so the catch block can tell whether the conversion to
                // an external URI had succeeded before the failure.
                Uri protocolIntent = null;
                try {

                    // Web URLs are loaded in the WebView itself.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        // Returning false lets the WebView navigate. lastUrl is updated first so a
                        // later about:blank recovery can come back here.
                        lastUrl = uri.toString();
                        return false;
                    }

                    // Any other URI is converted and sent to a browser. A missing browser only
                    // shows a toast, and the link still counts as handled.
                    protocolIntent = ExternalIntentFactory.toExternalUri(uri);
                    url = protocolIntent.toString();
                    try {
                        IntentHelper.openInBrowser(view.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // The toast names the link in a form that fits the failure. A web URL gets the
                    // formatted display string, a successfully converted URI is shown in converted
                    // form, and anything else shows the original URI.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();

                    } else if (protocolIntent != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(protocolIntent)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;

                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {

                // The bare asset webkit directory URL is left to the WebView without touching
                // lastUrl.
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {

                // Re-handle the last protocol URL, or go back to the last loaded URL.
                Uri protocolHandlerUri = Uri.parse(lastUrl);
                // Only schemes that the branches above handle are dispatched again. For example,
                // if lastUrl is tel:123 the dial intent fires again, while a lastUrl with the http
                // scheme is reloaded into the WebView.
                boolean handleProtocol = false;
                if (protocolHandlerUri != null) {
                    String scheme2 = protocolHandlerUri.getScheme();
                    if ("andromo".equals(scheme2) || "tel".equals(scheme2) ||
                            "mailto".equals(scheme2) || "geo".equals(scheme2) ||
                            "market".equals(scheme2) ||
                            "vnd.youtube".equals(scheme2) ||
                            "sms".equals(scheme2) || "smsto".equals(scheme2)) {
                        handleProtocol = true;
                    }
                }
                if (handleProtocol) {
                    // The nested call cannot come back to this branch, because protocolHandlerUri
                    // carries one of the listed schemes and so its string is not about:blank.
                    handleUrlOverride(view, protocolHandlerUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {

                // Every other URL loads in the WebView and becomes the new lastUrl.
                lastUrl = url;
                return false;
            }
        }

        /**
         * After the renderer process is gone, the WebView is destroyed and the field set to null.
         * The null checks in onKeyDown, onOptionsItemSelected, onSaveInstanceState and
         * invokeWebViewMethod depend on this. Returning true tells the system the app has dealt
         * with the loss.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Records the URI in lastUrl before starting, so a later about:blank can dispatch it
         * again. The intent comes from IntentHelper with the scheme as event name. Any exception,
         * not just a missing activity, shows the generic toast and returns false.
         */
        private boolean startExternalActivity(Uri uri, String eventName) {

            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, eventName);
                startActivity(intent);
                return true; // return true to signal that we will handle it.
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same pattern with a plain intent of the given action. A zero message id skips the toast.
         * lastUrl holds the converted URI here, not the one the page linked to.
         */
        private boolean startActivityOrToast(String action, Uri component,
                                             int errorMessageId) {

            lastUrl = component.toString();
            try {
                Intent intent = new Intent(action, component);
                startActivity(intent);
                return true; // return true to signal that we will handle it.
            } catch (Exception e) {
                if (errorMessageId != 0) {

                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {

            // about:blank, loaded by handleLoadError to stop a failed page, must not overwrite
            // currentUrl. Otherwise Retry and refresh would reload the blank page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            showRefreshSpinner();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Cleared here so an options menu built after this point does not show a stale
            // spinner.
            loading = false;
            if (refreshItem != null) {

                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();
            // clearHistory empties the whole back-forward list once the blank page is shown.
            // Afterwards Back leaves the activity instead of stepping through earlier pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Only a failure of the page in currentUrl counts; errors whose URL differs, such as
         * subresources, return at once. For example, when the main page fails, the WebView is
         * blanked, and if the activity is in front the dialog offers Retry, which reloads the
         * unchanged currentUrl.
         */
        private void handleLoadError(WebView view, String url) {

            // Display an alert dialog when the current URL failed to load.
            // "Retry" reloads the current URL, "Cancel" dismisses the dialog.
            if (currentUrl == null || !currentUrl.equals(url)) {
                return;
            }
            // Stop the page.
            view.loadUrl("about:blank");

            // Don't display a notification if the activity is paused.
            if (!resumed || isFinishing()) {
                return;
            }
            // Built only after the resumed and isFinishing checks above have passed.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage663203.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");

            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // currentUrl is read when the button is pressed, not when the dialog was
                    // built.
                    if (currentUrl != null) {
                        view.loadUrl(currentUrl);
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });

            builder.create().show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Both overloads pass the failing URL to handleLoadError, which does the comparison
            // with currentUrl.
            handleLoadError(view, failingUrl);
        }

        /**
         * This overload can also fire for subresources. The URL comparison in handleLoadError
         * filters those out.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String url = request.getUrl().toString();
            handleLoadError(view, url);
        }
    }

    /**
     * Answers storage quota requests and geolocation prompts raised by pages.
     */
    final class PageChromeClient extends WebChromeClient {

        /**
         * Example: a page needing an estimated 5 MB is granted 10 MB, whatever the current quota.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {

            // Increase the quota in case the one that was provided is too small...
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Answers at once when geolocation is off (deny) or when both location permissions are
         * already held (allow, not retained). Otherwise the callback is parked in the activity
         * fields and answered later. A second prompt before the first is answered replaces the
         * parked pair.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage663203.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage663203.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                    // Allow geolocation
                    callback.invoke(origin, true, false);
                } else {
                    // Keep the callback until the permission request is answered.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // The rationale is shown when the system reports that the user declined
                    // before. OK starts the real request; Cancel or dismissal denies the pending
                    // origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage663203.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage663203.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Display a rationale.
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Deny
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Only starts the request. The parked callback stays
                                        // pending until onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Custompage663203.this, locationPermissions,
                                                LOCATION_PERMISSION_REQUEST_CODE);
                                        break;
                                }
                            }
                        };
                        // Pressing Back or touching outside the dialog counts as a denial.
                        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Deny
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Custompage663203.this);
                        alert.setMessage(message).
                                setPositiveButton(android.R.string.ok, dlgListener).
                                setNegativeButton(android.R.string.cancel, dlgListener).
                                setOnCancelListener(onCancel).
                                create().show();
                    } else {
                        // Request the permissions.  The geo prompt will be answered by the
                        // permissions request callback.
                        ActivityCompat.requestPermissions(Custompage663203.this, locationPermissions,
                                LOCATION_PERMISSION_REQUEST_CODE);
                    }
                }
            } else {
                // Deny geolocation
                callback.invoke(origin, false, false);
            }
        }

    }

    // Location permission
    private int pendingCode = -1;
    /**
     * The origin and callback of the location prompt waiting on the user. They are set together
     * and cleared together once answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for other request codes, or with nothing pending, go to the superclass.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && pendingGeoCallback != null &&
                pendingGeoOrigin != null) {
            // The default response if no grants were given.
            boolean response = false;

            // Check if the geolocation permission was granted.
            if (grantResults.length > 0) {
                // Allowed only if every requested permission was granted. An empty result, as when
                // the request is interrupted, stays false. For example, fine denied and coarse
                // granted gives false.
                response = true;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        response = false;
                        break;
                    }
                }
            }
            // The final false means the answer is not retained, so the page is asked again on its
            // next request.
            pendingGeoCallback.invoke(pendingGeoOrigin, response, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Read in handleUrlOverride. When true, sms links fall through to the native branch, and URIs
     * that are not for the WebView are converted and sent to a browser.
     */
    private boolean useNativeHandler = false;

}
