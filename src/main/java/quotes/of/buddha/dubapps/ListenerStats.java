package quotes.of.buddha.dubapps;

/** The status of a SHOUTcast stream, as its server's "7.html" page gives it. */
public class ListenerStats {
    private static final ListenerStats EMPTY = new ListenerStats();

    public int currentListeners;
    /** 1 while the stream is on the air, 0 when it is off. */
    public int streamStatus;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private String songTitle = "";

    /** The stats of a stream that has none; compared by reference. */
    public static ListenerStats empty() {
        return EMPTY;
    }

    /** The song on the air; "" when none. */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Reads the server's line "current,status,peak,max,unique,bitrate,song"; null when it isn't
     * one.
     */
    static ListenerStats parse(String page) {
        String line = page.replaceAll("<[^>]*>", "").trim();
        String[] fields = line.split(",", 7);
        if (fields.length < 6) {
            return null;
        }
        try {
            ListenerStats stats = new ListenerStats();
            stats.currentListeners = Integer.parseInt(fields[0].trim());
            stats.streamStatus = Integer.parseInt(fields[1].trim());
            stats.peakListeners = Integer.parseInt(fields[2].trim());
            stats.maxListeners = Integer.parseInt(fields[3].trim());
            stats.uniqueListeners = Integer.parseInt(fields[4].trim());
            stats.bitrate = Integer.parseInt(fields[5].trim());
            stats.songTitle = fields.length > 6 ? fields[6].trim() : "";
            return stats;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
