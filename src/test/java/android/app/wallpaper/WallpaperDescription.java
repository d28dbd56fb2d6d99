/*
 * Host shim, not app code: Robolectric 4.18.1's shadow of WallpaperManager declares methods that
 * take this Android 16 class, so at SDK 35 the shadow can't be read and WallpaperManager can't
 * load. This empty class lets it load; nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
