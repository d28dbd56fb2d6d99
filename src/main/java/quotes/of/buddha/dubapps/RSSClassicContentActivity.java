/*
 * Shows one feed item from the feed content provider. onCreate applies the passed theme, queries
 * the channel's items and takes the row at the passed position, filling in the title, a formatted
 * date and the HTML body, and keeping the item's link. The link button appears only when a link
 * was read, and it hands that link to openLink. Up goes through the passed UP_INTENT when there is
 * one. The analytics hooks report the feed screen's title and the type "RSS Item".
 */
package quotes.of.buddha.dubapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

/**
 * The item of a feed at POSITION of channel CHANNELID, in the order of the feed's list: its title,
 * date and content, and a button that opens its link, in the browser or, with OPEN_LINK_IN_APP,
 * here. Its title is the feed screen's (FEED_LIST_ACTIVITY_TITLE), its theme ThemeResourceId, and
 * Up starts UP_INTENT.
 */
public class RSSClassicContentActivity extends AndromoActivity {
    /**
     * Stays null unless the chosen row has a link; it decides whether the button shows and is what
     * openLink opens.
     */
    private String link;

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getIntent().getStringExtra("FEED_LIST_ACTIVITY_TITLE");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Item";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return getIntent().getParcelableExtra("UP_INTENT") != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 0 is what a missing extra gives, and it leaves the activity's usual theme in place. A
        // passed theme is set before super.onCreate so views inflated afterwards use it.
        int theme = getIntent().getIntExtra("ThemeResourceId", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("FEED_LIST_ACTIVITY_TITLE"));

        // The sort order is null, so POSITION indexes the provider's default order of the
        // channel's rows. A missing CHANNELID becomes the argument "-1".
        Cursor cursor = getContentResolver().query(FeedContract.ItemContract.CONTENT_URI,
                new String[]{"title", "description", "content", "link", "pubdate"}, "channel_id = ?",
                new String[]{String.valueOf(getIntent().getLongExtra("CHANNELID", -1))}, null);
        if (cursor != null) {
            // False for a missing POSITION (-1) or one past the last row; the views then keep
            // their layout text and link stays null, which hides the button.
            if (cursor.moveToPosition(getIntent().getIntExtra("POSITION", -1))) {
                ((TextView) findViewById(R.id.rss_title)).setText(cursor.getString(0));
                // Column indexes follow the projection: 0 title, 1 description, 2 content, 3 link,
                // 4 pubdate. A null parse result shows as an empty date.
                Date date = DateParser.parse(cursor.getString(4));
                ((TextView) findViewById(R.id.rss_date)).setText(
                        date != null ? DateFormat.getDateTimeInstance().format(date) : "");
                // Full content wins; the description is used only when content is null, and an
                // empty page is shown when both are null.
                String content = cursor.getString(2) != null ? cursor.getString(2) : cursor.getString(1);
                ((WebView) findViewById(R.id.rss_content)).loadDataWithBaseURL(null,
                        content != null ? content : "", "text/html", "utf-8", null);
                link = cursor.getString(3);
            }
            cursor.close();
        }
        findViewById(R.id.rss_link).setVisibility(link != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.rss_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink();
            }
        });

        // Ads load unless the caller passed SUPPRESS_ADS as true.
        if (!getIntent().getBooleanExtra("SUPPRESS_ADS", false)) {
            AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
        }
    }

    private void openLink() {
        // In-app mode replaces the item's body in the same WebView with the linked page.
        if (getIntent().getBooleanExtra("OPEN_LINK_IN_APP", false)) {
            ((WebView) findViewById(R.id.rss_content)).loadUrl(link);
            return;
        }
        // A device with no app for the link makes this throw, which becomes a short toast instead
        // of a crash.
        try {
            IntentHelper.openInBrowser(this, link);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent upIntent = getIntent().getParcelableExtra("UP_INTENT");
        // Only the home button with an UP_INTENT is handled here. finish() keeps this item off the
        // back stack behind the screen it starts. Everything else goes to the default handling.
        if (item.getItemId() == android.R.id.home && upIntent != null) {
            startActivity(upIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
