/*
 * Content provider that serves files from the app's assets, taking the URI path after its leading
 * slash as the asset name. Both open methods return a descriptor from AssetManager.openFd, and
 * query returns one metadata row for the same name. Every type is reported as image/jpeg, and
 * insert, update and delete change nothing. The AssetManager is fetched once in onCreate and
 * reused by all reads.
 */
package quotes.of.buddha.dubapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private static String openErrorMessage(Uri uri) {
        // Static, so it formats the message through the application singleton rather than this
        // provider's context.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assets;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The platform calls onCreate before any query or open request, so later methods can rely
        // on assets being set.
        assets = getContext().getAssets();

        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) throw new FileNotFoundException(openErrorMessage(uri));

        try {
            // openFd fails with an IOException for assets stored compressed in the package, and
            // the caller then sees it as FileNotFoundException.
            return assets.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(openErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String fileName= uri.getPath().substring(1);
        if (fileName == null) throw new FileNotFoundException(openErrorMessage(uri));

        try {
            return assets.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(openErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Size stays 0 when the asset cannot be opened and also when the asset is empty; either
        // way the _size column is left out.
        long size = 0;

        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            AssetFileDescriptor descriptor = null;
            try {
                descriptor = assets.openFd(fileName);
            } catch (IOException e) {
                // We only show the file size if it can be opened.
            }
            if (descriptor != null) {
                size = descriptor.getLength();
                try {
                    // Only the length is needed, so the descriptor is closed right away.
                    descriptor.close();
                } catch (IOException e) {
                    // Should not happen, but if it does, just ignore it.
                }
            }
        }

        String[] columns = (size == 0) ? new String[] {"_display_name", "mime_type", "_data"} : new String[] {"_display_name", "_size", "mime_type", "_data"};

        MatrixCursor cursor = new MatrixCursor(columns);
        // For the path /img/a.jpg, the asset opened is img/a.jpg, but the display name and _data
        // are both a.jpg. With a 2048-byte asset the row is a.jpg, 2048, image/jpeg, a.jpg.
        cursor.addRow((size == 0) ? new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[] {uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
