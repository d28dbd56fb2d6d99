/*
 * Serves the feeds' two tables through content URIs: a table URI addresses all of its rows, and a
 * table URI with a numeric id addresses one row. query, update and delete turn an id URI into an
 * _id selection. insert and bulkInsert go through upsert, which looks a row up by its unique key
 * before inserting one. Each change notifies the table's URI, whether the caller used a table URI
 * or an id URI.
 */
package quotes.of.buddha.dubapps;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feeds' channels and items, in an SQLite database. A channel is one per link: inserting a
 * link that is there returns its row. Items are kept one per link of a channel: inserting one that
 * is there updates it. Items come newest first. Every change is told to the URIs' observers.
 */
public class FeedProvider extends ContentProvider {
    private static final int CHANNELS = 1;
    private static final int CHANNEL = 2;
    private static final int ITEMS = 3;
    private static final int ITEM = 4;
    /**
     * Unmatched URIs give NO_MATCH; getType then returns null, and table() throws
     * IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelContract.TABLE, CHANNELS);
        // The # wildcard matches only a numeric segment, which query, update and delete read as
        // the row's _id.
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelContract.TABLE + "/#", CHANNEL);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ItemContract.TABLE, ITEMS);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ItemContract.TABLE + "/#", ITEM);
    }

    private Database database;

    @Override
    public boolean onCreate() {
        database = new Database(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CHANNELS:
                return "vnd.android.cursor.dir/vnd." + FeedContract.AUTHORITY + ".channel";
            case CHANNEL:
                return "vnd.android.cursor.item/vnd." + FeedContract.AUTHORITY + ".channel";
            case ITEMS:
                return "vnd.android.cursor.dir/vnd." + FeedContract.AUTHORITY + ".item";
            case ITEM:
                return "vnd.android.cursor.item/vnd." + FeedContract.AUTHORITY + ".item";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // An id URI replaces any selection the caller gave, so items/7 touches only row 7.
        if (match == CHANNEL || match == ITEM) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // pubdate is stored as "yyyy-MM-dd HH:mm:ss" text, so sorting it as text puts the newest
        // first; equal dates fall back to ascending _id.
        if (sortOrder == null && (match == ITEMS || match == ITEM)) {
            sortOrder = "pubdate DESC, _id";
        }
        Cursor cursor = database.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        // An id URI isn't accepted here: upsert throws IllegalArgumentException for it.
        long id = upsert(db, MATCHER.match(uri), values);
        notifyChange(uri);
        // The returned URI carries the row's id whether the row is new or was already there.
        return ContentUris.withAppendedId(contentUri(uri), id);
    }

    /** Inserts or updates the items in one transaction, and tells the observers once. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // If any row throws, endTransaction rolls back every row of the batch, and no change
            // is notified.
            for (ContentValues value : values) {
                upsert(db, MATCHER.match(uri), value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        // The count covers every value given, updated and inserted rows alike.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == CHANNEL || match == ITEM) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        int count = database.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Observers are told even when no row matched.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == CHANNEL || match == ITEM) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        int count = database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /**
     * The row of a channel with the link, or of an item with the channel and link: the one there,
     * which an item's values update, or a new one.
     */
    private static long upsert(SQLiteDatabase db, int match, ContentValues values) {
        String table;
        String selection;
        String[] selectionArgs;
        // The selection mirrors the table's UNIQUE key, so a row found here is the one an insert
        // would collide with.
        if (match == CHANNELS) {
            table = FeedContract.ChannelContract.TABLE;
            selection = "link=?";
            selectionArgs = new String[]{values.getAsString("link")};
        } else if (match == ITEMS) {
            table = FeedContract.ItemContract.TABLE;
            selection = "channel_id=? AND link=?";
            selectionArgs = new String[]{values.getAsString("channel_id"), values.getAsString("link")};
        } else {
            throw new IllegalArgumentException("Unknown URI for insert");
        }
        Cursor existing = db.query(table, new String[]{"_id"}, selection, selectionArgs, null, null, null);
        try {
            if (existing.moveToFirst()) {
                long id = existing.getLong(0);
                // Only items are updated; a channel that is already stored keeps its title and
                // last_update, whatever the new values say.
                if (match == ITEMS) {
                    db.update(table, values, "_id=?", new String[]{String.valueOf(id)});
                }
                return id;
            }
        } finally {
            existing.close();
        }
        // insertOrThrow throws SQLException when the insert fails, for example for an item whose
        // channel_id names no channel while foreign keys are on.
        return db.insertOrThrow(table, null, values);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(contentUri(uri), null);
    }

    private static Uri contentUri(Uri uri) {
        int match = MATCHER.match(uri);
        // Id URIs map to their table's URI, so notifications name the whole table.
        if (match == CHANNELS || match == CHANNEL) {
            return FeedContract.ChannelContract.CONTENT_URI;
        } else if (match == ITEMS || match == ITEM) {
            return FeedContract.ItemContract.CONTENT_URI;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String table(Uri uri) {
        // The last segment of the table URI is the table name, channels or items.
        return contentUri(uri).getLastPathSegment();
    }

    private static final class Database extends SQLiteOpenHelper {
        Database(Context context) {
            super(context, "feeds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE columns are the keys that upsert looks rows up by.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_id INTEGER REFERENCES channels(_id) ON DELETE CASCADE, title TEXT, summary TEXT,"
                    + " description TEXT, content TEXT, link TEXT, media_link TEXT, pubdate TEXT, _data TEXT,"
                    + " thumb TEXT, last_update TEXT, UNIQUE (channel_id, link))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // SQLite leaves foreign keys off on each new connection; turning them on makes
            // deleting a channel also delete its items through ON DELETE CASCADE. A read-only
            // database can't change rows, so it is skipped.
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }
    }
}
