/*
 * Shows the items of one RSS channel in a list and keeps the channel fresh: loadFeed registers the
 * feed URL as a channel in FeedContract and starts RssService when the last update is missing or
 * more than five minutes old. A CursorLoader streams that channel's items into the list. Two
 * broadcast receivers follow the refresh of this activity's feed: one expands the refresh menu
 * item when a refresh starts, and the other collapses it and stores the update time when the
 * refresh ends. Subclasses supply the feed URL, titles, detail activity and link mode; item taps
 * open that activity, the browser, or a share chooser. Receivers are registered in onCreate and
 * onResume and removed in onPause, which also stops the service.
 */
package quotes.of.buddha.dubapps;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Base class for activities showing an RSS feed.
 * See derived classes.
 */

public abstract class RSSActivityBase extends AndromoRecyclerActivity implements LoaderManager.LoaderCallbacks, ActivityAdapter.ItemClickListener, ActivityAdapter.ItemShareListener {
    protected abstract Class<?> getDetailActivityClass();
    protected abstract Intent getUpIntent();
    protected abstract String getFeedType();
    protected abstract String getFeedTitle();
    /**
     * Per instance, so every activity compares against its own feed URL.
     */
    private String feedUrl;
    /**
     * Read once in onCreate into feedUrl; a null or empty URL disables both loading the feed and
     * the item list.
     */
    protected abstract String getFeedUrl();
    protected abstract boolean isMediaSupported();
    protected abstract void onRefreshStarted();
    protected abstract void onRefreshEnded();
    /**
     * Must return one of the LinkMode constants; any other value makes item clicks do nothing.
     */
    protected abstract int getLinkMode();
    protected abstract int getThemeResourceId();

    /**
     * Row id of this feed's channel, set by loadFeed from the inserted URI; it stays -1 until then
     * and selects the items in onCreateLoader.
     */
    private long channelId = -1;

    /**
     * Set while a refresh started by loadFeed is awaited; loadFeed does nothing while it is set,
     * so a second refresh cannot start on top of one.
     */
    private RSSResponseReceiver responseReceiver;

