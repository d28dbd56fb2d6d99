/*
 * Shows the photos bundled as app assets in a grid or list; tapping a photo opens a detail screen,
 * and a long press offers a menu to set it as wallpaper or share it. onCreate sizes the thumbnails
 * from the display and builds PhotoAdapter. ThumbnailHolder sends taps to openPhotoDetail and
 * builds a context menu whose item id carries the adapter position and whose group id picks the
 * action. onContextItemSelected checks storage write permission before setAsWallpaper, or defers
 * to onRequestPermissionsResult through selectedPosition. The wallpaper is either streamed
 * straight from the asset into WallpaperManager, or copied into the public Pictures folder,
 * registered with MediaStore and offered through an ATTACH_DATA chooser. wallpaperPending is
 * shared with WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package quotes.of.buddha.dubapps;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery215247 extends AndromoActivity
  implements PhotoClickListener
{
  /**
   * Static, so it is evaluated once when the class loads; it gates the wallpaper menu entry and
   * both wallpaper routes.
   */
  private static boolean wallpaperEnabled = !IntentHelper.isWallpaperDisabled();

  /**
   * Gates the share entry in the context menu; no shown code changes it from true.
   */
  private static boolean shareEnabled = true;

  private static ActivityHelper parentChecker = new ActivityHelper();
  protected RecyclerView.LayoutManager layoutManager;
  PhotoAdapter adapter;
  protected RecyclerView recyclerView;
  /**
   * -1 means the theme color has not been resolved yet; onCreate fills it in.
   */
  int themeColor = -1;
  private int lastIndex = -1;
  /**
   * Keeps the long-pressed position while the permission request is in flight, because
   * onRequestPermissionsResult receives no position of its own.
   */
  private int selectedPosition;
  /**
   * Set just before this activity writes a wallpaper and cleared on failure or by
   * WallpaperReceiver, so the success toast appears only after this activity's own change.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  /**
   * onCreate computes this value and columnCount from the display size.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects a grid with spacing; 0 or any other value selects a vertical list.
   */
  private int layoutMode = 1;
  /**
   * Set to 2 before the rationale dialog so the dialog's request uses the code that
   * onRequestPermissionsResult accepts.
   */
  int permissionRequestCode;

  private Uri copyPhotoToPictures(int photoPosition, boolean forWallpaper)
  {
    String filePath = getPhotoPath(photoPosition);
    if (filePath != "")
    {
      Uri stringUri = Uri.parse(filePath);
      if (stringUri != null)
      {
        String fileName = stringUri.getLastPathSegment();
        // The extension keeps its leading dot, e.g. ".jpg", because uniqueFileUri appends it
        // directly to the base name.
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        if (forWallpaper)
        {
          if ((fileName != null) && (!"".equals(fileName)))
          {
            int dotPosition = fileName.lastIndexOf(".");
            fileExt = fileName.substring(dotPosition);
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            fileExt = ".jpg";
          }
        }
        else
        {
          if ((fileName == null) || ("".equals(fileName)))
          {
            fileName = "image";
            fileExt = ".jpg";
          }
        }

        File dstDirectory;
        // From Froyo on, the platform API supplies the public Pictures directory; older builds put
        // the same path together by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          dstDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Quotes Of Buddha");
        }
        else
        {
          dstDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Quotes Of Buddha");
        }

        if (!dstDirectory.exists())
        {
          // Creates the folder and any missing parents the first time a photo is copied.
          dstDirectory.mkdirs();
        }

        String dstDirectoryPath = dstDirectory.getAbsolutePath();
        if (dstDirectoryPath != null)
        {
          dstDirectoryPath = uniqueFileUri(dstDirectoryPath, fileName, fileExt);
        }
        Uri dstUri;
        File dstFile = null;

        if (dstDirectoryPath != null)
        {
          dstUri = Uri.parse(dstDirectoryPath);
          if (dstUri != null)
          {
            dstFile = new File(dstUri.getPath());
          }
        } else {
          dstUri = null;
        }

        if (dstFile != null)
        {
          try
          {
            // AssetFileDescriptor access works only for assets stored uncompressed in the APK; any
            // other asset throws an IOException, which lands in the catch below.
            AssetFileDescriptor srcFile = getResources().getAssets().openFd(filePath);
            copyStream(srcFile, dstFile);

            // The scan makes the new file visible to gallery apps and to the MediaStore lookup in
            // findMediaUri.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", dstUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            if (forWallpaper)
            {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
          }
        }

        return dstUri;
      }
    }

    return null;
  }

  /**
   * Finds the MediaStore row whose _data column equals the file's absolute path and builds a
   * content URI from its _id. If there is no row but the file exists, it inserts a row holding
   * just that path; otherwise it returns null. The cursor is closed on every branch.
   */
  private static Uri findMediaUri(Context ctx, File file)
  {
    String filePath = file.getAbsolutePath();
    Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);
    Uri mediaUri;
    int id;
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      id = cursor.getInt(cursor.getColumnIndex("_id"));
      mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    else if (file.exists())
    {
      ContentValues values = new ContentValues();
      values.put("_data", filePath);
      mediaUri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    else
    {
      mediaUri = null;
    }

    if (cursor != null)
    {
      cursor.close();
    }

    return mediaUri;
  }

  private static String uniqueFileUri(String rootFolder, String fileName, String fileExt)
  {
    String fileUri;
    int counter = 0;
    String uniqueName = fileName + fileExt;
    for (File newFile = new File(rootFolder, uniqueName); newFile.exists(); newFile = new File(rootFolder, uniqueName))
    {
      counter++;
      uniqueName = fileName + counter + fileExt;
    }

    fileUri = "file://" + rootFolder + File.separator + uniqueName;

    return fileUri;
  }

  /**
   * Copies the asset through 8 KB buffers until read returns -1, then closes both streams in the
   * finally block; read, write and close errors are printed and rethrown to the caller.
   */
  private static void copyStream(AssetFileDescriptor srcFile, File dstFile)
    throws IOException
  {
    InputStream is = null;
    OutputStream os = null;
    try
    {
      byte[] buf = new byte[8192]; int n;
      is = new BufferedInputStream(srcFile.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(dstFile));
      while ((n = is.read(buf)) != -1) {
        os.write(buf, 0, n);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null) is.close();
        if (os != null) os.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Turns an array entry into an asset path, e.g. "lotus.jpg" becomes
   * "Gallery215247/gallery_0/lotus.jpg". The position comes from the adapter, which builds the
   * thumbnails from a different array, so both arrays must list the photos in the same order.
   */
  private String getPhotoPath(int photoPosition)
  {
    String[] fileNames = getResources().getStringArray(R.array.Gallery215247_photo_files);

    return fileNames[photoPosition] != "" ? "Gallery215247/gallery_0/" + fileNames[photoPosition] : "";
  }

  /**
   * Loads the detail activity class by name and passes the position as "index_position"; if that
   * class cannot be found, the tap does nothing.
   */
  @Override
  public final void openPhotoDetail(int photoPosition)
  {
    try
    {
      Class c = Class.forName("quotes.of.buddha.dubapps.Gallery215247_Content");

      Intent intent = new Intent(this, c);
      // An existing detail activity above this one is reused rather than stacked.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", photoPosition);
      ActivityLauncher.launch(this, intent);
    }
    catch (ClassNotFoundException e)
    {
    }
  }

  /**
   * Chooses between two routes. Before Gingerbread, and only if WallpaperHelper.prefersChooser()
   * is false, the asset is streamed straight into WallpaperManager. On Gingerbread and later, or
   * when the chooser is preferred, the work goes to setPictureAs.
   */
  private void setAsWallpaper(int photoPosition)
  {
    if (wallpaperEnabled)
    {
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.prefersChooser()))
      {
        String wallpaperPath = getPhotoPath(photoPosition);
        if (wallpaperPath != "")
        {
          InputStream is = null;
          try
          {
            // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows is
            // recognised as this activity's own; the catch lowers it again.
            wallpaperPending = true;
            is = getResources().getAssets().open(wallpaperPath);

            WallpaperManager wpm = WallpaperManager.getInstance(this);
            wpm.setStream(is);

            getActivityTitleForAnalytics();
            Analytics.logEvent("Photo", "Set as wallpaper", wallpaperPath);

            Analytics.logInfoEvent("Photo", "Set as wallpaper", null);
          }
          catch (IOException e)
          {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
          finally
          {
            if (is != null)
            {
              try { is.close(); } catch (IOException e) { e.printStackTrace(); }
            }
          }
        }
      }
      else
      {
        setPictureAs(photoPosition);
      }
    }
  }

  /**
   * Copies the photo into the Pictures folder, resolves its MediaStore URI and offers an
   * ATTACH_DATA chooser so the user can pick the app that applies the image. If no app handles
   * that action, it uses WallpaperHelper's fallback when there is one, and otherwise writes the
   * asset to WallpaperManager directly, as setAsWallpaper does.
   */
  private void setPictureAs(int photoPosition)
  {
    if (wallpaperEnabled)
    {
      String filePath = getPhotoPath(photoPosition);
      if (filePath != "")
      {
        // wallpaperEnabled is always true at this point because of the check above, so the copy is
        // named "wallpaper".
        Uri fileUri = copyPhotoToPictures(photoPosition, wallpaperEnabled);
        Uri mediaUri = findMediaUri(this, new File(fileUri.getPath()));
        if (mediaUri != null)
        {
          Intent intent = new Intent("android.intent.action.ATTACH_DATA");
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // The receiving app can then open the media URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chooser in a task of its own.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          Analytics.logEvent("Photo", "Set picture as", filePath);
          Analytics.logInfoEvent("Photo", "Set picture as", null);
          try
          {
            startActivity(chooser);
          }
          catch (ActivityNotFoundException e)
          {
            if (WallpaperHelper.hasFallback())
            {
              WallpaperHelper.showFallback(this);
            }
            else
            {
              InputStream is = null;
              try
              {
                if (filePath != "")
                {
                  wallpaperPending = true;
                  is = getResources().getAssets().open(filePath);

                  WallpaperManager wpm = WallpaperManager.getInstance(this);
                  wpm.setStream(is);

                  getActivityTitleForAnalytics();
                  Analytics.logEvent("Photo", "Set as wallpaper", filePath);

                  Analytics.logInfoEvent("Photo", "Set as wallpaper", null);
                }
              }
              catch (IOException errorToast)
              {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException npe) {
              } finally {
                if (is != null)
                {
                  try { is.close(); } catch (IOException closeError) { closeError.printStackTrace(); }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery215247_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * The item id carries the adapter position and the group id picks the action, as set up in
   * ThumbnailHolder.onCreateContextMenu: 1 sets a wallpaper and 3 shares. An id of -1 matches
   * RecyclerView.NO_POSITION and is passed on to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int photoPosition = item.getItemId();

    if (photoPosition == -1) {
      return super.onContextItemSelected(item);
    }
    switch (item.getGroupId())
    {
    case 1:
      if (wallpaperEnabled)
      {
        permissionRequestCode = 2;
        selectedPosition = photoPosition;
        // 0 is PackageManager.PERMISSION_GRANTED. Without the permission, the code either shows a
        // rationale dialog first or requests the permission at once; the action then resumes in
        // onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
          {
            String explanationText = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener requestClickListener = new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface dialogInterface, int buttonId)
              {
                // -1 is DialogInterface.BUTTON_POSITIVE; Cancel uses the same listener and does
                // nothing, so no request is made.
                if (buttonId == -1)
                {
                  ActivityCompat.requestPermissions(Gallery215247.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery215247.this.permissionRequestCode);
                }
              }
            };
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage(explanationText).setPositiveButton(android.R.string.ok, requestClickListener).setNegativeButton(android.R.string.cancel, requestClickListener).create().show();
          }
          else
          {
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
          }
        }
        else
        {
          setAsWallpaper(photoPosition);
        }
      }
      break;
    // ThumbnailHolder never adds group 2; the case still consumes the item by returning true.
    case 2:
      break;
    case 3:
      if (shareEnabled)
      {
        Intent sendIntent = null;

        if (shareEnabled)
        {
          sendIntent = new Intent("android.intent.action.SEND");
          sendIntent.setType("image/jpeg");

          String photoPath = getPhotoPath(photoPosition);

          if (photoPath != "")
          {
            // Shares a content URI made of the FileAssetProvider authority plus the asset path, so
            // that provider must resolve the same relative path; the MIME type is always
            // image/jpeg.
            sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://quotes.of.buddha.dubapps.provider.FileAssetProvider/" + photoPath));

            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
          }
          else
          {
            sendIntent = null;
          }

        }

        if (sendIntent != null)
        {
          startActivity(sendIntent);
        }
      }
      break;
    default:
      return super.onContextItemSelected(item);
    }

    return true;
  }

  /**
   * The receiver registered here stays active until onDestroy, so a wallpaper change confirmed
   * while the activity is in the background still clears the flag and shows the toast.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    IntentFilter wallpaperFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    if (themeColor == -1)
    {
      themeColor = ColorResolver.resolve(this);
    }

    setToolbarTitle(R.string.Gallery215247_activity_title);
    recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    if (recyclerView != null)
    {
      Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();

      // One third of the shorter side is the starting size. Example, 1920x1080 landscape: min(640,
      // 360) = 360; 1920/360 = 5, but 5.33 is larger, so 6 columns; the final size is 1920/6 =
      // 320. A 1080x1920 portrait screen gives 360, exactly 3 columns, and stays at 360.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

      columnCount = display.getWidth() / thumbnailSize;

      // Rounds the column count up when the width is not an exact multiple; the next step then
      // shrinks each thumbnail so the columns fill the width exactly.
      if (columnCount < (double) display.getWidth() / (double) thumbnailSize)
      {
        columnCount += 1;
      }

      thumbnailSize = (display.getWidth() / columnCount);
      recyclerView.setHasFixedSize(true);

      switch (layoutMode)
      {
      case 0:
        layoutManager = new LinearLayoutManager(this);
        break;
      case 1:
        layoutManager = new GridLayoutManager(this, columnCount);
        break;
      default:
        layoutManager = new LinearLayoutManager(this);
      }

      recyclerView.setLayoutManager(layoutManager);

      adapter = new PhotoAdapter(this, thumbnailSize, this);

      if (layoutMode == 1)
      {
        // Spacing between cells is added only in grid mode.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }
      recyclerView.setAdapter(adapter);
    }

    // The content ad is requested here and again in onDelayedAdLoad.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    boolean result = super.onCreateOptionsMenu(menu);

    return result;
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = super.onOptionsItemSelected(item);

    return result;
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Handles only request code 2 and passes other codes to the superclass. grantResults is empty
   * when the request is interrupted, and then nothing happens; 0 means granted.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    if ((grantResults.length > 0) && (grantResults[0] == 0))
    {
      setAsWallpaper(selectedPosition);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Builds one square thumbnail per entry in the array named by layoutResId, which the constructor
   * reads once; the item count is that array's length.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter
  {
    private final LayoutInflater inflater;
    int layoutResId = R.array.Gallery215247_photo_index_files; String[] photoFiles; Resources resources; private PhotoClickListener clickListener;
    private int thumbnailSize;
    private BitmapCache bitmapCache = null;

    public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
    {
      inflater = LayoutInflater.from(context);
      bitmapCache = BitmapCache.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(layoutResId);

      this.thumbnailSize = thumbnailSize;
      this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    /**
     * The view's tag is set to the asset path before the cache lookup. When the cache already
     * holds the drawable, it is shown at once and the tag is cleared; otherwise the tag stays set,
     * and the load task handed to the cache refers to the same view and path.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
      if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null))
      {
        String photoPath = "Gallery215247/gallery_0/" + photoFiles[position];
        ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photoPath);
        thumbnailHolder.thumbnail.setTag(photoPath);
        BitmapDrawable thumbnailDrawable = bitmapCache.getBitmap(photoPath, loadTask);
        if (thumbnailDrawable != null)
        {
          thumbnailHolder.thumbnail.setImageDrawable(thumbnailDrawable);
          thumbnailHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      ThumbnailHolder vh = new ThumbnailHolder(v, thumbnailSize, clickListener);
      return vh;
    }

    /**
     * Sizes the thumbnail as a thumbnailSize square, sends taps to the click listener and, when
     * wallpaper or share is enabled, supplies the long-press menu.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      private PhotoClickListener clickListener;
      ImageView thumbnail = null;

      public ThumbnailHolder(View view, int thumbnailSize, PhotoClickListener clickListener)
      {
        super(view);

        this.clickListener = clickListener;

        view.setOnClickListener(this);

        if ((Gallery215247.wallpaperEnabled) || (Gallery215247.shareEnabled))
        {
          view.setOnCreateContextMenuListener(this);
        }
        thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        if (thumbnail != null)
        {
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
          thumbnail.setLayoutParams(lp);
        }
      }

      @Override
      public final void onClick(View view)
      {
        if (clickListener != null)
        {
          // getAdapterPosition can return -1 once the item has left the adapter; the value is
          // passed on unchanged.
          int position = getAdapterPosition();
          clickListener.openPhotoDetail(position);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
      {
        // The position becomes every menu item's id so onContextItemSelected can recover the
        // photo; the group ids 1 and 3 tell it which action was chosen.
        int menuId = getAdapterPosition();

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (Gallery215247.wallpaperEnabled)
        {
          menu.add(1, menuId, 0, R.string.photo_context_menu_wallpaper);
        }

        if (Gallery215247.shareEnabled)
        {
          menu.add(3, menuId, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }

  /**
   * An inner class, so it reads and clears the activity's wallpaperPending flag. Each pending
   * change yields one success toast; wallpaper changes made while the flag is down are ignored.
   */
  final class WallpaperReceiver extends BroadcastReceiver
  {
    private WallpaperReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
}
