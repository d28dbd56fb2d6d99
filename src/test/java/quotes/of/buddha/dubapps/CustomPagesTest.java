/*
 * Checks the custom web-page screens under Robolectric. Each page, opened from its dashboard tile,
 * must load index.html from its own asset folder, take its title from the string named after its
 * class, and hand a tel: link to the dialer. Links are fed straight to the page's
 * WebViewClient.shouldOverrideUrlLoading, and the tests read the returned flag and the next
 * activity the page started. This covers mailto, sms, geo and market links, in-app andromo: links,
 * pages kept inside or sent outside the WebView, and navigation paths that climb out of a page's
 * folder. Refresh, the back key and load-error handling are checked on the current page.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPagesTest {

    /** Opens the page's screen from its dashboard tile. */
    static Activity openFromTile(Class<? extends Activity> page) throws Exception {
        Activity dashboard = DashboardTest.launchDashboard();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        Intent started = DashboardTest.tapTile(dashboard, Arrays.asList(classes).indexOf(page.getName()));
        // The tile's intent must target the page class before the activity is built with that same
        // intent.
        assertEquals(page.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(page, started).setup().get();
    }

    static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webView1);
    }

    static ShadowWebView shadowWeb(Activity page) {
        return shadowOf(webView(page));
    }

    /** Sends the link through the page's WebViewClient, as a tap on it in the page would. */
    static boolean tapLink(Activity page, String url) {
        WebViewClient client = shadowWeb(page).getWebViewClient();
        // The returned flag is what the tests assert: true means the page handled the link itself,
        // false lets the WebView load it.
        return client.shouldOverrideUrlLoading(webView(page), url);
    }

    /** The page opens its start page from its tile, and its tel: link goes to the dialer. */
    static void opensItsPageAndDialsItsNumber(Class<? extends Activity> page) throws Exception {
        Activity activity = openFromTile(page);
        String start = "file:///android_asset/" + page.getSimpleName() + "/index.html";
        assertEquals(start, shadowWeb(activity).getLastLoadedUrl());
        // The title string is looked up by name at run time as <SimpleName>_activity_title, so one
        // helper fits every page.
        assertEquals(activity.getString(activity.getResources().getIdentifier(page.getSimpleName() + "_activity_title", "string", activity.getPackageName())),
                activity.getTitle().toString());

        assertTrue(tapLink(activity, "tel:+1-555-0100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's number has its dashes dropped: tel:+1-555-0100 becomes tel:+15550100.
        assertEquals("tel:+15550100", dial.getData().toString());
    }

    /**
     * Each page class gets its own test running the same helper, so a failure names the page.
     */
    @Test
    public void custompage663190() throws Exception {
        opensItsPageAndDialsItsNumber(Custompage663190.class);
    }

    @Test
    public void custompage663191() throws Exception {
        opensItsPageAndDialsItsNumber(Custompage663191.class);
    }

    @Test
    public void custompage663203() throws Exception {
        opensItsPageAndDialsItsNumber(Custompage663203.class);
    }

    @Test
    public void custompage780779() throws Exception {
        opensItsPageAndDialsItsNumber(Custompage780779.class);
    }

    @Test
    public void custompage853561() throws Exception {
        opensItsPageAndDialsItsNumber(Custompage853561.class);
    }

    @Test
    public void custompage_1586704376_4420c652ff() throws Exception {
        opensItsPageAndDialsItsNumber(Custompage_1586704376_4420c652ff.class);
    }

    @Test
    public void custompage_1608659125_c0de453d1d() throws Exception {
        opensItsPageAndDialsItsNumber(Custompage_1608659125_c0de453d1d.class);
    }

    @Test
    public void linksOfOtherAppsGoToTheirIntentsOrSayThereIsNoApp() throws Exception {
        // Built without a tile intent, so the page opens on its own start page.
        Activity page = Robolectric.buildActivity(Custompage663203.class).setup().get();

        tapLink(page, "mailto:contact@example.com?subject=Hello");
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:contact@example.com?subject=Hello", mail.getDataString());

        // The sms link's query is split off: the data keeps only sms:+15550100, and the decoded
        // body, Hello there, goes into the sms_body extra.
        tapLink(page, "sms:+15550100?body=Hello%20there");
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+15550100", sms.getDataString());
        assertEquals("Hello there", sms.getStringExtra("sms_body"));

        tapLink(page, "geo:0,0?q=Bodh+Gaya");
        assertEquals("geo:0,0?q=Bodh+Gaya", shadowOf(page).getNextStartedActivity().getDataString());

        // checkActivities(true) makes starting an activity with no matching handler throw, so the
        // market link finds no app and the page must still return true and show the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(tapLink(page, "market://details?id=quotes.of.buddha.dubapps"));
        assertEquals(page.getString(R.string.no_app_found_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLinksOpenTheirScreenAtTheirPage() throws Exception {
        Activity page = Robolectric.buildActivity(Custompage853561.class).setup().get();

        assertTrue(tapLink(page, "andromo://Custompage663190/page2.html"));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Custompage663190.class.getName(), opened.getComponent().getClassName());
        assertEquals("/page2.html", opened.getStringExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE"));
        Activity target = Robolectric.buildActivity(Custompage663190.class, opened).setup().get();
        assertEquals("file:///android_asset/Custompage663190/page2.html", shadowWeb(target).getLastLoadedUrl());

        // An unknown screen name starts nothing but is still consumed, and a toast with the URL
        // reports the failure.
        assertTrue(tapLink(page, "andromo://NoSuchScreen"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.failed_to_open_url, "andromo://NoSuchScreen"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExternalFlagDecidesWhereOtherLinksOpen() throws Exception {
        // Custompage663190 lets the WebView load intent:other (returns false and starts nothing),
        // while Custompage663191 sends it out as an ACTION_VIEW intent; http and https pages stay
        // in the WebView on both.
        Activity inside = Robolectric.buildActivity(Custompage663190.class).setup().get();
        assertFalse(tapLink(inside, "http://localhost:8765/pages/welcome.html"));
        assertFalse(tapLink(inside, "intent:other"));
        assertNull(shadowOf(inside).getNextStartedActivity());

        Activity outside = Robolectric.buildActivity(Custompage663191.class).setup().get();
        assertFalse("web pages stay in the WebView", tapLink(outside, "https://example.com/"));
        assertTrue(tapLink(outside, "intent:other"));
        Intent view = shadowOf(outside).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("intent:other", view.getDataString());
    }

    @Test
    public void aBadNavigationPageFallsBackAsEachPageSays() throws Exception {
        // A path whose .. climbs into another page's folder is refused, and the page loads its own
        // index.html instead.
        Intent climbing = new Intent(RuntimeEnvironment.getApplication(), Custompage663190.class)
                .putExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE", "/../Custompage663191/index.html");
        Activity page = Robolectric.buildActivity(Custompage663190.class, climbing).setup().get();
        assertEquals("file:///android_asset/Custompage663190/index.html", shadowWeb(page).getLastLoadedUrl());

        Intent outside = new Intent(RuntimeEnvironment.getApplication(), Custompage780779.class)
                .putExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE", "/../../data/x.html");
        page = Robolectric.buildActivity(Custompage780779.class, outside).setup().get();
        assertEquals("file:///android_asset/Custompage780779/index.html", shadowWeb(page).getLastLoadedUrl());

        Intent good = new Intent(RuntimeEnvironment.getApplication(), Custompage780779.class)
                .putExtra("quotes.of.buddha.dubapps.NAVIGATION_PAGE", "/page2.html");
        page = Robolectric.buildActivity(Custompage780779.class, good).setup().get();
        assertEquals("file:///android_asset/Custompage780779/page2.html", shadowWeb(page).getLastLoadedUrl());
    }

    @Test
    public void refreshBackAndALoadErrorWorkOnTheCurrentPage() throws Exception {
        Activity page = Robolectric.buildActivity(Custompage_1586704376_4420c652ff.class).setup().get();
        WebView web = webView(page);
        WebViewClient client = shadowWeb(page).getWebViewClient();
        // onPageStarted and onPageFinished are replayed by hand so the page records page2.html as
        // its current URL, which refresh must then reload.
        String current = "file:///android_asset/Custompage_1586704376_4420c652ff/page2.html";
        client.onPageStarted(web, current, null);
        client.onPageFinished(web, current);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(current, shadowWeb(page).getLastLoadedUrl());

        // Two history entries let the WebView go back, so the back key is consumed and goBack runs
        // once instead of the activity closing.
        shadowWeb(page).pushEntryToHistory("file:///android_asset/Custompage_1586704376_4420c652ff/index.html");
        shadowWeb(page).pushEntryToHistory(current);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWeb(page).getGoBackInvocations());

        // After a load error the WebView is blanked with about:blank and, once posted work runs, a
        // dialog appears whose positive button reloads the page that failed.
        client.onReceivedError(web, -2, "failed", current);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", shadowWeb(page).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current, shadowWeb(page).getLastLoadedUrl());
    }
}
