package quotes.of.buddha.dubapps;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The tracks of an audio screen, with the one being played and how play moves on: in list order
 * or shuffled, and at the end of the list stopping or starting over, or repeating one track. Two
 * playlists with the same id are the same list, perhaps built at different times.
 */
public class Playlist {
    public String id = "";
    public String title = "";
    /** The folder of the bundled tracks in the assets. */
    public String folder = "";
    /** The screen that shows the list. */
    public String className = "";
    /** A part of the names of the screens that show the list: its id's first part. */
    public String classNameHint = "";
    public ExpandMode expandMode = ExpandMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** What the player does with the list. */
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;

    private static Playlist comparedList;
    private static Object comparedWith;
    private static int comparedModification;
    private static int comparedOtherModification;
    private static boolean comparisonResult;

    private final List<AudioItem> items;
    /** The shuffled play order: the items' indexes. */
    private final List<Integer> shuffledOrder = new ArrayList<Integer>();
    private int currentIndex = -1;
    private int modification;

    Playlist(List<AudioItem> items) {
        this.items = new ArrayList<AudioItem>(items);
        for (int i = 0; i < items.size(); i++) {
            shuffledOrder.add(i);
        }
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at the index; null for an index outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The address of the item at the index; null for an index outside the list. */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    /** The index of the item being played; -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes the item at the index the one being played; an index outside the list clears it. */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return index >= 0 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The index of the same track; -1 when the list lacks it. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the track at the address; -1 when the list lacks it. */
    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the other playlist is the same list: it has the same id. */
    public boolean matches(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * Whether the other is the same list with the same tracks, played in the same order. The
     * answer for a pair is kept until either list is shuffled or {@link #resetComparison()} is
     * called.
     */
    public boolean isEqualTo(Object other) {
        synchronized (Playlist.class) {
            int otherModification = other instanceof Playlist ? ((Playlist) other).modification : 0;
            if (comparedList == this && comparedWith == other && comparedModification == modification
                    && comparedOtherModification == otherModification) {
                return comparisonResult;
            }
            comparisonResult = other instanceof Playlist && matches((Playlist) other) && sameTracks((Playlist) other, true);
            comparedList = this;
            comparedWith = other;
            comparedModification = modification;
            comparedOtherModification = otherModification;
            return comparisonResult;
        }
    }

    /** Forgets the kept answer of {@link #isEqualTo}, so the next comparison looks again. */
    public static void resetComparison() {
        synchronized (Playlist.class) {
            comparedList = null;
            comparedWith = null;
        }
    }

    /** Whether the other list plays the same tracks in the same order. */
    public boolean hasSameOrder(Playlist other) {
        return other != null && shuffleMode == other.shuffleMode && sameTracks(other, true);
    }

    private boolean sameTracks(Playlist other, boolean inPlayOrder) {
        if (other.size() != size()) {
            return false;
        }
        List<Integer> order = inPlayOrder ? playOrder() : null;
        List<Integer> otherOrder = inPlayOrder ? other.playOrder() : null;
        for (int i = 0; i < size(); i++) {
            AudioItem item = items.get(order != null ? order.get(i) : i);
            AudioItem otherItem = other.items.get(otherOrder != null ? otherOrder.get(i) : i);
            if (!item.uri.equals(otherItem.uri)) {
                return false;
            }
        }
        return true;
    }

    /** Draws a new shuffled order; the track being played comes first in it. */
    public void shuffle() {
        Collections.shuffle(shuffledOrder);
        if (currentIndex >= 0) {
            shuffledOrder.remove(Integer.valueOf(currentIndex));
            shuffledOrder.add(0, currentIndex);
        }
        modification++;
    }

    private List<Integer> playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            return shuffledOrder;
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        return order;
    }

    /**
     * Moves on to the next track in play order. At the end of the list a manual move starts
     * over; an automatic one, at the end of a track, starts over only when all tracks repeat, and
     * stays on the track when it repeats. False when there is nothing to move on to.
     */
    public boolean next(AdvanceMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex >= 0) {
            return true;
        }
        List<Integer> order = playOrder();
        int position = order.indexOf(currentIndex);
        if (position + 1 < order.size()) {
            currentIndex = order.get(position + 1);
        } else if (mode == AdvanceMode.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(0);
        } else {
            return false;
        }
        return true;
    }

    /** Moves back to the track before in play order; from the first, to the last. */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        List<Integer> order = playOrder();
        int position = order.indexOf(currentIndex);
        currentIndex = order.get(position > 0 ? position - 1 : order.size() - 1);
        return true;
    }