    private RSSStartReceiver startReceiver;


    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress that arrived before the options menu existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean refreshPending;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getFeedType();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getFeedTitle();
    }


    /**
     * Does nothing when no receiver is registered, and clears the field so loadFeed may start a
     * new refresh.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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


    public static final class LinkMode {
        public static final int ACTIVITY_LINK =				1;
        public static final int ACTIVITY_APP_LINK =			2;
        public static final int BROWSER_LINK =				3;

        public static int[] getValues() {
            // Returns a copy so callers cannot change the internal array.
            return values.clone();
        }

        private static final int[] values = {
                ACTIVITY_LINK,
                ACTIVITY_APP_LINK,
                BROWSER_LINK
        };

        protected LinkMode() {
        }
    }

    /**
     * -1 means not resolved yet; onCreate fills it once from ColorResolver.resolve, and it is
     * passed to the detail activity as its list title.
     */
    int feedListTitle = -1;

    @Override
    public final void onItemClick(Cursor cursor, int position) {
        // A negative position means no item, so the tap is ignored.
        if (position >= 0) {
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            Intent intent = null;

            // The two activity modes differ only in OPEN_LINK_IN_APP; the browser mode opens the
            // link directly and leaves intent null, so nothing is launched below.
            switch (getLinkMode()) {
                case LinkMode.ACTIVITY_LINK:
                    intent = new Intent(this, getDetailActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", false);
                    break;
                case LinkMode.ACTIVITY_APP_LINK:
                    intent = new Intent(this, getDetailActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", true);
                    break;
                case LinkMode.BROWSER_LINK:
                    try {
                        IntentHelper.openInBrowser(this, link);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            if (intent != null) {
                // The detail activity gets the item position and channel id rather than the item
                // itself, so it can read the same channel's items.
                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNELID", channelId);
                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ColorResolver.getTitle(this, feedListTitle));
                intent.putExtra("SUPPRESS_ADMOB", false);
                intent.putExtra("SUPPRESS_ADS", false);
                intent.putExtra("UP_INTENT", getUpIntent());
                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                intent.putExtra("ThemeResourceId", getThemeResourceId());
                try {
                    ActivityLauncher.launch(this, intent);
                } catch (ActivityNotFoundException e) {
                    // Ignored
                }
            }
        }
    }

    @Override
    public final void onItemShare(Cursor cursor, int position) {
        if (position >= 0) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            // The title is followed by ": " and the link; without a link only the title is shared.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, (link != null && !link.equals("") ? title + ": " + link : title));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        }
    }

    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("quotes.of.buddha.dubapps.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    public final void loadFeed(boolean userRequestedUpdate) {
        // A set responseReceiver means a refresh is still running, so both automatic and
        // user-requested loads are ignored until it ends; without a feed URL nothing is done.
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver cr = getContentResolver();

            ContentValues feedValues = new ContentValues();
            feedValues.put("title", feedUrl);
            feedValues.put("link", feedUrl);
            // The channel row is read through the URI this insert returns, and channelId is parsed
            // from that URI once the row can be read.
            Uri newFeed = cr.insert(FeedContract.ChannelContract.CONTENT_URI, feedValues);

            boolean updateNeeded = false;
            String now = DateParser.now();
            Cursor cursor = cr.query(newFeed, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    channelId = ContentUris.parseId(newFeed);
                    // A user request always refreshes; otherwise the stored last_update decides.
                    if (!userRequestedUpdate) {
                        String lastUpdateString = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                        if (lastUpdateString == null || lastUpdateString.equals("")) {
                            updateNeeded = true;
                        } else {
                            Date lastUpdate = DateParser.parse(lastUpdateString);
                            if (lastUpdate != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(lastUpdate);
                                // Example: a last_update of 10:00 gives compare 10:05; at 10:04
                                // compare is not before now and no refresh starts, while at 10:06
                                // it is and the feed is refreshed. An empty or unparseable value
                                // also forces a refresh.
                                calendar.add(Calendar.MINUTE, 5);
                                Date compare = calendar.getTime();
                                Date date2 = DateParser.parse(now);
                                if (compare == null || date2 == null || compare.compareTo(date2) < 0) {
                                    updateNeeded = true;
                                }
                            } else {
                                updateNeeded = true;
                            }
                        }
                    } else {
                        updateNeeded = true;
                    }
                }
                cursor.close();
            }
            if (updateNeeded) {
                if (!userRequestedUpdate) {
                    // onRefreshStarted is called only for automatic refreshes, not for
                    // user-requested ones.
                    onRefreshStarted();
                }
                IntentFilter responseFilter = new IntentFilter("quotes.of.buddha.dubapps.intent.action.FEED_PROCESSED");
                responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
                this.responseReceiver = new RSSResponseReceiver();
                registerReceiver(this.responseReceiver, responseFilter);

                ContentValues channelValues = new ContentValues();
                // last_update is cleared before the service starts and only set again by
                // RSSResponseReceiver, so a refresh cut short, for example by onPause stopping the
                // service, leaves the channel marked for refresh on the next loadFeed.
                channelValues.put("last_update", "");
                cr.update(FeedContract.ChannelContract.CONTENT_URI, channelValues, "_id=?", new String[]{"" + channelId});

                Intent intent = new Intent(this, RssService.class);
                // The URL extra is also what the receivers later match against feedUrl to pick out
                // broadcasts for this feed.
                intent.putExtra("URL", feedUrl);
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("MEDIA_SUPPORT", isMediaSupported());
                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(intent);
            } else {
                unregisterResponseReceiver();
            }
        }
    }




    public class RSSResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other feeds are ignored by comparing this URL extra with the
            // activity's feedUrl.
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);

            if (intent.getAction().equals("quotes.of.buddha.dubapps.intent.action.FEED_STARTING")) {
                showRefreshItem();
            } else if (url != null && url.equals(feedUrl)) {
                // STARTING true means the refresh is still in progress; any other processed
                // broadcast for this URL ends it.
                if (starting) {
                    showRefreshItem();
                } else {
                    hideRefreshItem();
                    // Unregistering here clears responseReceiver, which lets loadFeed start the
                    // next refresh.
                    unregisterResponseReceiver();

                    // Successfully updated feed, now update timestamp
                    String now = DateParser.now();
                    // Stamping the current time makes loadFeed skip automatic refreshes for the
                    // next five minutes.
                    ContentResolver cr = getContentResolver();
                    ContentValues channelValues = new ContentValues();
                    channelValues.put("last_update", now);
                    cr.update(FeedContract.ChannelContract.CONTENT_URI, channelValues, "_id=?", new String[]{"" + channelId});
                }
            }
        }
    }

    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");

            if (url != null && url.equals(feedUrl)) {
                showRefreshItem();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedUrl = getFeedUrl();

        if (feedListTitle == -1) {
            feedListTitle = ColorResolver.resolve(this);
        }


        // registerStartReceiver skips registration when a receiver already exists, so the call in
        // onResume right after onCreate does not register a second one.
        registerStartReceiver();
        // loadFeed runs before initLoader so that channelId is set when onCreateLoader builds its
        // query.
        loadFeed(false);


        if (feedUrl != null && !feedUrl.equals("")) {
            getSupportLoaderManager().initLoader(1, null, this);
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    protected final void showRefreshItem() {
        // Before the menu exists there is no item to expand, so the request is kept in
        // refreshPending.
        if (refreshMenuItem == null) {
            refreshPending = true;
        } else {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshPending = false;
        }
    }

    protected final void hideRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Called even when no menu item exists, so subclasses always learn that the refresh ended.
        onRefreshEnded();
        refreshPending = false;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "_id", "title",
                "summary", "description", "content",
                "link", "media_link",
                "pubdate",
                "_data", "thumb"
        };

        // channelId selects this feed's items; if loadFeed could not read the channel row, it is
        // still -1.
        String[] selectionArgs = new String[]{Long.toString(channelId)};

        android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(this, FeedContract.ItemContract.CONTENT_URI, projection, "channel_id = ?", selectionArgs, null);
        return cursorLoader;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Only loader id 1, the one started in onCreate, fills the list.
        if (loader.getId() == 1) {
            swapCursor(cursor);
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        // Starts a forced refresh, unless one is already in progress, in which case loadFeed
        // ignores the request.
        loadFeed(true);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();

        // hideRefreshItem also calls onRefreshEnded, so subclasses see the end of a refresh even
        // when it is cut off here.
        hideRefreshItem();

        // Stopping the service leaves last_update empty for a refresh that was cut off, so the
        // loadFeed in onResume starts it again.
        stopService(new Intent(this, RssService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Look up refresh menu item
        refreshMenuItem =  menu.findItem(R.id.refresh);

        // Expands the refresh item if a start broadcast arrived before the menu existed.
        if (refreshPending) {
            showRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-registers the start receiver removed in onPause.
        registerStartReceiver();

        loadFeed(false);
    }

}
