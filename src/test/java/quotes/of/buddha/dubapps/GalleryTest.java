/*
 * Exercises the photo gallery: the Gallery215247 grid index and the Gallery215247_Content pager.
 * Tests open the grid from its tile or directly, or open the pager at an index through openPager.
 * They then drive menu and context-menu items and read the results from started intents, the
 * pager's page views, the content resolver or the wallpaper shadow. read drains a stream so that
 * shared content can be compared byte for byte with the bundled asset PHOTO. LegacyMediaStore is
 * registered under the media store authority for the wallpaper test, so the path-based insert
 * succeeds and can be inspected afterwards.
 */
package quotes.of.buddha.dubapps;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset path of the photo at index 2, the page both share tests use.
     */
    static final String PHOTO = "Gallery215247/gallery_0/photo3.jpg";

    private final Application app = RuntimeEnvironment.getApplication();

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // For a nonempty buffer, read blocks until it returns at least one byte or -1, so this
        // loop ends only at the end of the stream.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        // Closes the stream it was given, so callers hand it over and must not use it afterwards.
        in.close();
        return out.toByteArray();
    }

    static Activity openPager(int index) {
        // "index_position" is the extra a tap on the grid sets (checked in the first test), and
        // the pager opens at that page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery215247_Content.class).putExtra("index_position", index);
        Activity pager = Robolectric.buildActivity(Gallery215247_Content.class, intent).setup().get();
        // Runs work posted during setup so that the pager's pages exist before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void theIndexShowsEachPhotoAndATapOpensThePagerThere() throws Exception {
        Activity gallery = CustomPagesTest.openFromTile(Gallery215247.class);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
        assertEquals(gallery.getResources().getStringArray(R.array.Gallery215247_photo_index_files).length, grid.getAdapter().getItemCount());
        // Waits for the background work to finish before checking that each visible cell has a
        // drawable.
        AudioCacheTest.finishBackgroundWork();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertNotNull("thumbnail " + i, thumbnail.getDrawable());
            // Once loaded, no cell's thumbnail keeps a tag.
            assertNull(thumbnail.getTag());
        }

        // A tap at adapter position 2 is expected to start the pager with index_position 2.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery215247_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("index_position", -1));

        // Built from the intent the grid started, so the pager sees exactly the extras the grid
        // set.
        Activity pager = Robolectric.buildActivity(Gallery215247_Content.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoViewPager viewPager = (PhotoViewPager) pager.findViewById(R.id.pager);
        assertEquals(2, viewPager.getCurrentItem());
        // Reads page 2's view through the adapter's instantiateItem, casting its result to a
        // support Fragment.
        View page = ((android.support.v4.app.Fragment) ((Gallery215247_Content) pager).pagerAdapter.instantiateItem(viewPager, 2)).getView();
        assertEquals("Teal", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        // Captions start hidden, even though the page has a title.
        assertEquals(View.GONE, page.findViewById(R.id.photo_caption).getVisibility());
    }

    /** The caption of the pager's page; the page stays alive while it is the next to the current one. */
    private static View caption(Activity pager, int index) {
        PhotoViewPager viewPager = (PhotoViewPager) pager.findViewById(R.id.pager);
        return ((android.support.v4.app.Fragment) ((Gallery215247_Content) pager).pagerAdapter.instantiateItem(viewPager, index))
                .getView().findViewById(R.id.photo_caption);
    }

    @Test
    public void theCaptionsItemShowsAndHidesTheCaptionsOfThePages() throws Exception {
        Activity pager = openPager(2);
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // Advances the looper clock by one second so that timed work such as the caption fade runs
        // to its end; a plain idle would not move the clock.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, caption(pager, 2).getVisibility());
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, caption(pager, 2).getVisibility());

        // Shown again from the next page, the caption that faded out shows whole.
        ((PhotoViewPager) pager.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 is next to the current page 3 and so still has a live view; toggling from page 3
        // must show its caption too.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, caption(pager, 2).getVisibility());
        // A delta of 0 demands an alpha of exactly 1, so nothing may be left over from the earlier
        // fade-out.
        assertEquals(1f, caption(pager, 2).getAlpha(), 0f);
    }

    @Test
    public void thePagerSharesACopyOfThePhotoWithAReadGrant() throws Exception {
        Activity pager = openPager(2);
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.share));

        // The started intent carries the share intent inside EXTRA_INTENT, as a chooser does, so
        // the share intent is read from there.
        Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The read grant lets the receiving app open the content URI, which it could not do
        // otherwise.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is served by the app's own provider authority, and reading it gives the same
        // bytes as the asset.
        assertEquals("quotes.of.buddha.dubapps.provider", stream.getAuthority());
        assertArrayEquals(read(app.getAssets().open(PHOTO)), read(app.getContentResolver().openInputStream(stream)));
    }

    /**
     * The media store of a device where the app keeps the shared storage of its target SDK (28):
     * it takes a file's path on insert, which Robolectric's own media store refuses.
     */
    static final class LegacyMediaStore extends android.content.ContentProvider {
        /**
         * The DATA value of each insert, in call order; the wallpaper test reads the first one.
         */
        final java.util.List<String> paths = new java.util.ArrayList<>();

        /**
         * Only insert records anything; the other operations return true, null or 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The returned id is the count of inserts so far, so the first insert gives id 1.
            return android.content.ContentUris.withAppendedId(uri, paths.size());
        }
    }

    @Test
    public void setAsWallpaperAsksForStorageThenSetsThePhotoWhenNoAppTakesIt() throws Exception {
        LegacyMediaStore mediaStore = new LegacyMediaStore();
        // Replaces the resolver's provider for the media store authority with this instance for
        // the rest of the test.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        Activity pager = openPager(1);
        // The first selection only asks for WRITE_EXTERNAL_STORAGE; the work waits for the
        // permission result.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(pager).getLastRequestedPermission().requestedPermissions[0]);
        // From here no activity resolves a started intent, so the pager sets the wallpaper itself,
        // as the test name says.
        shadowOf(app).checkActivities(true);

        // Delivers a grant by hand; this is what makes the pager copy the photo, insert it into
        // the media store and set the wallpaper.
        pager.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The path given on insert ends in the app's folder and wallpaper.jpg.
        assertTrue(mediaStore.paths.get(0).endsWith("/Quotes Of Buddha/wallpaper.jpg"));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void theIndexSharesThroughTheAssetProviderWhichServesTheAsset() throws Exception {
        Activity gallery = Robolectric.buildActivity(Gallery215247.class).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
        View cell = grid.findViewHolderForAdapterPosition(2).itemView;
        // ContextMenuBuilder is a hidden platform class that Robolectric makes available;
        // createContextMenu fills it as a long press would.
        ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(gallery);
        cell.createContextMenu(menu);
        // The cell's menu has two items, in groups 1 and 3, and the second one shares.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(menu.getItem(0).getGroupId(), menu.getItem(1).getGroupId()));
        gallery.onContextItemSelected(menu.getItem(1));

        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The grid shares the asset itself through the FileAssetProvider authority followed by the
        // asset path, with no copy made.
        assertEquals(Uri.parse("content://quotes.of.buddha.dubapps.provider.FileAssetProvider/" + PHOTO), stream);
        byte[] asset = read(app.getAssets().open(PHOTO));
        assertArrayEquals(asset, read(app.getContentResolver().openInputStream(stream)));
        // A query with no projection must give a row whose display name is the file name and whose
        // size is the asset's length.
        Cursor row = app.getContentResolver().query(stream, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("photo3.jpg", row.getString(row.getColumnIndex("_display_name")));
        assertEquals(asset.length, row.getLong(row.getColumnIndex("_size")));
    }
}