    /** Whether the tracks of the arrays hold a feed, so that the list is built by expanding it. */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayId);
        String[] files = resources.getStringArray(filesArrayId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.fromName(types[i]) == AudioItem.Type.FEED) {
                return true;
            }
        }
        return false;
    }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** Whether the list is rebuilt from its feeds only when the user asks, or also on its own. */
    public enum ExpandMode { MANUAL, AUTOMATIC }

    /** A move asked for by the user, or one at the end of a track. */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /**
     * Builds a playlist from its tracks' arrays: files (or feed addresses), titles, descriptions
     * and type names. Each feed is fetched and stands in the list as its episodes, which may take a
     * while; a feed that can't be read fails the build.
     */
    public static class PlaylistBuilder {
        private static final int PENDING = 0;
        private static final int RUNNING = 1;
        private static final int DONE = 2;
        private static final int CANCELLED = 3;

        public String id = "";
        public String title = "";
        public String className = "";
        public ExpandMode expandMode = ExpandMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<String[]> tracks = new ArrayList<String[]>();
        private volatile int status = PENDING;

        /** A builder for the list of the screen. */
        public PlaylistBuilder(Context context) {
            className = context.getClass().getName();
        }

        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds the tracks of the four string arrays. */
        public PlaylistBuilder fromResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
                    resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
        }

        /** Adds the tracks of the four arrays, one track per file; missing entries are empty. */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            for (int i = 0; i < files.length; i++) {
                tracks.add(new String[]{files[i], entry(titles, i), entry(descriptions, i), entry(types, i)});
            }
            return this;
        }

        private static String entry(String[] array, int index) {
            return array != null && index < array.length ? array[index] : "";
        }

        /** The playlist; null when a feed could not be read or the build was cancelled. */
        public Playlist build() {
            synchronized (this) {
                if (status == CANCELLED) {
                    return null;
                }
                status = RUNNING;
            }
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (String[] track : tracks) {
                AudioItem.Type type = AudioItem.Type.fromName(track[3]);
                if (type == AudioItem.Type.FEED) {
                    List<AudioItem> episodes = readFeed(track[0]);
                    if (episodes == null || status == CANCELLED) {
                        return null;
                    }
                    items.addAll(episodes);
                } else {
                    items.add(new AudioItem(track[0], track[1], track[2], type));
                }
            }
            Playlist playlist = new Playlist(items);
            playlist.id = id;
            playlist.classNameHint = id.split("/")[0];
            playlist.title = title;
            playlist.className = className;
            playlist.folder = className.substring(className.lastIndexOf('.') + 1);
            playlist.expandMode = expandMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            if (status != CANCELLED) {
                status = DONE;
            }
            return playlist;
        }

        /** The episodes of the podcast feed at the address; null when it can't be read. */
        private List<AudioItem> readFeed(String url) {
            try {
                HttpURLConnection connection = DownloadHelper.connect(url,
                        "application/rss+xml, application/xml, text/xml", null, 30000, 60000);
                InputStream in = null;
                try {
                    in = connection.getInputStream();
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(in, null);
                    List<AudioItem> episodes = new ArrayList<AudioItem>();
                    while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (status == CANCELLED) {
                            return null;
                        }
                        if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                            AudioItem episode = readEpisode(parser);
                            if (episode.uri.length() > 0) {
                                episodes.add(episode);
                            }
                        }
                    }
                    return episodes;
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    connection.disconnect();
                }
            } catch (IOException | XmlPullParserException e) {
                return null;
            }
        }

        /** Reads an item of the feed; the parser stands on its start tag and ends on its end tag. */
        private static AudioItem readEpisode(XmlPullParser parser) throws IOException, XmlPullParserException {
            AudioItem episode = new AudioItem();
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                    continue;
                }
                String name = parser.getName();
                if ("enclosure".equals(name)) {
                    episode.uri = XmlHelper.findAttributeValue(parser, "url");
                } else if ("title".equals(name)) {
                    episode.title = XmlHelper.readText(parser).trim();
                } else if ("description".equals(name) || "itunes:summary".equals(name)) {
                    String text = XmlHelper.readText(parser).trim();
                    if (episode.description.length() == 0) {
                        episode.description = text;
                    }
                } else if ("pubDate".equals(name)) {
                    episode.date = XmlHelper.readText(parser).trim();
                } else if ("itunes:author".equals(name) || "dc:creator".equals(name)) {
                    episode.artist = XmlHelper.readText(parser).trim();
                } else if ("itunes:duration".equals(name)) {
                    episode.duration = seconds(XmlHelper.readText(parser).trim());
                }
                while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth + 1) {
                    parser.next();
                }
            }
            return episode;
        }

        /** The seconds of a duration written as seconds, "m:ss" or "h:mm:ss"; 0 when unreadable. */
        static int seconds(String duration) {
            int total = 0;
            try {
                for (String part : duration.split(":")) {
                    total = total * 60 + Integer.parseInt(part.trim());
                }
            } catch (NumberFormatException e) {
                return 0;
            }
            return total;
        }

        public synchronized void cancel() {
            status = CANCELLED;
        }

        public boolean isCancelled() {
            return status == CANCELLED;
        }

        public boolean isPending() {
            return status == PENDING;
        }

        public boolean isRunning() {
            return status == RUNNING;
        }
    }

    /**
     * Loads a playlist from, or saves one to, a private file of the app, as JSON with the time it
     * was saved.
     */
    public static class LoadTask {
        public enum FileStatus { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED from another thread to stop the task. */
        public volatile FileStatus fileStatus = FileStatus.PENDING;
        /** When the loaded list was saved, in ms since the epoch. */
        public long timestamp;

        private final Playlist playlist;
        private JSONObject loaded;

        /** A task that loads. */
        public LoadTask() {
            this(null);
        }

        /** A task that saves the playlist. */
        public LoadTask(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; a missing one throws FileNotFoundException, an unreadable one IOException. */
        public void load(Context context, String filename) throws IOException {
            start();
            InputStream in = context.openFileInput(filename);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0 && fileStatus != FileStatus.CANCELLED) {
                    bytes.write(buffer, 0, count);
                }
                if (fileStatus == FileStatus.CANCELLED) {
                    return;
                }
                loaded = new JSONObject(bytes.toString("UTF-8"));
                timestamp = loaded.getLong("timestamp");
                finish(FileStatus.DONE);
            } catch (JSONException e) {
                finish(FileStatus.FAILED);
                throw new IOException("Invalid playlist file " + filename, e);
            } finally {
                in.close();
            }
        }

        /** The playlist that was loaded; null when none was. */
        public Playlist toPlaylist(Context context) {
            if (loaded == null) {
                return null;
            }
            try {
                JSONArray array = loaded.getJSONArray("items");
                List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    AudioItem item = new AudioItem(entry.optString("uri"), entry.optString("title"),
                            entry.optString("description"), AudioItem.Type.fromName(entry.optString("type")));
                    item.artist = entry.optString("artist");
                    item.album = entry.optString("album");
                    item.year = entry.optString("year");
                    item.date = entry.optString("date");
                    item.duration = entry.optInt("duration");
                    items.add(item);
                }
                Playlist result = new Playlist(items);
                result.id = loaded.optString("id");
                result.classNameHint = result.id.split("/")[0];
                result.title = loaded.optString("title");
                result.folder = loaded.optString("folder");
                result.className = loaded.optString("className");
                result.expandMode = ExpandMode.valueOf(loaded.optString("expandMode", ExpandMode.AUTOMATIC.name()));
                result.shuffleMode = ShuffleMode.valueOf(loaded.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
                result.repeatMode = RepeatMode.valueOf(loaded.optString("repeatMode", RepeatMode.OFF.name()));
                result.setCurrentIndex(loaded.optInt("currentIndex", -1));
                return result;
            } catch (JSONException | IllegalArgumentException e) {
                fileStatus = FileStatus.FAILED;
                return null;
            }
        }

        /** Writes the playlist, with the time now, to the file. */
        public void save(Context context, String filename) throws IOException {
            start();
            try {
                JSONArray array = new JSONArray();
                for (AudioItem item : playlist.items) {
                    array.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("artist", item.artist)
                            .put("album", item.album).put("year", item.year).put("date", item.date)
                            .put("duration", item.duration).put("type", item.type.name()));
                }
                timestamp = new Date().getTime();
                JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.id)
                        .put("title", playlist.title).put("folder", playlist.folder)
                        .put("className", playlist.className).put("expandMode", playlist.expandMode.name())
                        .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                        .put("currentIndex", playlist.currentIndex).put("items", array);
                if (fileStatus == FileStatus.CANCELLED) {
                    return;
                }
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                finish(FileStatus.DONE);
            } catch (JSONException e) {
                finish(FileStatus.FAILED);
                throw new IOException(e);
            }
        }

        private void start() {
            if (fileStatus != FileStatus.CANCELLED) {
                fileStatus = FileStatus.RUNNING;
            }
        }

        private void finish(FileStatus status) {
            if (fileStatus != FileStatus.CANCELLED) {
                fileStatus = status;
            }
        }

        public boolean isCancelled() {
            return fileStatus == FileStatus.CANCELLED;
        }

        public boolean hasFailed() {
            return fileStatus == FileStatus.FAILED;
        }

        public boolean isPending() {
            return fileStatus == FileStatus.PENDING;
        }

        public boolean isRunning() {
            return fileStatus == FileStatus.RUNNING;
        }
    }
}
