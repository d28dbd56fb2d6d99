/*
 * Sets up one feed list screen on top of RSSActivityBase: each override gives a fixed value or a
 * resource for this screen, such as the feed URL and title strings, the theme, grid span limits,
 * the link mode and the detail activity class. onCreate sets the toolbar title and, if the layout
 * has a swipe_container, links pull-to-refresh to loadFeed(true). onRefreshStarted and
 * onRefreshEnded then show and hide that spinner, and do nothing when the view is absent.
 */
package quotes.of.buddha.dubapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss_1586705318_acfc1951c4 extends RSSActivityBase {

    /**
     * Static, so one instance is shared by every instance of this activity; it is made on the
     * first call to getItemBindingUtils.
     */
    private static DefaultItemBindingUtils itemBindingUtils;
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    /**
     * This one flag is returned by isMediaSupported and also passed to the adapter.
     */
    private boolean refreshEnabled = true;
    int headerStyle = LinkMode.ACTIVITY_LINK;
    /**
     * Null when the layout has no swipe_container view; both refresh hooks check for that.
     */
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected final int getLinkMode() {
        return this.headerStyle;
    }

    @Override
    protected final String getFeedUrl() {
        return this.getString(R.string.Rss_1586705318_acfc1951c4_rss_feed_url);
    }

    @Override
    protected final boolean isMediaSupported() {
        return this.refreshEnabled;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        String mediaFormat = "16:9";
        // The activity is passed three times, together with the media flag and a fixed "16:9"
        // format string.
        return new ActivityAdapter(this, this, this, this.refreshEnabled, mediaFormat);
    }

    @Override
    protected final String getFeedType() {
        return "RSS";
    }

    @Override
    protected final String getFeedTitle() {
        return this.getString(R.string.Rss_1586705318_acfc1951c4_activity_title);
    }

    @Override
    protected final void onRefreshEnded() {
        if (this.swipeContainer != null) {
            this.swipeContainer.setRefreshing(false);
        }
    }

    @Override
    protected final void onRefreshStarted() {
        if (this.swipeContainer != null) {
            this.swipeContainer.setRefreshing(true);
        }
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Made on the first call and reused afterwards, even by later instances of this activity.
        if (Rss_1586705318_acfc1951c4.itemBindingUtils == null) {
            Rss_1586705318_acfc1951c4.itemBindingUtils = new DefaultItemBindingUtils();
        }
        return Rss_1586705318_acfc1951c4.itemBindingUtils;
    }

    /**
     * Grid values are passed on as given: 4 columns, at least 4 spans, at most 5 spans in
     * landscape and 4 in portrait, a minimum span size of 180 and a maximum of 0.
     */
    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource, not from code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final Intent getUpIntent() {
        // The up intent is built for this same activity class.
        return ColorResolver.buildIntent(this, Rss_1586705318_acfc1951c4.class);
    }

    @Override
    protected boolean isParentReachable() {
        return Rss_1586705318_acfc1951c4.parentChecker.isReachable(this, "material");
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss_1586705318_acfc1951c4;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Rss_1586705318_acfc1951c4_activity_title);
        // Looked up after super.onCreate; a layout without this view leaves pull-to-refresh
        // unwired.
        this.swipeContainer = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        if (this.swipeContainer != null) {
            this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Pull-to-refresh always calls loadFeed with true.
                    Rss_1586705318_acfc1951c4.this.loadFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        // The menu is inflated before super is called, so the base class sees these items already
        // in place.
        menuInflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setContentView() {
        // Uses the shared rss_main layout, which is expected to hold swipe_container.
        this.setContentView(R.layout.rss_main);
    }
}
