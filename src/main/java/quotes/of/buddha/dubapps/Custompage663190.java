/*
 * Shows one web page inside a WebView with a toolbar, a refresh menu item and a content ad, and
 * hands links it should not load itself to other apps. onCreate sets up the WebView, attaches the
 * WebPageClient and ChromeClient inner classes, and picks the first page from a navigation extra,
 * the saved state or a string resource. The clients share the activity's fields: onPageStarted
 * records currentUrl and sets loading, which the refresh action, the loading indicator and the
 * retry dialog read. ChromeClient parks a geolocation callback in pendingLocationCallback and
 * pendingOrigin until onRequestPermissionsResult answers it. Lifecycle callbacks pause and resume
 * the WebView and cookie syncing, and save the WebView's history with the instance state.
 */
package quotes.of.buddha.dubapps;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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

public class Custompage663190 extends AndromoActivity {
    /**
     * URL of the last page that started loading, other than about:blank; refresh and the retry
     * dialog reload it so they never target the blank placeholder.
     */
    private String currentUrl;
    int customColor;
    private int pendingCode;
    private boolean externalHandling;
    /**
     * True between onPageStarted and onPageFinished; lets onCreateOptionsMenu show the indicator
     * when the menu is built after a load has already begun.
     */
    private boolean loading;
    private boolean geolocationEnabled;
    private boolean zoomEnabled;
    /**
     * Tracks whether the activity is between onResume and onPause, so the retry dialog is only
     * raised while it is in the foreground.
     */
    private boolean resumed;
    /**
     * A geolocation answer waiting on a runtime permission request; set with pendingOrigin in
     * onGeolocationPermissionsShowPrompt and cleared once onRequestPermissionsResult invokes it.
     */
    private GeolocationPermissions.Callback pendingLocationCallback;
    private String pendingOrigin;
    /**
     * Fine and coarse location are always requested together, under request code 1.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    WebView webView;
    MenuItem refreshItem;

    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage663190_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    public Custompage663190() {
        // -1 marks the color as not yet set, so onCreate resolves it once.
        this.customColor = -1;
        this.pendingCode = -1;
        this.externalHandling = false;
        this.loading = false;
        this.geolocationEnabled = false;
        // Zoom is on by default; onCreate applies this one flag to built-in zoom, zoom support,
        // overview mode and wide viewport.
        this.zoomEnabled = true;
        this.pendingLocationCallback = null;
        this.pendingOrigin = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.customColor == -1) {
            // Only resolved while still at the -1 default from the constructor.
            this.customColor = ColorResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage663190_activity_title);

        // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new WebPageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so for this package it becomes
        // /data/data/quotes.of.buddha.dubapps/databases/.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom stays available when zoomEnabled is true, but the on-screen zoom buttons are
        // hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download first goes to any app that can view the URL with its MIME type; when none
        // exists it falls back to the browser.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage663190.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openInBrowser(Custompage663190.this.webView.getContext(), url);
                }
            }
        });

        // A non-empty navigation extra wins over saved state, so a restored WebView history is
        // ignored whenever the extra is present.
        String str = "";
        Intent intent = getIntent();
        if (intent != null) {
            str = intent.getStringExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE");
        }
        if (str == null || str.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Custompage663190_webview_content));
            }
        } else {
            String pageUrl = "file:///android_asset/Custompage663190".concat(String.valueOf(str));
            // A page that fails the asset check is replaced by the default content rather than
            // loaded.
            if (isAssetPageUrl(pageUrl)) {
                this.webView.loadUrl(pageUrl);
            } else {
                this.webView.loadUrl(getString(R.string.Custompage663190_webview_content));
            }
        }
        // The same ad slot is filled again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    /**
     * Accepts a URL only when it is a file URL whose path stays under
     * /android_asset/Custompage663190.
     */
    private static boolean isAssetPageUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // A missing path, another scheme, or any backslash in the path rejects the URL at once.
        if (!"file".equals(uri.getScheme()) || path == null || path.indexOf('\\') >= 0) {
            return false;
        }
        // Any ".." segment rejects the path, e.g. /android_asset/Custompage663190/../other splits
        // into a ".." segment and returns false even though it matches the prefix.
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return path.startsWith("/android_asset/Custompage663190");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // The menu can be created after a page has started, so the indicator is restored here from
        // the loading flag.
        if (this.loading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected final void showLoadingIndicator() {
        // refreshItem is null until the options menu has been created; the action view is expanded
        // while loading and collapsed in onPageFinished.
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the activity only when there is nothing
        // to go back to.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // Loading currentUrl instead of reloading matters after an error: the WebView then
            // holds about:blank, which reload would only load again.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the requests made by ChromeClient; any other result, or one with no
        // pending callback, goes to the superclass.
        if (requestCode == 1 && this.pendingLocationCallback != null && this.pendingOrigin != null) {
            // An empty result array counts as denied; otherwise every entry must be 0 (granted),
            // e.g. [0, 0] gives true and [0, -1] gives false.
            boolean allGranted = grantResults.length > 0;
            if (allGranted) {
                for (int result : grantResults) {
                    if (result != 0) {
                        allGranted = false;
                        break;
                    }
                }
            }
            this.pendingLocationCallback.invoke(this.pendingOrigin, allGranted, false);
            // Clearing both fields after invoking stops a later result from answering the same
            // callback again.
            this.pendingLocationCallback = null;
            this.pendingOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onPause() {
        super.onPause();
        // The WebView is paused by name through invokeWebViewMethod, which does nothing if the
        // WebView was discarded after a renderer crash.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            this.webView.saveState(outState);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Calls a public no-argument WebView method looked up by name; a missing or inaccessible
     * method, or one that throws, is silently ignored.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    final class WebPageClient extends WebViewClient {
        /**
         * Last URL routed by handleUrlOverride or the launch helpers; a later about:blank
         * navigation replays it, either by routing it again or by loading it.
         */
        String lastUrl;

        private WebPageClient() {
            this.lastUrl = "";
        }

        WebPageClient(byte b) {
            this();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals("")) {
                return handleUrlOverride(view, Uri.parse(url));
            }
            // A null or empty URL is consumed without loading, and that value is stored as
            // lastUrl.
            this.lastUrl = url;
            return true;
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        /**
         * Decides whether a navigation leaves the WebView: true means the URL was handled here or
         * dropped, false lets the WebView load it. The branches are tried in order, so app links
         * are checked before any scheme.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            // An app link is never loaded in the page; when no app opens it a toast names the URL,
            // and the URL is still recorded.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage663190.this, uri)) {
                    Toast.makeText(Custompage663190.this.getApplicationContext(),
                            Custompage663190.this.getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)), 0).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links are rewritten by UriUtils.toDialUri and opened in the dialer rather
                // than placing a call.
                launchIntentWithToast("android.intent.action.DIAL",
                        ExternalIntentFactory.buildUri(UriUtils.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            } else if (!Custompage663190.this.externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalUri(ExternalIntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithToast("android.intent.action.VIEW",
                        ExternalIntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithToast("android.intent.action.VIEW",
                        ExternalIntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithToast("android.intent.action.VIEW",
                        ExternalIntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithToast("android.intent.action.VIEW",
                        ExternalIntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            } else if (Custompage663190.this.externalHandling) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    // URLs that UriUtils marks for the WebView still load in place.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        this.lastUrl = urlString;
                        return false;
                    }
                    externalUri = ExternalIntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        // A missing browser gives a toast here, but the URL still counts as
                        // handled.
                        IntentHelper.openInBrowser(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Custompage663190.this.getApplicationContext(),
                                R.string.no_app_found_to_open_url, 0).show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Any other failure is reported below as a link that could not be opened
                }

                // Reached only when the try block threw. If it threw before externalUri was set,
                // the toast shows the original URL, reformatted when it is a WebView URL; if
                // after, it shows the external URL and records it.
                Object failedUrl;
                if (UriUtils.shouldLoadInWebView(uri)) {
                    failedUrl = UriUtils.formatForDisplay(UriUtils.toDisplayString(uri));
                } else if (externalUri != null) {
                    Toast.makeText(Custompage663190.this.getApplicationContext(),
                            Custompage663190.this.getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(externalUri)), 0).show();
                    this.lastUrl = externalUrl;
                    return true;
                } else {
                    failedUrl = UriUtils.toDisplayString(uri);
                }
                Toast.makeText(Custompage663190.this.getApplicationContext(),
                        Custompage663190.this.getString(R.string.failed_to_open_url, failedUrl), 0).show();
                this.lastUrl = urlString;
                return true;
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                // Links with non-web schemes are handled again instead of being loaded into the page
                Uri parsedUri = Uri.parse(this.lastUrl);
                // For example, after a tel link lastUrl holds the dialer URI, so a following
                // about:blank navigation sends it to the dialer again instead of loading it; a web
                // lastUrl is simply loaded.
                boolean shouldNotReloadUrl = false;
                if (parsedUri != null) {
                    String lastScheme = parsedUri.getScheme();
                    shouldNotReloadUrl = "andromo".equals(lastScheme) ||
                                         "tel".equals(lastScheme) ||
                                         "mailto".equals(lastScheme) ||
                                         "geo".equals(lastScheme) ||
                                         "market".equals(lastScheme) ||
                                         "vnd.youtube".equals(lastScheme) ||
                                         "sms".equals(lastScheme) ||
                                         "smsto".equals(lastScheme);
                }

                if (shouldNotReloadUrl) {
                    this.handleUrlOverride(view, parsedUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }

                return true;
            } else {
                // Any other URL loads in the WebView and is remembered for the about:blank replay.
                this.lastUrl = urlString;
                return false;
            }
        }

        private boolean launchExternalUri(Uri u, String s) {
            // lastUrl is set before launching, so even a failed launch is what an about:blank
            // navigation replays.
            this.lastUrl = u.toString();
            try {
                Intent intent = IntentHelper.createIntent(u, s);
                Custompage663190.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage663190.this.getApplicationContext(),
                        R.string.no_app_found_to_open_url, 0).show();
                return false;
            }
        }

        private boolean launchIntentWithToast(String action, Uri u, int message) {
            this.lastUrl = u.toString();
            try {
                Intent intent = new Intent(action, u);
                Custompage663190.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                // A message id of 0 suppresses the toast, making the failure silent.
                if (message != 0) {
                    Toast.makeText(Custompage663190.this.getApplicationContext(), message, 0).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is the error placeholder, so it is kept out of currentUrl and refresh or
            // retry still reload the real page.
            if (!url.equals("about:blank")) {
                Custompage663190.this.currentUrl = url;
            }
            Custompage663190.this.loading = true;
            Custompage663190.this.showLoadingIndicator();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Custompage663190.this.loading = false;
            if (Custompage663190.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage663190.this.refreshItem);
            }
            // Cookies are flushed after every finished load, so they are stored even if the app is
            // killed before onPause.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history when the blank placeholder finishes keeps Back from landing on
                // it or on the page that failed.
                view.clearHistory();
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true keeps the app running after the renderer dies; the dead WebView is
            // destroyed, and nulling the field makes the null checks in the key, menu, lifecycle
            // and save-state methods skip it.
            if (Custompage663190.this.webView != null) {
                Custompage663190.this.webView.destroy();
                Custompage663190.this.webView = null;
            }
            return true;
        }

        private void showRetryDialog(final WebView view, String url) {
            // Only a failure of the main page matters: errors for subresources carry other URLs
            // and are ignored.
            if (Custompage663190.this.currentUrl != null) {
                if (Custompage663190.this.currentUrl.equals(url)) {
                    // The blank page replaces the error page, and onPageStarted leaves currentUrl
                    // on the failed URL so Retry can use it.
                    view.loadUrl("about:blank");
                    // No dialog is shown while the activity is paused or finishing; the blank page
                    // still replaces the error.
                    if (Custompage663190.this.resumed && !Custompage663190.this.isFinishing()) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage663190.this);
                        builder.setTitle("No Internet connection");
                        builder.setMessage("Please check your connection and try again.");
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (Custompage663190.this.currentUrl != null) {
                                    // Retry reads currentUrl when tapped, not when the dialog was
                                    // built.
                                    view.loadUrl(Custompage663190.this.currentUrl);
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }
    }

    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        ChromeClient(byte b) {
            this();
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each request gets twice the estimated size, e.g. an estimate of 5 MB sets a quota of
            // 10 MB, whatever the current and total quotas are.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation off every origin is refused at once, without asking for
            // permissions.
            if (Custompage663190.this.geolocationEnabled) {
                boolean allPermissionsGranted = true;
                // Both location permissions must already be granted (0) for the page to get
                // location straight away.
                if (!(ContextCompat.checkSelfPermission(Custompage663190.this, "android.permission.ACCESS_FINE_LOCATION") == 0
                        && ContextCompat.checkSelfPermission(Custompage663190.this,
                           "android.permission.ACCESS_COARSE_LOCATION") == 0)) {
                    allPermissionsGranted = false;
                }

                if (allPermissionsGranted) {
                    // The third argument false means the grant is not retained, so the WebView
                    // asks again on later requests.
                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin wait here until the user answers the dialog or the
                    // system permission request.
                    Custompage663190.this.pendingLocationCallback = callback;
                    Custompage663190.this.pendingOrigin = origin;

                    // If either permission warrants a rationale, an explanation dialog comes
                    // first: OK requests the permissions, while Cancel or dismissing it denies the
                    // page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage663190.this,
                            "android.permission.ACCESS_FINE_LOCATION") ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage663190.this,
                            "android.permission.ACCESS_COARSE_LOCATION")) {

                        String requestMessage = Custompage663190.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogInterface = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage663190.this, Custompage663190.locationPermissions, 1);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Custompage663190.this.pendingLocationCallback.invoke(Custompage663190.this.pendingOrigin, false, false);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Custompage663190.this.pendingLocationCallback.invoke(Custompage663190.this.pendingOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage663190.this)
                                .setMessage(requestMessage)
                                .setPositiveButton(android.R.string.ok, dialogInterface)
                                .setNegativeButton(android.R.string.cancel, dialogInterface)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } else {
                        // With no rationale needed, the system request goes out directly and its
                        // answer arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Custompage663190.this, Custompage663190.locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }
}
