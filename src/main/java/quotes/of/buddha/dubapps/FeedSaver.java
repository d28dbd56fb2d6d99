package quotes.of.buddha.dubapps;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the feed handlers put what they read: the items of one fetch of a channel, stored
 * together when the fetch ends, each stamped with the time the fetch began.
 */
public class FeedSaver {
    private final ContentResolver contentResolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean pinterest;
    private final List<ContentValues> items = new ArrayList<ContentValues>();
    private String fetchTime;

    /**
     * @param mediaSupport whether the items' media (enclosures, thumbnails) are kept
     * @param pinterest    whether the feed is a Pinterest one, whose items' pictures are in their
     *                     descriptions
     */
    public FeedSaver(ContentResolver contentResolver, long channelId, boolean mediaSupport, boolean pinterest) {
        this.contentResolver = contentResolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.pinterest = pinterest;
    }

    /** Starts a fetch. */
    public void begin() {
        items.clear();
        fetchTime = DateParser.now();
    }

    /** Keeps an item of the feed: its values by column; it needs a link. */
    public void saveItem(ContentValues item) {
        String link = item.getAsString("link");
        if (link == null || link.length() == 0) {
            return;
        }
        if (!mediaSupport) {
            item.remove("media_link");
            item.remove("thumb");
        } else if (pinterest && item.getAsString("thumb") == null) {
            item.put("thumb", firstImage(item.getAsString("description")));
        }
        item.put("channel_id", channelId);
        item.put("last_update", fetchTime);
        items.add(item);
    }

    /** Gives the channel the feed's own title in place of its URL. */
    public void saveChannelTitle(String title) {
        if (title != null && title.length() > 0) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            contentResolver.update(FeedContract.ChannelContract.CONTENT_URI, values, "_id=?",
                    new String[]{String.valueOf(channelId)});
        }
    }

    /** Ends the fetch: stores its items at once. */
    public void end() {
        if (!items.isEmpty()) {
            contentResolver.bulkInsert(FeedContract.ItemContract.CONTENT_URI, items.toArray(new ContentValues[0]));
            items.clear();
        }
    }

    /** The address of the first picture of an HTML text, or null. */
    static String firstImage(String html) {
        if (html == null) {
            return null;
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern
                .compile("<img[^>]+src=[\"']([^\"']+)[\"']", java.util.regex.Pattern.CASE_INSENSITIVE)
                .matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }
}
