package quotes.of.buddha.dubapps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track of a playlist: a bundled asset (a file name in the playlist's folder), a file on the
 * device, a remote file or a live stream, with what the list shows of it.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem();

    public String uri = "";
    public String title = "";
    public String description = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    /** The publication date, as the feed gives it. */
    public String date = "";
    /** The length in seconds; 0 when unknown. */
    public int duration;
    public Type type = Type.FILE;

    public AudioItem() {
    }

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type;
    }

    /** The item that stands for none; it is the same as no other item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Whether both are null or the same track. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    /** Whether the other item is the same track: the same kind from the same place. */
    public boolean isSameAs(AudioItem other) {
        return other != null && uri.length() > 0 && uri.equals(other.uri) && type == other.type;
    }

    /** Whether the track comes from a web server. */
    public boolean isRemote() {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    /** Whether the track is bundled with the app: a name in the playlist's asset folder. */
    public boolean isAsset() {
        return uri.length() > 0 && !uri.contains(":") && !uri.startsWith("/");
    }

    /** Whether the track is a file on the device. */
    public boolean isLocalFile() {
        return uri.startsWith("/") || uri.startsWith("file:");
    }

    /** Whether the track's address means something to others: a web address. */
    public boolean isUrlShareable() {
        return isRemote();
    }

    /** The kinds of tracks, as the tracks' type arrays name them. */
    public enum Type {
        /** An audio file. */
        FILE,
        /** A live stream, which has no end and no length. */
        STREAM,
        /** A podcast feed, which a playlist expands into its episodes. */
        FEED;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type of a name, in any case; FILE for a name it doesn't know. */
        public static Type fromName(String name) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return FILE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(date);
        out.writeInt(duration);
        out.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem();
            item.uri = in.readString();
            item.title = in.readString();
            item.description = in.readString();
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.date = in.readString();
            item.duration = in.readInt();
            item.type = Type.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
