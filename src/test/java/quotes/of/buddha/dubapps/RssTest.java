/*
 * Tests the RSS feed screens and RssService under Robolectric against the local web server:
 * listing items, refreshing, opening and sharing an item, error toasts, and how fetched feeds are
 * stored through the content resolver. Screens start RssService by intent. runFeedService takes
 * that recorded start, runs onHandleIntent on the test thread and waits for background work so the
 * list loads. Before the fetch, tests change what a path returns with server.answer, so each case
 * sees the data it needs.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RssTest {
    @Rule
    public LocalWebServer server = new LocalWebServer();

    /** Runs the feed fetch that the screen started, then lets the list load. */
    static void runFeedService() throws InterruptedException {
        // Started services are recorded by the shadow application, not run, and the next one
        // recorded must be RssService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RssService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RssService.class, started).create().get().onHandleIntent(started);
        // After the fetch, the list loads through background work, and this waits for that work.
        AudioCacheTest.finishBackgroundWork();
    }

    static List<String> shownTitles(Activity feed) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row must be scrolled to and the looper idled before its view holder exists.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    static Activity openFeed() throws Exception {
        // The screen is opened from its tile, and its creation starts the fetch that
        // runFeedService takes next.
        Activity feed = CustomPagesTest.openFromTile(Rss_1586703958_843c6f40dd.class);
        runFeedService();
        return feed;
    }

    @Test
    public void aFeedScreenListsTheItemsOfItsFeedNewestFirst() throws Exception {
        Activity feed = openFeed();
        assertEquals(Arrays.asList("The second sample story", "The first sample story", "The third sample story"), shownTitles(feed));
        // Position 1 holds the first story, whose summary is checked.
        View first = ((RecyclerView) feed.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("The summary of the first story.", ((TextView) first.findViewById(R.id.item_summary)).getText().toString());
        // Once the list has loaded, the swipe spinner is off.
        assertFalse(((SwipeRefreshLayout) feed.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void refreshFetchesAgainAndShowsTheChangedFeed() throws Exception {
        Activity feed = openFeed();
        // String.replace changes every "<item>", so each of the three items gets a copy of the new
        // story in front of it. The later count of four rests on copies with the same link being
        // stored once.
        String changed = new String(java.nio.file.Files.readAllBytes(LocalWebServer.ROOT.resolve("feeds/rss.xml")), "UTF-8")
                .replace("<item>", "<item><title>A new story</title><link>http://localhost:8765/new</link>"
                        + "<pubDate>Wed, 16 Dec 2026 10:00:00 +0000</pubDate></item><item>");
        server.answer("/feeds/rss.xml", "application/rss+xml", changed);
        // The other feed screen, opened in between, leaves this one its own feed.
        CustomPagesTest.openFromTile(Rss_1586705318_acfc1951c4.class);
        // That screen's own fetch is run here, so it is not still queued and taken by the next
        // runFeedService.
        runFeedService();

        // Refresh starts a fresh fetch of the changed feed, and the new story shows at position 0,
        // ahead of the three stories.
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        runFeedService();
        assertEquals("A new story", shownTitles(feed).get(0));
        assertEquals(4, shownTitles(feed).size());
    }

    @Test
    public void aTapOpensTheItemAndShareSendsItsText() throws Exception {
        Activity feed = openFeed();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler);
        // A tap on row 1 starts the detail screen, with that row's index as POSITION.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("POSITION", -1));

        Activity item = Robolectric.buildActivity(RSSClassicContentActivity.class, detail).setup().get();
        assertEquals("The first sample story", ((TextView) item.findViewById(R.id.rss_title)).getText().toString());
        assertEquals(feed.getString(R.string.Rss_1586703958_843c6f40dd_activity_title), item.getTitle().toString());
        // The content WebView's loaded data holds the story's whole text, and the assert prints
        // that data if it fails.
        String data = shadowOf((android.webkit.WebView) item.findViewById(R.id.rss_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains("The whole text of the first story."));
        // The link view opens the story's link with ACTION_VIEW.
        item.findViewById(R.id.rss_link).performClick();
        Intent browser = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8765/pages/welcome.html?story=1", browser.getDataString());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_share).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, and the
        // shared text is the title, a colon and the link.
        Intent share = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("The first sample story: http://localhost:8765/pages/welcome.html?story=1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anUnknownHostAndBadDataReachTheScreenAsToasts() throws Exception {
        // The answer breaks off inside an item, so parsing fails, and idling the main looper lets
        // the error toast show before it is read.
        server.answer("/feeds/bad.xml", "application/xml", "<rss><channel><item><title>broken");
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), RssService.class)
                .putExtra("URL", LocalWebServer.BASE + "/feeds/bad.xml").putExtra("CHANNEL_ID", 1L);
        Robolectric.buildIntentService(RssService.class, bad).create().get().onHandleIntent(bad);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());

        // A host under the reserved .invalid domain never resolves, so the fetch fails at the
        // lookup and the host error toast shows.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), RssService.class)
                .putExtra("URL", "http://no-such-host.invalid/feed.xml").putExtra("CHANNEL_ID", 1L);
        Robolectric.buildIntentService(RssService.class, unknown).create().get().onHandleIntent(unknown);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCutOffFeedEndsInTheParseErrorAndRefreshFetchesAgain() throws Exception {
        // The feed is cut off before the screen opens, so the first fetch ends in the parse error
        // and no rows are listed.
        server.answer("/feeds/rss.xml", "application/rss+xml", "<rss><channel><title>T</title><item><title>A</title>");
        Activity feed = openFeed();
        assertEquals(feed.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shownTitles(feed).size());

        // The bundled feed file is served again, so the refresh lists its three stories.
        server.answer("/feeds/rss.xml", "application/rss+xml",
                new String(java.nio.file.Files.readAllBytes(LocalWebServer.ROOT.resolve("feeds/rss.xml")), "UTF-8"));
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        runFeedService();
        assertEquals(3, shownTitles(feed).size());
    }

    @Test
    public void anAnswerWithoutContentEndsTheFetchAndTheScreenStopsRefreshing() throws Exception {
        // A null type and body make an answer without content.
        server.answer("/feeds/rss.xml", null, null);
        Activity feed = openFeed();
        assertEquals(feed.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) feed.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void feedsAreStoredOneChannelPerLinkAndOneItemPerLinkWithTheirDates() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues channel = new ContentValues();
        channel.put("title", LocalWebServer.BASE + "/feeds/atom.xml");
        channel.put("link", LocalWebServer.BASE + "/feeds/atom.xml");
        Uri first = resolver.insert(FeedContract.ChannelContract.CONTENT_URI, channel);
        // Inserting a channel with the same link again returns the same Uri, so the channel is
        // stored once.
        assertEquals(first, resolver.insert(FeedContract.ChannelContract.CONTENT_URI, channel));

        // The channel id is the last path segment of the returned Uri.
        Intent fetch = new Intent(RuntimeEnvironment.getApplication(), RssService.class)
                .putExtra("URL", LocalWebServer.BASE + "/feeds/atom.xml")
                .putExtra("CHANNEL_ID", Long.parseLong(first.getLastPathSegment()))
                .putExtra("MEDIA_SUPPORT", true);
        Robolectric.buildIntentService(RssService.class, fetch).create().get().onHandleIntent(fetch);
        // The Atom feed is fetched twice, yet three items are stored, one per link.
        Robolectric.buildIntentService(RssService.class, fetch).create().get().onHandleIntent(fetch);

        Cursor items = resolver.query(FeedContract.ItemContract.CONTENT_URI, null, "channel_id = ?",
                new String[]{first.getLastPathSegment()}, null);
        assertEquals(3, items.getCount());
        items.moveToFirst();
        assertEquals("A first sample article", items.getString(items.getColumnIndex("title")));
        // Publication dates are stored as text in the form year-month-day hour:minute:second.
        assertEquals("2026-12-15 12:00:00", items.getString(items.getColumnIndex("pubdate")));
        assertEquals("<p>The whole text of the first article.</p>", items.getString(items.getColumnIndex("content")));
        items.moveToNext();
        assertEquals("http://localhost:8765/pages/welcome.html?article=2", items.getString(items.getColumnIndex("link")));
        assertEquals("2026-12-14 06:15:00", items.getString(items.getColumnIndex("pubdate")));
        // The second article keeps its summary.
        assertEquals("The summary of the second article.", items.getString(items.getColumnIndex("summary")));
        items.moveToNext();
        // XHTML content keeps its wrapping div and namespace, and the ampersand stays escaped.
        assertEquals("<div xmlns=\"http://www.w3.org/1999/xhtml\"><p>Kind <b>words</b> &amp; deeds.</p></div>",
                items.getString(items.getColumnIndex("content")));
        items.close();

        // now() returns the same text form, which compares correctly as a string, and format of
        // parse of now keeps the same day part.
        assertTrue(DateParser.now().compareTo("2026-01-01 00:00:00") > 0);
        assertEquals(DateParser.now().substring(0, 10), DateParser.format(DateParser.parse(DateParser.now())).substring(0, 10));
    }
}
