package quotes.of.buddha.dubapps;

import android.net.Uri;

/** Where the feeds' channels and items are stored: the content provider {@link FeedProvider}. */
public final class FeedContract {
    public static final String AUTHORITY = "quotes.of.buddha.dubapps.feeds";

    private FeedContract() {
    }

    /** A feed: _id, title, link (its URL), last_update (when it was last fetched). */
    public static final class ChannelContract {
        public static final String TABLE = "channels";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        private ChannelContract() {
        }
    }

    /**
     * An item of a feed: _id, channel_id, title, summary, description, content, link, media_link,
     * pubdate, _data, thumb, last_update (the fetch that last saw it).
     */
    public static final class ItemContract {
        public static final String TABLE = "items";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        private ItemContract() {
        }
    }
}
