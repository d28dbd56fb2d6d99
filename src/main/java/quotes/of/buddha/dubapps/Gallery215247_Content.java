/*
 * Shows a swipeable, full-screen viewer for photos bundled as assets and listed in string-array
 * resources. A FragmentStatePagerAdapter builds one PhotoViewerFragment per asset and keeps weak
 * references to live pages, so a caption toggle from the options menu can reach them; page-change
 * callbacks re-apply the shared captionsShown flag. Share copies the asset into private storage
 * and exposes it through a file provider. Set-as-wallpaper first asks for write-storage
 * permission, then either streams the asset to WallpaperManager or copies it to public Pictures,
 * registers it with MediaStore and opens an attach-data chooser. A wallpaper-changed receiver,
 * registered in onCreate and unregistered in onDestroy, reports success while wallpaperPending is
 * set.
 */
package quotes.of.buddha.dubapps;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery215247_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	private static final String KEY_CAPTIONS_STATE = "CaptionState";
	private static final int REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER = 2;
	private static AndromoActivity.ActivityHelper themeHelper = new AndromoActivity.ActivityHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int selectedIndex = -1;
	/**
	 * Always true here, so onCreate always tries the "index_position" extra to pick the opening
	 * page.
	 */
	private boolean applyIntentIndex = true;
	private boolean wallpaperEnabled = !IntentHelper.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = false;
	/**
	 * Only toasts when wallpaperPending is set, so wallpaper changes made elsewhere pass silently.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before WallpaperManager.setStream and cleared on IOException or when the change
	 * broadcast arrives.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts at captionsEnabled (false); onCreate and onRestoreInstanceState overwrite it from
	 * saved state, where a missing key means shown.
	 */
	private boolean captionsShown = captionsEnabled;
	/**
	 * Kept in a field so the rationale dialog's listener, which runs later, requests with the same
	 * code that onRequestPermissionsResult checks.
	 */
	private int permissionRequestCode;
	/**
	 * Created in onCreate and handed to every page fragment built by getItem.
	 */
	private BitmapCache adHelper = null;

	private Uri saveImageToPictures(int index, boolean isWallpaper) {
		Uri uri = null;
		Uri mediaUri = null;
		String photoPath = getPhotoPath(index);
		if (photoPath != "") {
			uri = Uri.parse(photoPath);
		}

		if (uri != null) {
			String fileName = uri.getLastPathSegment();
			// The extension keeps its dot, e.g. "photo.jpg" gives ".jpg".
			String fileExt = fileName.substring(fileName.lastIndexOf("."));

			// The only caller, setAsPicture, passes wallpaperEnabled, which is true whenever it
			// runs, so this branch is the one taken: "photo.jpg" becomes base "wallpaper" plus
			// ".jpg".
			if(isWallpaper){
				if (fileName == null || "".equals(fileName)) {
					fileName = "wallpaper";
					fileExt = ".jpg";
				} else {
					fileExt = fileName.substring(fileName.lastIndexOf("."));
					fileName = "wallpaper";
				}
			}else{
				if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExt = ".jpg";
				}
			}

			File appPicturesDir = null;
			// getExternalStoragePublicDirectory only exists from API 8, so older releases build
			// the same Pictures path by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				appPicturesDir = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Quotes Of Buddha");
			} else {
				appPicturesDir = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures" + File.separator + "Quotes Of Buddha");
			}
			// The subfolder must exist before FileOutputStream in copyAsset can create the file
			// inside it.
			if (!appPicturesDir.exists()) {
				appPicturesDir.mkdirs();
			}
			String appPicturesDirPath = appPicturesDir.getAbsolutePath();

			String copyToDestination = null;
			if (appPicturesDirPath != null) {
				// pick an unused file name in the destination folder
				copyToDestination = uniqueFileUrl(appPicturesDirPath, fileName, fileExt);
			}

			File copiedFile  = null;
			if(copyToDestination != null){
				mediaUri = Uri.parse(copyToDestination);
				if(mediaUri != null){
					copiedFile = new File(mediaUri.getPath());
				}
			}
			if(copiedFile != null){
				try {
					copyAsset(getResources().getAssets().openFd(photoPath), copiedFile);
					// Lets the media scanner index the copy; findOrInsertMediaUri may still run
					// before the scan ends.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
				} catch (IOException e1) {
					e1.printStackTrace();
					if (isWallpaper) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return mediaUri;
	}

	/**
	 * Turns a file path into a MediaStore content URI: reuses the row whose DATA column equals the
	 * path, e.g. id 42 gives .../images/media/42. An existing file with no row yet gets a new row
	 * holding just DATA, and a missing file gives null. The cursor is closed on each branch.
	 */
	private static Uri findOrInsertMediaUri(Context context, File imageFile) {
		final String targetPath = imageFile.getAbsolutePath();

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { targetPath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int idIndex = cursor
					.getColumnIndex(MediaStore.Images.Media._ID);
			int _id = cursor.getInt(idIndex);
			cursor.close();
			Uri mediaUri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(_id));
			return mediaUri;
		} else if (imageFile.exists()) {
			if (cursor != null) {
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, targetPath);

			return context.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}

	private static String uniqueFileUrl(String targetLocation, String filename,
										String fileExt) {

		String justName = filename + fileExt;
		File destinationFile = new File(targetLocation, justName);
		for (int n = 0; destinationFile.exists(); n++) {
			justName = filename + "" + (n + 1) + fileExt;
			destinationFile = new File(targetLocation, justName);
		}

		return "file://" + targetLocation + File.separator + justName;
	}

	/**
	 * The copy into public Pictures needs write access to external storage. When it is granted,
	 * the current page is set at once. Otherwise the permission is requested, behind a rationale
	 * dialog if the system asks for one, and the grant comes back through
	 * onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission() {
		permissionRequestCode = REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialogInterface, int i) {
								// Both dialog buttons share this listener; only OK requests the
								// permission, and Cancel leaves the wallpaper unset.
								if (i == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery215247_Content.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
								}
							}
						}
				);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER);
			}
		} else {
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * The bounds check matters because onPageScrolled also passes position + 1, which is past the
	 * end on the last page. instantiateItem returns the page fragment the adapter already holds,
	 * or builds one through getItem, so the caption state reaches that fragment.
	 */
	private void applyCaptionState(int index, boolean state, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(viewPager, index);
			if (fragment != null) {
				fragment.setCaptionVisible(state, animate);
			}
		}
	}

	/**
	 * Copies in 8 KB chunks. Read, write and close errors are logged and rethrown, so
	 * saveImageToPictures can show its failure toast.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destination)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));

			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The same listener is attached to OK and Cancel, so it must tell them apart by the button
	 * code it receives.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create().show();
	}

	/**
	 * Copies the asset into the app's private files directory as currentTimeMillis plus the
	 * extension (e.g. 12345.jpg) and returns a SEND intent carrying a file-provider URI for that
	 * copy, under authority packageName + ".provider". Any exception during the copy returns null,
	 * so callers start nothing.
	 */
	private Intent createShareIntent(int index) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String path = getPhotoPath(index);
			if (path != "") {
				// Despite its name this holds only the extension with its dot, taken from the last
				// "." in the asset path.
				String fileName = path.substring(path.lastIndexOf("."));
				Uri uri = null;

				String notSuchFileName = System.currentTimeMillis() + fileName;
				File notSuchFile = new File(getFilesDir(), notSuchFileName);

				InputStream in = null; FileOutputStream tempFileOutputStream = null;
				try {
					in = getAssets().open(path); byte[] buff = new byte[1024];
					int read; tempFileOutputStream = new FileOutputStream(notSuchFile);
					while ((read = in.read(buff, 0, buff.length)) > 0)
						tempFileOutputStream.write(buff, 0, read);
					tempFileOutputStream.close(); in.close(); uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", notSuchFile);
				} catch (Exception e) { return null;}
				finally {
					try { if (in != null) in.close(); } catch (IOException e) { }
					try { if (tempFileOutputStream != null) tempFileOutputStream.close(); } catch (IOException e) { }
				}
				// The read grant lets the receiving app open the provider URI without storage
				// permission.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);

				return intent;
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using; a null share intent passes through
	 * as null.
	 */
	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Builds the asset path from the fixed folder prefix and the resource entry, e.g. entry
	 * "a.jpg" at index 0 gives "Gallery215247/gallery_0/a.jpg". Out-of-range indexes give "",
	 * which every caller reads as no photo.
	 */
	private String getPhotoPath(int index) {
		String path = "";
		String prefix = "Gallery215247/gallery_0/";
		String[] photoPaths =
				getResources().getStringArray(R.array.Gallery215247_photo_files);
		if (index >= 0 && index < photoPaths.length && photoPaths[index] != "") {
			path = prefix + photoPaths[index];
		}
		return path;
	}

	/**
	 * Before Gingerbread, and unless WallpaperHelper prefers a chooser, the asset stream goes
	 * straight to WallpaperManager; in every other case setAsPicture opens a "set as" chooser.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
				String path = getPhotoPath(index);
				if (path != "") {
					InputStream inputStream = null;
					try {
						// Raised before setStream so the change broadcast, which can come during
						// the call, is reported as a success.
						wallpaperPending = true;
						inputStream = getResources().getAssets().open(path);
						WallpaperManager.getInstance(this).setStream(inputStream);
						getActivityTitleForAnalytics();
						Analytics.logEvent("Photo", "Set as wallpaper", path);
						Analytics.logInfoEvent("Photo", "Set as wallpaper", null);
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} else {
				setAsPicture(index);
			}
		}
	}

	/**
	 * Copies the photo to public Pictures, resolves its MediaStore URI, and offers
	 * ACTION_ATTACH_DATA so the user can choose the app that applies it. If no app can handle
	 * that, it uses WallpaperHelper's fallback when there is one, otherwise it streams the asset
	 * to WallpaperManager directly.
	 */
	private void setAsPicture(int index) {
		if (wallpaperEnabled) {
			String path = getPhotoPath(index);
			if (path != "") {
				Uri imageUri = null;
				Uri mediaUri = null;

				imageUri = saveImageToPictures(index, wallpaperEnabled);
				mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));

				if(mediaUri != null){
					Intent attachDataIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					attachDataIntent.setDataAndType(mediaUri, "image/*");
					attachDataIntent.putExtra("mimeType", "image/*");
					// The chosen app gets read and write access to the media row through these
					// grants.
					attachDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent intentChooser = Intent.createChooser(attachDataIntent, getString(R.string.set_as_chooser_title));
					// The chooser is started with NEW_TASK, so the chosen app opens in its own
					// task.
					intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					Analytics.logEvent("Photo", "Set picture as", path);
					Analytics.logInfoEvent("Photo", "Set picture as", null);
					try {
						startActivity(intentChooser);
					} catch (ActivityNotFoundException e) {
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.showFallback(this);
						} else {
							try {
								if (path != "") {
									try {
										wallpaperPending = true;
										InputStream inputStream = getResources().getAssets().open(path);
										WallpaperManager.getInstance(this).setStream(inputStream);
										getActivityTitleForAnalytics();
										Analytics.logEvent("Photo", "Set as wallpaper", path);
										Analytics.logInfoEvent("Photo", "Set as wallpaper", null);
									} catch (IOException e2) {
										wallpaperPending = false;
										Toast.makeText(this,
												R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e3) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe the outgoing page (position) and the incoming one (position + 1) both get the
	 * current caption state without animation, so neither shows a stale caption.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		applyCaptionState(position, captionsShown, false);
		applyCaptionState(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.d = null;
		applyCaptionState(position, captionsShown, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery215247_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Maps the two unpinned detail styles to their pinned counterparts; any other style passes
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}

		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
		return themeHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group
	 * 2 is consumed without any action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = viewPager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 3:
					if (shareEnabled) {
						Intent chooser = createShareChooser(index);
						if (chooser != null) {
							startActivity(chooser);
						}
					}
					return true;
				case 1:
					if (wallpaperEnabled) {
						setWallpaperWithPermission();
					}
					return true;
				case 2:
					return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery215247_activity_title);
		// A recreated activity defaults to captions shown when the key is missing; a fresh start
		// uses captionsEnabled.
		captionsShown = savedInstanceState != null ?
				savedInstanceState.getBoolean(KEY_CAPTIONS_STATE, true) : captionsEnabled;

		adHelper = BitmapCache.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here, and onDestroy unregisters it, so the two must stay paired.
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 16dp gap between pages to pixels for the current screen density.
		viewPager.setPageMargin(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
						getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (applyIntentIndex) {
			Bundle bundle = getIntent().getExtras();
			int index = -1;
			if (bundle != null) {
				index = bundle.getInt("index_position", -1);
			}

			// -1 means the intent carried no index, so the pager stays on the first page.
			if (index != -1) {
				viewPager.setCurrentItem(index, false);
			}
		}
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Group ids here are what onContextItemSelected switches on.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// captionsEnabled is false, so the captions item is always removed from the inflated
			// menu.
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		// The share item is added in code with the share icon and pinned to the action bar.
		if (shareEnabled) {
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page is animated. Other live pages, found through the adapter's weak
				// references, switch at once, and pages built later pick up captionsShown in
				// getItem.
				captionsShown = !captionsShown;

				int index = viewPager.getCurrentItem();
				applyCaptionState(index, captionsShown, true);

				// only pages that are already alive are updated
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment page = null;
					WeakReference<Fragment> reference = pagerAdapter.pageReferences.get(i);
					if (reference != null) {
						page = reference.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) page;
					if (i != index && fragment != null) {
						fragment.setCaptionVisible(captionsShown, false);
					}
				}
				return true;

			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;
			case R.id.share:
				Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Code 2 comes from setWallpaperWithPermission. On a grant the current page is set; a
			// denial or an empty result does nothing.
			case REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// A missing key defaults to captions shown, the same as in onCreate.
			captionsShown = state.getBoolean(KEY_CAPTIONS_STATE, true);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved so onCreate and onRestoreInstanceState can bring back the caption toggle after
			// recreation.
			outState.putBoolean(KEY_CAPTIONS_STATE, captionsShown);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps each page position to a weak reference to its live fragment. The weak references
		 * keep the map from holding fragments the state adapter has released; the captions toggle
		 * reads it.
		 */
		Map<Integer, WeakReference<Fragment>> pageReferences =
				new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry stays in the map with an empty referent, so later reads get null and skip
			// that page.
			WeakReference<Fragment> reference = pageReferences.get(position);
			if (reference != null) {
				reference.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the size of the file-name array; getItem indexes the title and
			// caption arrays with the same position, so they need at least as many entries.
			return getResources().getStringArray(R.array.Gallery215247_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			PhotoViewerFragment photoViewerFragment = null;
			Resources res = getResources();
			if (res != null) {
				String[] filenameArray =
						res.getStringArray(R.array.Gallery215247_photo_files);
				String[] titleArray =
						res.getStringArray(R.array.Gallery215247_photo_titles);
				String[] descriptionArray =
						res.getStringArray(R.array.Gallery215247_photo_captions);
				if (filenameArray != null && titleArray != null && descriptionArray != null) {
					// Uses the same asset folder prefix as getPhotoPath.
					String filename = "Gallery215247/gallery_0/" + filenameArray[position];
					photoViewerFragment = PhotoViewerFragment.newInstance(
							filename,
							titleArray[position],
							descriptionArray[position],
							captionsShown,
							adHelper);
				}
			}
			return photoViewerFragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Each call replaces the stored reference, so the map always points at the fragment
			// currently shown at that position.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> reference = pageReferences.get(position);
				if (reference != null) {
					reference.clear();
				}
				pageReferences.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}
}
