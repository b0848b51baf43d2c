package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods; on SDK 35
 * it is missing and WallpaperManager can't load under Robolectric. This empty class lets it load.
 */
public final class WallpaperDescription {
}
